package com.melvalix.mobileapp.bean;

import java.util.ArrayList;

/**
 * 热门商家
 */
public class HotShopBean {

	public ResultBean o_Result;
	public ArrayList<ShopInfoBean> ShopInfoList;//商店信息列表
	public PageBean Page;//分页实体
	
	/**
	 * Non-static inner class and not Serializable. Each instance holds a reference to its
	 * enclosing HotShopBean.
	 */
	public class ShopInfoBean{
		public int ShopID;
		public String OwnerName;//所属者
		public String ShopName;//商铺名
		public String Address;//地址
		public String Description;//描述
		public String Bulletin;//公告
		public String UpdateTime;//更新时间
		public String ActionUserName;
		public String ShopStatusName;//商店状态描述
		public String TypeName;//类型
		public String CategoryIDName;//分类
		public String ShopImageID; //商铺图片id
	}
}
