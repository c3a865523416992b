/*
 * A flat gift line with product, SKU, price and total; Amount is an int here, while
 * OrderDetailBean.Gift holds it as a float.
 */
package com.melvalix.mobileapp.bean;

public class OrdersGift {

	public String GiftDescription;
	public String Image;
	public double Price;
	public String ProductName;
	public int SkuID;
	public String SkuName;
	public int ProductId;
	public int TradeRevisionId;
	public double TotalPrice;
	public int Amount;

}
