/*
 * Holds the WeChat payment settings: the app ID that AppRegister registers, plus a merchant ID and
 * API key.
 */
package com.melvalix.mobileapp.ui.shoppingcart.wxpay;

/**
 * 
 * 类描述：微信支付参数
 *   
 */
public class Constants {

	// APP_ID 替换为你的应用从官方网站申请到的合法appId
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";
	public static final String API_KEY = "YOUR_WECHAT_API_KEY";
}
