/* Stand-in for the WeChat OpenSDK's BaseReq (the SDK is not served on Maven Central). */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
