// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): the app's handle to WeChat.
// Billing stand-in: no WeChat here. sendReq returns whether the pay request was paid (the real SDK
// answers through a callback Activity); it answers unpaid unless a test called WXAPIFactory.setPaidForTest.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
