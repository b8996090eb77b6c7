/* Stand-in for the LINE Game SDK's CallBackListener2 (not served). */
package com.linecorp.trident.android.binding;

public interface CallBackListener2<A, B> {
    void onCallback(A result, B error);
}
