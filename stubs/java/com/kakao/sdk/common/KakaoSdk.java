/* Stand-in for the Kakao SDK's KakaoSdk (the Kakao SDK is not served on Maven Central). */
package com.kakao.sdk.common;

import android.content.Context;

public class KakaoSdk {
    public static void init(Context context, String appKey) {
    }
}
