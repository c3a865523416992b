/*
 * Holds a home-page carousel response: a result flag with its message, and a list of shop advert
 * groups that each hold their own list of advert entries. The nested types are non-static inner
 * classes, so each instance needs an enclosing CarouselFigureBean to be created.
 */
package com.melvalix.mobileapp.bean;

import java.util.List;

/**
 * 首页轮播广告定义
 */
public class CarouselFigureBean {

	public O_Result o_Result;

	/**
	 * 返回的商家广告的列表
	 */
	public List<ShopADInfo> ShopADInfoList;

	public class O_Result {
		public boolean Result;
		public String ResultMessage;
	}

	/**
	 * 广告实体
	 */
	public class ShopADInfo {

		/**
		 * 广告ID
		 */
		public String ID;

		/**
		 * 广告区域
		 */
		public int ADPosition;

		/**
		 * 商店编号
		 */
		public int ShopID;

		/**
		 * 商店名称
		 */
		public String Title;

		/**
		 * 广告类型
		 */
		public int AdType;

		/**
		 * 是否有效
		 */
		public int IsStatus;

		/**
		 * 广告集合
		 */
		public List<ShopAD> ShopADlist;
	}

	/**
	 * 广告
	 */
	public class ShopAD {

		/**
		 * 广告图片
		 */
		public String ImageID;

		/**
		 * 跳转URL
		 */
		public String ADUrl;

		/**
		 * 标题
		 */
		public String Title;

		/**
		 * 0-google,1-pc广告 2-Wap广告
		 */
		public int ADUrlType;

		/**
		 * 排序
		 */
		public int SortOrder;

		/**
		 * 是否有效
		 */
		public int IsEnable;

		/**
		 * 开始时间
		 */
		public String StartTime;

		/**
		 * 结束时间
		 */
		public String EndTime;

	}

}
