/*
 * Defines the integer codes for coupon states: 10 unused, 20 used, 50 deleted, 100 expired.
 */
package com.melvalix.mobileapp.ui.me;

public class CouponState {

//优惠券状态【50，删除】，【100，已过期】 【20，已使用】【10，未使用】
	
	
	public final static int Delete = 50;
	public final static int Overdue = 100;
	public final static int Used = 20;
	public final static int UnUse = 10;
	
}
