/*
 * Starts a WeChat payment for one order. It first posts the order id and amount to the server to
 * get the signed prepay fields. It then fills a PayReq with them and hands it to the WeChat app.
 * The result does not come back here; wxapi.WXPayEntryActivity receives it.
 */
package com.melvalix.mobileapp.ui.shoppingcart.wxpay;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvalix.mobileapp.global.HostConst;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付：向服务器获取微信支付所需参数，再通过微信发起支付
 */
public class WXPay {
    private Context mContext;

    public WXPay(Context context) {
        mContext = context;
    }

    /**
     * @param orderPayIdValid 支付序列号
     * @param amount 金额（分）
     */
    public void pay(final String orderPayIdValid, String amount) {
        // The amount is passed to the server unchanged, as text in fen.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("OrderPayId", orderPayIdValid);
        params.put("TotalFee", amount);
        NetUtils.postRequest(HostConst.GET_WXPAY_CDKEY, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Map<String, Object> map = JSONUtils.jsonToMap(responseInfo.result);
                // An unparseable reply, or one without prepayid, stops the payment before WeChat
                // is called.
                if (map == null || map.get("prepayid") == null) {
                    ToastUtils.showToastShort(mContext, "获取支付信息失败");
                    return;
                }
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, null);
                // The app id must be registered with this API instance before sendReq.
                api.registerApp(Constants.APP_ID);
                PayReq req = new PayReq();
                req.appId = Constants.APP_ID;
                req.partnerId = Constants.MCH_ID;
                // The server fields are copied as strings. Missing ones other than prepayid become
                // the text "null".
                req.prepayId = String.valueOf(map.get("prepayid"));
                req.nonceStr = String.valueOf(map.get("noncestr"));
                req.timeStamp = String.valueOf(map.get("timestamp"));
                req.packageValue = String.valueOf(map.get("package"));
                req.sign = String.valueOf(map.get("sign"));
                // The order pay id is sent as extData, which WeChat returns with the pay response,
                // so the result can be matched to this order.
                req.extData = orderPayIdValid;
                // 支付结果由微信回调 wxapi.WXPayEntryActivity
                if (!api.sendReq(req)) {
                    ToastUtils.showToastShort(mContext, "无法打开微信");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showToastShort(mContext, "请求失败，请稍后重试");
            }
        });
    }
}
