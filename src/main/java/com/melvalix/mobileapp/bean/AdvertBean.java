package com.melvalix.mobileapp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 *  广告
 */
public class AdvertBean {
	public ArrayList<AdvertItemBean> AdvertItemList;//广告位图片集合
	public PageBean Page;//分页实体
	
	/**
	 * Non-static inner class, so each instance holds a reference to an enclosing AdvertBean. It is
	 * not Serializable.
	 */
	public class AdvertItemBean{//广告位图片
		public int AdvertID;
		public String ImageUrl; //广告图地址
		public int AdvertType; //广告类型（0-商品，1-大全，2-广告图）
		public String URL;//URL地址
		public int RelationProductid;//关联商品ID
		public String BackgroundColor;//背景色
		public int Sortorder;//排序
		/**
		 * An entry of 0 covers every city.
		 */
		public List<String> CodeList;//城市编码列表(0-所有城市如果有编码号，则查询该编号是否在列表内)
		public String Description;//描述
		public String DuringStart;//广告开始时间
		public String DuringEnd;//广告结束时间
		public int Isenable;//是否可用
		public int UID;//用户id
		public String ADData;//用于保存广告其它数据源，比如商家的数量展示
		public int Weight;
	}
}
