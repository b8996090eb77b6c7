/*
 * Hands the game back an order whose check has finished.
 */
package com.netease.ntunisdk.base;

public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo orderInfo);
}
