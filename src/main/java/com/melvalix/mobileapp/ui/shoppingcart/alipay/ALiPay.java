/*
 * Runs an Alipay payment for one order and reports the outcome to the server. pay builds the order
 * string and runs the blocking PayTask on a worker thread, then posts back to the main thread to
 * call payResult. payResult is static and is also used by the WeChat flow: when the order is paid
 * it posts the paid status with the pay method, and otherwise it only shows a toast.
 */
package com.melvalix.mobileapp.ui.shoppingcart.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.melvalix.mobileapp.global.HostConst;
import com.melvalix.mobileapp.global.Key;
import com.melvalix.mobileapp.utils.JSONUtils;
import com.melvalix.mobileapp.utils.MmqUtils;
import com.melvalix.mobileapp.utils.NetUtils;
import com.melvalix.mobileapp.utils.ToastUtils;

import java.util.HashMap;

/**
 * 支付宝支付：把订单交给支付宝，支付成功后通知服务器设置订单支付状态
 */
public class ALiPay {
    private Context mContext;
    /**
     * Bound to the main looper, so payResult always starts on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ALiPay(Context context) {
        mContext = context;
    }

    /**
     * @param orderPayIdValid 支付序列号
     * @param amount 金额（元）
     */
    public void pay(final String orderPayIdValid, String amount) {
        // For serial A1 and amount 9.90 this gives out_trade_no="A1"&total_fee="9.90".
        final String orderInfo = "out_trade_no=\"" + orderPayIdValid + "\"&total_fee=\"" + amount + "\"";
        // 支付宝的支付调用会等待支付结束，不能在主线程调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                // mContext must be an Activity, or this cast fails. The worker thread waits here
                // until Alipay returns.
                final String result = new PayTask((Activity) mContext).pay(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Counts as paid only when the result text contains resultStatus={9000}.
                        // Any other status goes the unpaid path.
                        payResult(mContext, orderPayIdValid, Key.ALIPAY, result.contains("resultStatus={9000}"));
                    }
                });
            }
        }).start();
    }

    /**
     * 处理支付结果（微信支付同用）：已支付时通知服务器设置订单支付状态，未支付时提示
     */
    public static void payResult(final Context context, String orderPayId, int payMathod, boolean isPaid) {
        // Unpaid results end with a toast. The server is not called.
        if (!isPaid) {
            ToastUtils.showToastShort(context, "支付未完成");
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("OrderPayId", orderPayId);
        // Sent together with the pay method (Key.ALIPAY or the WeChat caller's value) and the
        // order pay id.
        params.put("PayStatus", Key.PAYED);
        params.put("PayMathod", payMathod);
        params.put("SecureData", MmqUtils.getBaseSecure("设置订单支付状态", "设置订单支付状态"));
        NetUtils.postRequest(HostConst.CHANGE_PAY_CDKEY_STATE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The reply's Result field is read as a Boolean. A true value is the only one that
                // reports success to the user.
                if ((Boolean) JSONUtils.jsonToMap(responseInfo.result).get("Result")) {
                    ToastUtils.showToastShort(context, "支付成功");
                } else {
                    ToastUtils.showToastShort(context, "支付结果提交失败，请联系客服");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.showToastShort(context, "支付结果提交失败，请联系客服");
            }
        });
    }
}
