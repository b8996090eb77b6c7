/* Stand-in for the TikTok OpenSDK's BaseReq (the SDK is not served on Maven Central). */
package com.bytedance.sdk.open.tiktok.common.model;

public abstract class BaseReq {
}
