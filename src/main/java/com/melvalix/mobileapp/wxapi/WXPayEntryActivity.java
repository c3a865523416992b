/*
 * Receives the payment result that WeChat sends back. onCreate hands the launching intent to the
 * WeChat API, which calls onResp with the answer. onResp reports the payment serial number and the
 * outcome to ALiPay.payResult under Key.WX, then closes the screen.
 */
package com.melvalix.mobileapp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.ui.shoppingcart.alipay.ALiPay;
import com.melvalix.mobileapp.ui.shoppingcart.wxpay.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 
 * 类描述：微信支付结果回调，微信支付结束后由微信启动
 *   
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, Constants.APP_ID).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * errCode 为 0 时支付成功，extData 为发起支付时的支付序列号
	 */
	@Override
	public void onResp(BaseResp resp) {
		// The cast assumes every response reaching this handler is a PayResp. Only errCode 0
		// counts as success; every other code reports failure.
		ALiPay.payResult(this, ((PayResp) resp).extData, Key.WX, resp.errCode == 0);
		finish();
	}
}
