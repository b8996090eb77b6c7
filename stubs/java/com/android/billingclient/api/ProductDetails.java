/* Stand-in for Google Play Billing's product details: a one-time product with its price. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class ProductDetails {
    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() { return formattedPrice; }
        public long getPriceAmountMicros() { return priceAmountMicros; }
        public String getPriceCurrencyCode() { return priceCurrencyCode; }
    }

    public static class PricingPhase {
        public String getFormattedPrice() { return ""; }
        public long getPriceAmountMicros() { return 0; }
        public String getPriceCurrencyCode() { return ""; }
        public String getBillingPeriod() { return ""; }
        public int getBillingCycleCount() { return 0; }
        public int getRecurrenceMode() { return 0; }
    }

    public static class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() { return Collections.emptyList(); }
    }

    public static class SubscriptionOfferDetails {
        public String getBasePlanId() { return ""; }
        public String getOfferId() { return ""; }
        public List<String> getOfferTags() { return Collections.emptyList(); }
        public String getOfferToken() { return ""; }
        public PricingPhases getPricingPhases() { return new PricingPhases(); }
    }

    private final String productId;
    private final String title;
    private final OneTimePurchaseOfferDetails offer;

    /** A one-time product of the store (a test's call) */
    public ProductDetails(String productId, String title, String formattedPrice, long priceAmountMicros, String currency) {
        this.productId = productId;
        this.title = title;
        this.offer = new OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, currency);
    }

    public String getProductId() { return productId; }
    /**
     * The product type is fixed at "inapp" in this stub, while Play Billing gives each product's
     * own type, "subs" for a subscription.
     */
    public String getProductType() { return "inapp"; }
    public String getTitle() { return title; }
    /**
     * Name and description both return the title here; Play Billing gives the product's own name
     * and description, apart from its title.
     */
    public String getName() { return title; }
    public String getDescription() { return title; }
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return offer; }
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return null; }
}
