/*
 * Carries an overall Result flag and Message, cart lines and a list of per-entry results.
 */
package com.melvalix.mobileapp.bean;

import java.util.List;

public class OrderNumbersBean {

	public String Message;
	public List<Cart> CartList;
	public List<Result> ResultList;
	/**
	 * The boolean field and the inner class both named Result can coexist, and ResultList refers
	 * to the class.
	 */
	public boolean Result;
	public class Cart {
		public String skuId;
		public String skuName;
		public int buyAmount;
	}
	public class Result {
		public boolean Result;
		public String ResultMessage;
	}
}
