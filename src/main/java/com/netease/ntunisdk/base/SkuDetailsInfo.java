/*
 * Holds one store product's details as immutable strings, the price amount included as text, each
 * set once by the constructor; toString joins all seven fields with single spaces in declaration
 * order, printing "null" for any field left null.
 */
package com.netease.ntunisdk.base;

/**
 * A store product's details as a pay channel gives them
 */
public class SkuDetailsInfo {
    public final String sku;
    public final String type;
    public final String price;
    public final String priceAmountMicros;
    public final String currency;
    public final String title;
    public final String desc;

    public SkuDetailsInfo(String sku, String type, String price, String priceAmountMicros, String currency, String title, String desc) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.currency = currency;
        this.title = title;
        this.desc = desc;
    }

    @Override
    public String toString() {
        return sku + " " + type + " " + price + " " + priceAmountMicros + " " + currency + " " + title + " " + desc;
    }
}
