package com.melvalix.mobileapp.bean;

import java.io.Serializable;

/**
 * Held in CartShopListData.CouponInfo.listCouponInfo, so it must stay Serializable for carts to
 * serialize. Its Status is an int, unlike CouponBean's String.
 */
public class CouponListInfo implements Serializable {
	
	private static final long serialVersionUID = -1095707067449991001L;
	
	public String UserCouponId; // 用户优惠券Id
	public String CouponNo; // 优惠券编号
	public int CouponType; // 优惠券类型
	public int Status; // 优惠券状态 1可用,2已用,3已过期
	public String StartTime; // 开始时间
	public String EndTime; // 结束时间
	public int UseType; // 抵扣类型
	public double FaceValue; // 优惠券面值
	public int ShopID; // 店员Id
	public String ShopName; // 店员名称
	public double CouponCondition; // 满减条件
}
