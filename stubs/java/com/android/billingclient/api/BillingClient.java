/*
 * Stand-in for Google Play Billing's client (the Play Store can't be had). The store sells the products a test adds
 * and answers every purchase flow as cancelled (unpaid), unless a test's own call pays the next one.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This stub is a plain class built with a constructor, unlike Play Billing's abstract
 * BillingClient, which is made through BillingClient.newBuilder.
 */
public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int FEATURE_NOT_SUPPORTED = -2;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
    }

    public interface StateListener {
        void onBillingSetupFinished(BillingResult result);
    }

    public interface ResultListener {
        void onResult(BillingResult result, String token);
    }

    public interface PurchasesResponseListener {
        void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
    }

    private static final Map<String, ProductDetails> sCatalog = new HashMap<>();
    private static boolean sPayNext = false;
    private static final List<Purchase> sOwned = new ArrayList<>();

    /** A test's call: the store sells this product */
    public static synchronized void addProduct(ProductDetails product) {
        sCatalog.put(product.getProductId(), product);
    }

    /** A test's call: the next purchase flow is paid */
    public static synchronized void payNextPurchase() {
        sPayNext = true;
    }

    /** What the store holds as bought and not yet consumed */
    public static synchronized List<Purchase> owned() {
        return new ArrayList<>(sOwned);
    }

    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Connects; the listener is told on the main thread, as Play Billing does */
    public void startConnection(StateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(() -> stateListener.onBillingSetupFinished(new BillingResult(OK, "")));
    }

    /**
     * Does nothing in this stub, unlike Play Billing, which closes the connection to the Play
     * Store.
     */
    public void endConnection() {
    }

    public BillingResult isFeatureSupported(String feature) {
        // Always reports FEATURE_NOT_SUPPORTED in this stub, whatever the feature; Play Billing
        // answers according to the device.
        return new BillingResult(FEATURE_NOT_SUPPORTED, feature + " not supported");
    }

    public void queryProductDetailsAsync(String type, List<String> productIds, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String id : productIds) {
                if (sCatalog.containsKey(id)) {
                    found.add(sCatalog.get(id));
                }
            }
        }
        l.onProductDetailsResponse(new BillingResult(found.isEmpty() ? ITEM_UNAVAILABLE : OK, ""), new QueryProductDetailsResult(found));
    }

    public BillingResult launchBillingFlow(Activity activity, ProductDetails product, String accountId, String profileId) {
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (sPayNext) {
                sPayNext = false;
                purchase = new Purchase(product.getProductId(), accountId, profileId);
                sOwned.add(purchase);
            }
        }
        // The listener is called before launchBillingFlow returns in this stub, unlike Play
        // Billing, which first shows the Play purchase screen and reports to the listener after
        // the user finishes there.
        if (purchase == null) {
            listener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "user cancelled"), null);
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(OK, ""), purchases);
        }
        return new BillingResult(OK, "");
    }

    public void acknowledgePurchase(String token, ResultListener l) {
        synchronized (BillingClient.class) {
            for (Purchase p : sOwned) {
                if (p.getPurchaseToken().equals(token)) {
                    p.acknowledged = true;
                }
            }
        }
        l.onResult(new BillingResult(OK, ""), token);
    }

    public void consumeAsync(String token, ResultListener l) {
        synchronized (BillingClient.class) {
            sOwned.removeIf(p -> p.getPurchaseToken().equals(token));
        }
        l.onResult(new BillingResult(OK, ""), token);
    }

    public void queryPurchasesAsync(String type, PurchasesResponseListener l) {
        l.onQueryPurchasesResponse(new BillingResult(OK, ""), owned());
    }

    public void getBillingConfigAsync(BillingConfigResponseListener l) {
        l.onBillingConfigResponse(new BillingResult(OK, ""), new BillingConfig(Locale.getDefault().getCountry()));
    }

    public void isBillingProgramAvailableAsync(BillingProgramAvailabilityListener l) {
        l.onBillingProgramAvailabilityResponse(new BillingResult(FEATURE_NOT_SUPPORTED, ""), new BillingProgramAvailabilityDetails(0));
    }
}
