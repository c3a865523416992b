// Stand-in for the WeChat SDK's PayResp (com.tencent.mm.sdk.modelpay): WeChat's answer to a pay request, with the
// request's extData handed back.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String extData;
}
