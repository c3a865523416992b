// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): the pay call that hands an order to Alipay
// and returns its result string. Billing stand-in: no Alipay here. It answers unpaid (resultStatus 6001)
// unless a test's own call to setPaidForTest makes it answer paid (resultStatus 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static boolean paid;

    /** For tests only: no app code calls this. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Returns at once, ignoring isShowPayLoading; the real pay blocks until Alipay answers.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}" : "resultStatus={6001};memo={用户取消};result={}";
    }
}
