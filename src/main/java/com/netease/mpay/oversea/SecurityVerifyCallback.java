/*
 * A ResultFilter of PageEvent that also checks JsonModel tokens with canHandle and receives them
 * through onResult.
 */
package com.netease.mpay.oversea;

public interface SecurityVerifyCallback extends ResultFilter<PageEvent> {
    boolean canHandle(JsonModel token);
    void onResult(JsonModel token);
}
