// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): makes the IWXAPI handle.
// Billing stand-in: no WeChat here. sendReq takes a pay request that has its prepay id and signature, and answers
// it as WeChat does, by starting <package>.wxapi.WXPayEntryActivity with the answer in the intent's extras; the
// answer is cancelled (errCode -2) unless a test's own call to setPaidForTest makes it paid (errCode 0).
// handleIntent reads that answer back and hands it to the handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static boolean paid;

    /** For tests only: no app code calls this. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                PayReq pay = (PayReq) req;
                // Only prepayId and sign are checked, and only for null; the real SDK's
                // PayReq.checkArgs also rejects a missing or empty appId, partnerId, nonceStr,
                // timeStamp or packageValue, so sendReq returns false there.
                if (pay.prepayId == null || pay.sign == null) {
                    return false;
                }
                context.startActivity(new Intent()
                        .setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("wx_pay_errcode", paid ? 0 : -2)
                        .putExtra("wx_pay_extdata", pay.extData));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("wx_pay_errcode")) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra("wx_pay_errcode", -1);
                resp.extData = intent.getStringExtra("wx_pay_extdata");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
