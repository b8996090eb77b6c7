package com.netease.mpay.oversea;

/** The end of a payment page, with its code. */
public interface PaymentCallback {
    void onPaymentFinish(int code);
}
