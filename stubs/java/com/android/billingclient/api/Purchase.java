/* Stand-in for Google Play Billing's purchase. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static class AccountIdentifiers {
        private final String accountId;
        private final String profileId;

        AccountIdentifiers(String accountId, String profileId) {
            this.accountId = accountId;
            this.profileId = profileId;
        }

        public String getObfuscatedAccountId() { return accountId; }
        public String getObfuscatedProfileId() { return profileId; }
    }

    private final String productId;
    private final String token;
    private final String orderId;
    private final long time;
    private final AccountIdentifiers identifiers;
    boolean acknowledged = false;

    Purchase(String productId, String accountId, String profileId) {
        this.productId = productId;
        this.time = System.currentTimeMillis();
        this.token = "token-" + productId + "-" + time;
        this.orderId = "GPA." + time;
        this.identifiers = new AccountIdentifiers(accountId, profileId);
    }

    public String getOrderId() { return orderId; }
    public String getPurchaseToken() { return token; }
    public List<String> getProducts() { return Collections.singletonList(productId); }
    public int getPurchaseState() { return 1; }
    public long getPurchaseTime() { return time; }
    /**
     * Package name and signature are empty strings in this stub, while Play Billing gives the
     * app's package and the signature of the purchase's original JSON.
     */
    public String getPackageName() { return ""; }
    public boolean isAcknowledged() { return acknowledged; }
    public boolean isAutoRenewing() { return false; }
    public String getSignature() { return ""; }
    public AccountIdentifiers getAccountIdentifiers() { return identifiers; }

    public String getOriginalJson() {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token
                + "\",\"purchaseTime\":" + time + ",\"purchaseState\":0}";
    }
}
