/*
 * Pairs each order with a static product registry. regProduct fills sProducts, and the constructor
 * copies the product's channel pids at that moment. getProductName and getProductCurrentPrice, by
 * contrast, read the registry at each call. obj2Json and jsonStr2Obj turn an order into JSON under
 * the fields' own names and back; toString and JfGas.createOrder use that JSON.
 */
package com.netease.ntunisdk.base;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * An order of the game: the product (with each channel's own product id and goods type), the buyer, and once
 * checked its status (2 paid, 3 failed, 9 bad currency, 11 cancelled) and the channel's receipt
 */
public class OrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** A product the game sells, with each channel's product id */
    public static class ProductInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String productId;
        public String productName;
        public float price;
        /**
         * Maps a channel name to that channel's product id; JfGas fills it from the server's
         * sdk_pids.
         */
        public Map<String, String> sdkPids = new HashMap<>();
    }

    /**
     * Shared by every order for the life of the process. Hashtable locks each call, which matters
     * because JfGas registers products from a worker thread while the game may be reading. A null
     * key throws NullPointerException.
     */
    private static final Hashtable<String, ProductInfo> sProducts = new Hashtable<>();

    private String productId;
    /**
     * These strings start as "" rather than null, because JSONObject.put with a null value drops
     * the key. obj2Json therefore writes each of them even for an unset order.
     */
    private String orderId = "";
    private int orderStatus = 0;
    private String orderErrReason = "";
    private String orderErrCode = "";
    private String orderChannel = "";
    private String orderEtc = "";
    private String orderCurrency = "";
    private String signature = "";
    private String userName = "";
    private String uid = "";
    private String aid = "";
    private String serverId = "";
    private String userData = "";
    private String jfExtInfo = "";
    private String qrCodeParams = "";
    private String arrPriceLocaleId = "";
    private boolean isWebPayment = false;
    /**
     * count has only a getter; it leaves 1 only through jsonStr2Obj.
     */
    private int count = 1;
    /**
     * This is the order's own copy: changing it does not touch the registry, and a later
     * regProduct doesn't reach it.
     */
    private Map<String, String> sdkPids = new HashMap<>();
    private Map<String, Integer> channelGoodsTypes = new HashMap<>();

    /**
     * productId must not be null, since Hashtable.get throws on a null key. An unregistered id
     * leaves sdkPids empty, and registering it afterwards doesn't fill this order.
     */
    public OrderInfo(String productId) {
        this.productId = productId;
        ProductInfo product = sProducts.get(productId);
        if (product != null) {
            sdkPids.putAll(product.sdkPids);
        }
    }

    /**
     * Returns the live table itself, so a caller's changes change the registry.
     */
    public static Hashtable<String, ProductInfo> getProductList() {
        return sProducts;
    }

    public static boolean hasProduct(String productId) {
        return sProducts.containsKey(productId);
    }

    /** Registers a product the game sells, with each channel's product id */
    public static void regProduct(String productId, String productName, float price, Map<String, String> sdkPids) {
        // A second call with the same productId replaces the first. The map is copied, so later
        // changes to the caller's map don't reach the product, and null gives an empty map.
        ProductInfo product = new ProductInfo();
        product.productId = productId;
        product.productName = productName;
        product.price = price;
        if (sdkPids != null) {
            product.sdkPids.putAll(sdkPids);
        }
        sProducts.put(productId, product);
    }

    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public int getOrderStatus() { return orderStatus; }
    public void setOrderStatus(int orderStatus) { this.orderStatus = orderStatus; }
    public String getOrderErrReason() { return orderErrReason; }
    public void setOrderErrReason(String orderErrReason) { this.orderErrReason = orderErrReason; }
    public String getOrderErrCode() { return orderErrCode; }
    public void setOrderErrCode(String orderErrCode) { this.orderErrCode = orderErrCode; }
    public String getOrderChannel() { return orderChannel; }
    public void setOrderChannel(String orderChannel) { this.orderChannel = orderChannel; }
    public String getOrderEtc() { return orderEtc; }
    public void setOrderEtc(String orderEtc) { this.orderEtc = orderEtc; }
    public String getOrderCurrency() { return orderCurrency; }
    public void setSignature(String signature) { this.signature = signature; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getAid() { return aid; }
    public void setAid(String aid) { this.aid = aid; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getUserData() { return userData; }
    public void setUserData(String userData) { this.userData = userData; }
    public String getJfExtInfo() { return jfExtInfo; }
    public void setJfExtInfo(String jfExtInfo) { this.jfExtInfo = jfExtInfo; }
    public String getQrCodeParams() { return qrCodeParams; }
    public void setQrCodeParams(String qrCodeParams) { this.qrCodeParams = qrCodeParams; }
    public void setIsWebPayment(boolean isWebPayment) { this.isWebPayment = isWebPayment; }
    public int getCount() { return count; }
    public Map<String, String> getSdkPids() { return sdkPids; }
    public Map<String, Integer> getChannelGoodsTypes() { return channelGoodsTypes; }

    /** The price locales the order may be paid in (';'-separated; a leading NOT makes it a block list) */
    public String getArrPriceLocaleId() { return arrPriceLocaleId; }

    /**
     * Read at each call, so it follows the registry; it returns "" while the product is
     * unregistered.
     */
    public String getProductName() {
        ProductInfo product = sProducts.get(productId);
        return product == null ? "" : product.productName;
    }

    /**
     * Returns 0 when the product is unregistered.
     */
    public float getProductCurrentPrice() {
        ProductInfo product = sProducts.get(productId);
        return product == null ? 0 : product.price;
    }

    /**
     * The put calls are chained, so if one throws, the keys after it are missing and the partly
     * filled object is still returned. The two maps become nested objects, e.g. sdkPids {a:"p1"}
     * is written as "sdkPids":{"a":"p1"}.
     */
    public static JSONObject obj2Json(OrderInfo order) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("productId", order.productId).put("orderId", order.orderId).put("orderStatus", order.orderStatus)
                    .put("orderErrReason", order.orderErrReason).put("orderErrCode", order.orderErrCode)
                    .put("orderChannel", order.orderChannel).put("orderEtc", order.orderEtc)
                    .put("orderCurrency", order.orderCurrency).put("signature", order.signature)
                    .put("userName", order.userName).put("uid", order.uid).put("aid", order.aid)
                    .put("serverId", order.serverId).put("userData", order.userData).put("jfExtInfo", order.jfExtInfo)
                    .put("qrCodeParams", order.qrCodeParams).put("isWebPayment", order.isWebPayment)
                    .put("count", order.count).put("sdkPids", new JSONObject(order.sdkPids))
                    .put("channelGoodsTypes", new JSONObject(order.channelGoodsTypes));
        } catch (Exception e) {
            UniSdkUtils.e("UniSDK OrderInfo", "obj2Json: " + e);
        }
        return obj;
    }

    /**
     * Logs and returns null when the text isn't JSON, so callers must check the result.
     */
    public static OrderInfo jsonStr2Obj(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // The constructor first copies the registry's pids, and the JSON's sdkPids are then
            // put over them. For example, registry {a:p1, b:p2} and JSON {b:x} give {a:p1, b:x}.
            OrderInfo order = new OrderInfo(obj.optString("productId"));
            order.orderId = obj.optString("orderId");
            order.orderStatus = obj.optInt("orderStatus");
            order.orderErrReason = obj.optString("orderErrReason");
            order.orderErrCode = obj.optString("orderErrCode");
            order.orderChannel = obj.optString("orderChannel");
            order.orderEtc = obj.optString("orderEtc");
            order.orderCurrency = obj.optString("orderCurrency");
            order.signature = obj.optString("signature");
            order.userName = obj.optString("userName");
            order.uid = obj.optString("uid");
            order.aid = obj.optString("aid");
            order.serverId = obj.optString("serverId");
            order.userData = obj.optString("userData");
            order.jfExtInfo = obj.optString("jfExtInfo");
            order.qrCodeParams = obj.optString("qrCodeParams");
            order.isWebPayment = obj.optBoolean("isWebPayment");
            // A missing count becomes 1, as in a new order. Other missing ints become 0, strings
            // become "" and isWebPayment becomes false.
            order.count = obj.optInt("count", 1);
            JSONObject pids = obj.optJSONObject("sdkPids");
            for (Iterator<String> it = pids == null ? null : pids.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                order.sdkPids.put(key, pids.optString(key));
            }
            JSONObject types = obj.optJSONObject("channelGoodsTypes");
            for (Iterator<String> it = types == null ? null : types.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                // A goods type that isn't a number becomes 0.
                order.channelGoodsTypes.put(key, types.optInt(key));
            }
            return order;
        } catch (Exception e) {
            UniSdkUtils.e("UniSDK OrderInfo", "jsonStr2Obj: " + e);
            return null;
        }
    }

    /**
     * Returns the same JSON that obj2Json builds, so logs show every serialized field.
     */
    @Override
    public String toString() {
        return obj2Json(this).toString();
    }
}
