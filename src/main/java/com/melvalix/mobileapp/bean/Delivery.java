/*
 * Serializable delivery quote: whether delivery is possible as a string, who pays, and the fee.
 */
package com.melvalix.mobileapp.bean;

import java.io.Serializable;

public class Delivery implements Serializable{
	private static final long serialVersionUID = -3518786158148880103L;
	public String CanDelivery;//是否可以配送到
	public int DeliveryPayer; // 配送费支付方，1，买家 2，卖家
	public double DeliveryFee; // 配送金额
}
