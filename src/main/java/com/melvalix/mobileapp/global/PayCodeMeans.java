/*
 * Groups integer codes for order price adjustments, payment methods and payment timing. Codes
 * written as 001 to 007 in the block comment are stored as the ints 1 to 7. The payment method and
 * timing values match those in Key.
 */
package com.melvalix.mobileapp.global;

public class PayCodeMeans {

	/*
	 * 优惠代码的操作
	001	促销活动
	002	支付方式优惠
	003	在线支付优惠
	004	收货方式优惠
	005	满减优惠
	006	个人优惠
	007	首单免运费
	100	其他
 */
	public static final int EventAdjust = 1; //促销活动
	public static final int VipAdjust = 2;   // 支付方式优惠
	public static final int OnLinePayAdjust = 3; //在线支付优惠
	public static final int DeliveryAdjust = 4; // 收货方式优惠
	public static final int BargainAdjust = 5; //商品满减优惠
	public static final int UserAdjust = 6; //个人优惠
	public static final int FirstOrderAdjust = 7; //首单免运费
	public static final int OtherAdjust = 100; //其他
	
	// 支付方式
	public static final int CASH = 1; //现金
	public static final int POS = 2; // POS机
	public static final int ALIPAY = 3; // 支付宝
	public static final int WEBBANK = 4; // 网银
	public static final int WX = 5; //微信支付
	
	// 支付方式状态
	public static final int CashOnline = 1; //在线支付
	public static final int CashOnDelivery = 2; // 货到付款
	
}
