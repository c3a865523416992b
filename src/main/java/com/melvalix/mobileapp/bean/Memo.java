/*
 * Serializable note tied to one shop, with the shop id held as a string.
 */
package com.melvalix.mobileapp.bean;

import java.io.Serializable;

/**
 * 用户备注信息
 * 
 */
public class Memo implements Serializable {
	private static final long serialVersionUID = -2107403674102768452L;
	public String ShopId; //商店ID
	public String MemoItem;//备注信息
	
}
