/*
 * A flat ordered-SKU line with prices, delivery fee, category and a list of fee adjustments.
 */
package com.melvalix.mobileapp.bean;

import java.util.List;

public class OrdersSKU {

	public double Price;
	public String SkuName;
	public int Amount;
	public int PushMessType;
	public String Image;
	public int SkuID;
	public int CategoryId;
	public String ProductName;
	public int ProductId;
	public int TradeRevisionId;
	public double TotalPrice;
	public double ReferencePrice;
	public double Deliveryfee;
	public List<SkuAdjust> SkuAdjustList;

	/**
	 * Here adjusttype is an int, while OrderDetailBean.AdjustFeeBean holds the same key as a
	 * float.
	 */
	public class SkuAdjust{
		
		public int adjusttype;
		public double adjustfee;
	}
}
