/*
 * Wraps one BillingClient for one activity. The connection starts in the constructor, and its
 * result is stored before the listener hears that setup has finished. Purchase updates, purchase
 * queries, acknowledgements and consumptions are sent on to the BillingUpdatesListener. Product
 * details, billing config and billing-program checks go to the caller's own listener. External
 * payment links always fail at once.
 */
package com.netease.ntunisdk.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingProgramAvailabilityListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.List;

/**
 * The google_play channel's link to Google Play Billing: connects at once, and hands purchases, acknowledgements and
 * consumptions back to the channel. A purchase carries the order id as its obfuscated profile id, so the channel
 * can match it with its order.
 */
public class BillingManager {
    private static final String TAG = "UniSDK BillingManager";

    /**
     * The channel's callbacks; onBillingClientSetupFinished comes once, after the connection
     * attempt.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, BillingResult result);

        void onAcknowledgePurchaseFinished(String token, BillingResult result);

        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);

        void onQueryPurchasesAsyncFinished(BillingResult billingResult, List<Purchase> purchases);
    }

    /**
     * The answer to openEpLink, which always carries an empty token.
     */
    public interface OpenEpLinkCallback {
        void onResponse(BillingResult billingResult, String transactionToken);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mListener;
    private final BillingClient mBillingClient;
    /**
     * Until setup finishes, this holds code -1 and "not connected"; afterwards it holds the setup
     * result.
     */
    private BillingResult mSetupResult = new BillingResult(-1, "not connected");

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        mActivity = activity;
        mListener = listener;
        // Purchase updates from the client go straight to the listener's onPurchasesUpdated.
        mBillingClient = new BillingClient(activity, listener::onPurchasesUpdated);
        mBillingClient.startConnection(result -> {
            // The result is stored before the listener is called, so the listener can read
            // getBillingClientResponseCode from inside its callback.
            mSetupResult = result;
            UniSdkUtils.i(TAG, "setup finished " + result.getResponseCode());
            mListener.onBillingClientSetupFinished();
        });
    }

    /**
     * Returns -1 before setup has finished.
     */
    public int getBillingClientResponseCode() {
        return mSetupResult.getResponseCode();
    }

    public String getBillingClientResponseMsg() {
        return mSetupResult.getDebugMessage();
    }

    /**
     * Only the response code of the feature check is returned; its debug message is dropped.
     */
    public int isFeatureSupported(String feature) {
        return mBillingClient.isFeatureSupported(feature).getResponseCode();
    }

    public void queryProductDetailsAsync(String itemType, List<String> productIds, ProductDetailsResponseListener listener) {
        mBillingClient.queryProductDetailsAsync(itemType, productIds, listener);
    }

    public void initiatePurchaseFlow(SdkBase sdk, int displayCustomPrice, String userName, OrderInfo orderInfo,
                                     ProductDetails productDetails, int offerIndex) {
        UniSdkUtils.i(TAG, "purchase " + productDetails.getProductId() + " for order " + orderInfo.getOrderId());
        // Launches the flow on the activity given at construction, passing the product, the user
        // name and the order's id.
        mBillingClient.launchBillingFlow(mActivity, productDetails, userName, orderInfo.getOrderId());
    }

    public void queryPurchasesAsync() {
        // Only "inapp" purchases are queried, and the result goes to
        // onQueryPurchasesAsyncFinished.
        mBillingClient.queryPurchasesAsync("inapp", mListener::onQueryPurchasesAsyncFinished);
    }

    public void acknowledgePurchase(String token, String developerPayload) {
        // The client hands the token back with the result, and the listener gets the token first.
        mBillingClient.acknowledgePurchase(token, (result, t) -> mListener.onAcknowledgePurchaseFinished(t, result));
    }

    public void consumeAsync(String token, String developerPayload) {
        // As with acknowledgement, the consumed token and its result go back to the listener.
        mBillingClient.consumeAsync(token, (result, t) -> mListener.onConsumeFinished(t, result));
    }

    public void getBillingConfigAsync(BillingConfigResponseListener listener) {
        mBillingClient.getBillingConfigAsync(listener);
    }

    public void canOpenEpLink(BillingProgramAvailabilityListener listener) {
        mBillingClient.isBillingProgramAvailableAsync(listener);
    }

    /** External payment links: the billing program is not available, so there is no transaction token */
    public void openEpLink(String url, int linkType, int launchMode, OpenEpLinkCallback callback) {
        // Answers synchronously, whatever the url, link type or launch mode: FEATURE_NOT_SUPPORTED
        // with an empty token.
        callback.onResponse(new BillingResult(BillingClient.FEATURE_NOT_SUPPORTED, "external payment links not supported"), "");
    }

    public void destroy() {
        // startConnection runs only in the constructor, so after this a new BillingManager is
        // needed.
        mBillingClient.endConnection();
    }
}
