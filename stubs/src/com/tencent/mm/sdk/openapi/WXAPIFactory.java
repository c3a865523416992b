// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): makes the IWXAPI handle.
// Billing stand-in: its IWXAPI answers unpaid; only a test's own call to setPaidForTest makes it answer paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static boolean paid;

    /** For tests only: no app code calls this. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return paid;
            }
        };
    }
}
