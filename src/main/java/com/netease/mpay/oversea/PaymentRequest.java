/*
 * Builds an immutable payment order from the builder's chained setters. build copies each builder
 * field into a public final field, renaming the goods fields to product fields and the order info
 * to extra. isValid is the check to run on the result before it is used.
 */
package com.netease.mpay.oversea;

/** An order for the payment wall, as the game builds it. */
public class PaymentRequest {
    public final String orderId, productId, productName, currency, extra, notifyUrl, roleId, serverId;
    public final float amount;
    public final int count, payMethod;

    private PaymentRequest(Builder b) {
        orderId = b.orderId;
        productId = b.goodsId;
        productName = b.goodsName;
        currency = b.currency;
        extra = b.orderInfo;
        notifyUrl = b.notifyUrl;
        roleId = b.roleId;
        serverId = b.serverId;
        // The builder's price becomes amount. isValid rejects an amount of 0 or below, so a
        // builder whose setPrice was never called (price 0.0) gives an invalid order.
        amount = b.price;
        count = b.goodsCount;
        payMethod = b.payMethod;
    }

    /** An order needs its id, a product and a price. */
    public boolean isValid() {
        return orderId != null && !orderId.isEmpty() && productName != null && !productName.isEmpty() && amount > 0;
    }

    public static class Builder {
        private String orderId, goodsId, goodsName, currency, orderInfo, notifyUrl, roleId, serverId;
        private float price;
        /**
         * When their setters are not called, goodsCount stays 1 and payMethod stays 0.
         */
        private int goodsCount = 1, payMethod;

        public Builder setOrderID(String orderId) {
            this.orderId = orderId;
            return this;
        }

        public Builder setGoodsID(String goodsId) {
            this.goodsId = goodsId;
            return this;
        }

        public Builder setGoodsName(String goodsName) {
            this.goodsName = goodsName;
            return this;
        }

        public Builder setGoodsCount(int goodsCount) {
            this.goodsCount = goodsCount;
            return this;
        }

        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public Builder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder setOrderInfo(org.json.JSONObject orderInfo) {
            // Only the object's text form at this moment is kept, so later changes to the
            // JSONObject do not reach the request; a null object stays null.
            this.orderInfo = orderInfo == null ? null : orderInfo.toString();
            return this;
        }

        public Builder setPayMethod(int payMethod) {
            this.payMethod = payMethod;
            return this;
        }

        public PaymentRequest build() {
            return new PaymentRequest(this);
        }
    }
}
