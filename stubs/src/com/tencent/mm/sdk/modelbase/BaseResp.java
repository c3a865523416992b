// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase): WeChat's answer to a request; errCode 0 is success.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
}
