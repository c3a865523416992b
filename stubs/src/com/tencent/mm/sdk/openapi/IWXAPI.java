// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi): the app's handle to WeChat.
// sendReq says whether the request was handed to WeChat; WeChat's answer comes later by starting the app's
// <package>.wxapi.WXPayEntryActivity, which passes its intent to handleIntent (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
