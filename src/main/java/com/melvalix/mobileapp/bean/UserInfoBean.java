/*
 * A user's profile and session data: identity, phone, status, level, token, address and shop
 * details, with a fixed serialVersionUID keeping serialized copies compatible across edits.
 */
package com.melvalix.mobileapp.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable{
	private static final long serialVersionUID = -8161760802429668048L;
	public String UserName;
	public String NationIdImage;
	public String NationId;
	public int Status;
	public String PhoneNum;
	public int Parentid;
	public int UserLevel;   //1--3  四五加盟  6 为小白用户
	public String Token;
	public LocationBean2 Address;
	public String RetailName;
	public int _id;
	public String BusinessLicense;
	public int HasShop;
	
}
