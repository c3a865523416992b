/*
 * Serializable record of one delivery contact: name, status and default flags as ints, a
 * structured location, and a list of contact methods.
 */
package com.melvalix.mobileapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 收货地址
 */
public class AddressInfoBean implements Serializable {

	private static final long serialVersionUID = 6723300272838080537L;
	public String Contact_ID; //联系人ID
	public String Contact_Name; //收货人姓名
	public int Status; //状态(0:锁定 1，可用)
	public int IsDefault; //是否默认，(1，默认，0非默认)
	public LocationBean Address; //收货地址
	public List<ContactsBean> Contacts; //收货电话
}
