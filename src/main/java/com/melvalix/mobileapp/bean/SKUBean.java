package com.melvalix.mobileapp.bean;

import java.io.Serializable;

public class SKUBean implements Serializable{
	
	/**
	 * Changing this UID breaks deserializing SKUBean objects written earlier.
	 */
	private static final long serialVersionUID = -7650597423683689031L;
	
	public String SkuName;
	
	public int SkuID;
	
	public double Ldbout;  //新品配置积分抵用  在SKU 层级的
	
	/**
	 * Amount is a double here, while ProductList.SKUBean keeps it as a string.
	 */
	public double  Amount;
	
   public double  Price;
   
   public boolean IsShowLdb;  
   
   public int Limitlower;  //购买下限
   
   public double SurplusLdb;   //剩余积分
   
   public double WXPrice;   //微信支付积分抵用——商家设置     当SKU 不使用微信优惠 时 传值为 0  当SKU 使用微信优惠时  时 传值 为 商品的 金额
   
   public double ReferencePrice;
   
   public double APPPrice;
}
