/*
 * Holds one purchase as plain get/set properties for Java serialization. Nothing is checked or
 * derived, so each getter returns exactly what its setter last stored, or the field's default.
 */
package com.netease.ntunisdk.util;

import java.io.Serializable;

/**
 * A Google Play purchase as the channel keeps it (written to its pending-purchase file)
 */
public class Purchase implements Serializable {
    /**
     * The fixed version id lets files written earlier still be read after compatible changes to
     * the class; changing it makes stored purchases fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The string fields start as "", so a purchase whose setters were never called gives empty
     * strings, not null.
     */
    private String orderId = "";
    private String packageName = "";
    private String sku = "";
    /**
     * The number fields start at 0 and the flags at false until they are set.
     */
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload = "";
    private String accountId = "";
    private String token = "";
    private String originalJson = "";
    private String signature = "";
    private boolean acknowledged;
    private boolean autoRenewing;

    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }
    public long getPurchaseTime() { return purchaseTime; }
    public void setPurchaseTime(long purchaseTime) { this.purchaseTime = purchaseTime; }
    public int getPurchaseState() { return purchaseState; }
    public void setPurchaseState(int purchaseState) { this.purchaseState = purchaseState; }
    public String getDeveloperPayload() { return developerPayload; }
    public void setDeveloperPayload(String developerPayload) { this.developerPayload = developerPayload; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getOriginalJson() { return originalJson; }
    public void setOriginalJson(String originalJson) { this.originalJson = originalJson; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public boolean isAcknowledged() { return acknowledged; }
    public void setAcknowledged(boolean acknowledged) { this.acknowledged = acknowledged; }
    public boolean isAutoRenewing() { return autoRenewing; }
    public void setAutoRenewing(boolean autoRenewing) { this.autoRenewing = autoRenewing; }
}
