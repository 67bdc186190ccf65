// Stand-in for the WeChat SDK's BaseReq (not served by any registry): the base of requests given to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
