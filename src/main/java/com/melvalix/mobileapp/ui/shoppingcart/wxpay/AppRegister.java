/*
 * Broadcast receiver that, on any broadcast it receives, creates a WeChat API instance for the
 * context and registers the app ID from Constants with it.
 */
package com.melvalix.mobileapp.ui.shoppingcart.wxpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 
 * 类描述：注册包名到微信平台
 *   
 */
public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI msgapi = WXAPIFactory.createWXAPI(context, null);
		msgapi.registerApp(Constants.APP_ID);
	}
}
