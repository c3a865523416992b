/*
 * Serializable login profile kept in private fields behind plain getters and setters, none of
 * which check or change values. It bundles identity (id, user name, nickname), phone, session
 * token, shop and status flags, control and level codes, and an address held as LocationBean2. A
 * static accessor exposes the fixed serialization version.
 */
package com.melvalix.mobileapp.bean;

import java.io.Serializable;

public class LoginInfo implements Serializable {

	private static final long serialVersionUID = -2627362917500380637L;

	/**
	 * Typed as LocationBean2, not LocationBean, so its detail text is read through LocationDetail.
	 */
	private LocationBean2 Address; // Address
	private String BusinessLicense; // BusinessLicense
	private int HasShop; // HasShop
	private String NickName; // NickName
	private int Parentid; // Parentid
	private String PhoneNum; // PhoneNum
	private String RetailName; // RetailName
	private int Status; // Status
	private String Token; // Token
	private int UserControl; // UserControl
	private int UserLevel; // UserLevel
	private String UserName; // UserName
	private int _id; // _id

	public LocationBean2 getAddress() {
		return Address;
	}

	public void setAddress(LocationBean2 address) {
		Address = address;
	}

	public String getBusinessLicense() {
		return BusinessLicense;
	}

	public void setBusinessLicense(String businessLicense) {
		BusinessLicense = businessLicense;
	}

	public int getHasShop() {
		return HasShop;
	}

	public void setHasShop(int hasShop) {
		HasShop = hasShop;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public int getParentid() {
		return Parentid;
	}

	public void setParentid(int parentid) {
		Parentid = parentid;
	}

	public String getPhoneNum() {
		return PhoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		PhoneNum = phoneNum;
	}

	public String getRetailName() {
		return RetailName;
	}

	public void setRetailName(String retailName) {
		RetailName = retailName;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public int getUserControl() {
		return UserControl;
	}

	public void setUserControl(int userControl) {
		UserControl = userControl;
	}

	public int getUserLevel() {
		return UserLevel;
	}

	public void setUserLevel(int userLevel) {
		UserLevel = userLevel;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	/**
	 * The accessor names keep the underscore of the field: get_id and set_id.
	 */
	public int get_id() {
		return _id;
	}

	/**
	 * Needs this. because the parameter shadows the field; the other setters avoid that by
	 * differing in case.
	 */
	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * Returns the same constant the serialization runtime compares on reading; calling it has no
	 * effect on the stream.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
