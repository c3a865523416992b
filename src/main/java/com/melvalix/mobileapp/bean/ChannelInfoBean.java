package com.melvalix.mobileapp.bean;

import java.util.ArrayList;

/**
 * 专区信息
 */
public class ChannelInfoBean {

	public PageBean Page;//分页实体
	public ArrayList<ChannelInfoItem> Item; //典型商品列表
	
	/**
	 * Non-static inner class, so instances need an enclosing ChannelInfoBean. It is not
	 * Serializable.
	 */
	public class ChannelInfoItem{
		public int ProductID;//典型商品ID
		public int ShopID;//卖家ID
		public String ShopName; //卖家名称
		public String Title; //典型商品名称
		public String ProductImage; //典型商品图片
		public String APPProductImageId;//app图片编号
		public ArrayList<SKUBean> SKU;//规格列表
	}
}
