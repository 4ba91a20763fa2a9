// Stand-in for the WeChat open SDK (a sign-in and billing service, not rebuilt): a request base.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
