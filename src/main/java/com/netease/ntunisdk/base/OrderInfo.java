package com.netease.ntunisdk.base;

import java.io.Serializable;

/**
 * An order of the game: the product and, once checked, its status
 */
public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String productId;

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
