/*
 * Serializable carrier of a settlement outcome: a success flag, a message for the failing case,
 * and the cart data.
 */
package com.melvalix.mobileapp.ui.shoppingcart;

import com.melvalix.mobileapp.bean.CartShopListData;

import java.io.Serializable;

/**
 * 购物车，立即购买跳转bean
 * 
 */
public class CartNowBuy implements Serializable{

	private static final long serialVersionUID = 1L; 
	public boolean Result;// true 正常结算， false 不正常
	public String ResultMessage;// 不正常时的提示语句
	public CartShopListData CartInfo; //集合
	
}
