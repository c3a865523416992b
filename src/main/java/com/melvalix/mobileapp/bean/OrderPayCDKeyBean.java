/*
 * Splits pay ids into one valid id and a list of invalid ones, with a price.
 */
package com.melvalix.mobileapp.bean;

import java.util.List;

public class OrderPayCDKeyBean {

	public List<String> OrderPayIdInvalid;
	public String OrderPayIdValid;
	public double OrderPayPrice;

}
