/*
 * Connects the game SDK base to Google Play Billing. init creates a BillingManager and restores
 * stored purchases and pending orders from app-private files. onBillingClientSetupFinished then
 * sets initRes, and ordering, queries and consumption all depend on that flag. checkOrder records
 * the order, fetches product details and launches the purchase flow; results return through
 * onPurchasesUpdated or onQueryPurchasesAsyncFinished, which turn purchases into OrderInfo objects
 * with status 2 or 10, consume or acknowledge them and report them through checkOrderDone.
 * purchaseList and orderInfoList hold purchases and orders until consume removes them, and they
 * are rewritten to disk after order, purchase and consume handling changes them, while
 * productDetailsMap caches the details that the currency check and the payment maps read.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingProgramAvailabilityDetails;
import com.android.billingclient.api.BillingProgramAvailabilityListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.netease.ntunisdk.base.JfGas;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.SkuDetailsInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.util.BillingManager;
import com.netease.ntunisdk.util.Count;
import com.netease.ntunisdk.util.GoogleplayCode;
import com.netease.ntunisdk.util.Purchase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BillingUpdatesListener so that BillingManager's setup, purchase-update,
 * purchase-query, consume and acknowledge results arrive in the callback methods below, which
 * share state through the instance fields.
 */
public class SdkGoogleplay extends SdkBase implements BillingManager.BillingUpdatesListener {

    private final static String TAG = "UniSDK Googleplay";
    private final static String CHANNEL = "google_play";
    private final static String SDK_VERSION = "8.3.0";
    private final static String UNI_SDK_VERSION = "8.3.0";
    /**
     * Name of an integer SdkMgr property that checkOrder reads (default 0) and passes unchanged to
     * initiatePurchaseFlow.
     */
    private final static String DISPLAY_CUSTOM_PRICE = "DISPLAY_CUSTOM_PRICE";
    /**
     * When this SdkMgr property equals 1, checkCurrency compares the cached product currency with
     * the price-locale rules; with any other value the check is skipped and every product passes.
     */
    private final static String ENABLE_CHECK_CURRENCY = "ENABLE_CHECK_CURRENCY";
    /**
     * Created in init; onBillingClientSetupFinished, uploadSetupFinishedInfo and the
     * initRes-guarded methods dereference it without a null check, so init has to run before any
     * of them.
     */
    private BillingManager mBillingManager;
    /**
     * The order most recently passed to checkOrder, or a stored order matched to an incoming
     * purchase; onPurchasesUpdated writes failure status into it and replaces a null value with a
     * placeholder order, so it is non-null once that method has started.
     */
    private OrderInfo mCheckOrderInfo;

    /**
     * Product details keyed by the id Google Play returns; filled only in checkOrder's query
     * callback, so checkCurrency and both Jf maps see prices only for products that went through
     * checkOrder in this process.
     */
    private Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Purchases received from Google Play that consume has not yet removed; mirrored to the file
     * SdkGoogleplayPurchaseOrder and replaced by that file's contents in init.
     */
    private List<Purchase> purchaseList = new ArrayList<>();
    private List<OrderInfo> orderInfoList = new ArrayList<>();
    /**
     * Play Store version name and code, set by getGoogleStoreVersion; null and -1 mean unknown,
     * and uploadSetupFinishedInfo logs them only when both are known.
     */
    private String googleStoreVersionName = null;
    private Long googleStoreVersionCode = -1L;

    /**
     * True only after BillingManager reports setup response code 0; checkOrder, the Jf maps, both
     * sku queries, the inventory query and consume all decline to do their work while it is false.
     */
    private boolean initRes = false;
    /**
     * Reported as order_type in both Jf maps: checkOrder sets 0, giftcardGas3CreateOrder sets 2
     * and consume resets it to 0, so a gift card value stays in effect until the next checkOrder
     * or consume.
     */
    private int orderType = 0;
    public SdkGoogleplay(Context ctx) {
        super(ctx);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);

    }

    /**
     * Requires myCtx to be an Activity, because the cast for BillingManager throws otherwise. Both
     * stored lists are restored before finishInit, so purchases and orders from an earlier run can
     * be matched as soon as Google Play reports them.
     */
    @Override
    public void init(OnFinishInitListener callback) {
        UniSdkUtils.i(TAG, "init");
        setPropInt("FEATURE_HAS_QUERYSKUDETAILS", 1);
        mBillingManager = new BillingManager((Activity) myCtx, this);
        // readObject and readObjectOrderInfo return an empty list when the file is missing or
        // unreadable, so neither list is null afterwards.
        purchaseList = readObject();
        orderInfoList = readObjectOrderInfo();
        // Completion is reported at once, before the billing client has finished connecting;
        // initRes may still be false here and is set later in onBillingClientSetupFinished.
        callback.finishInit(2);
    }

    @Override
    public void sdkOnResume() {
        UniSdkUtils.d(TAG, "sdkOnResume");
    }

    @Override
    public void sdkOnPause() {
        UniSdkUtils.d(TAG, "sdkOnPause");
    }

    /**
     * Sets UIN, SESSION and LOGIN_STAT and reports success synchronously through loginDone(0),
     * with no network call.
     */
    @Override
    public void login() {
        // Google Play has no account login; fixed placeholder values are used
        String gpPid = "GoogleplayUid";
        String gpSession = "GoogleplaySession";

        setPropStr("UIN", gpPid);
        setPropStr("SESSION", gpSession);

        setPropInt("LOGIN_STAT", 1);

        loginDone(0);
    }

    @Override
    public void logout() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    /**
     * Returns the SESSION value set by login when hasLogin is true, and the text not_login
     * otherwise.
     */
    @Override
    public String getLoginSession() {
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    /**
     * Returns the UIN value set by login when hasLogin is true, and an empty string otherwise.
     */
    @Override
    public String getLoginUid() {
        if (hasLogin()) {
            return getPropStr("UIN");
        } else {
            return "";
        }
    }

    @Override
    public void openManager() {
    }

    /**
     * Resolves the Google Play product id for an order: the sdkPids entry under this channel name,
     * or the generic product id when that entry is missing or empty. For example, sdkPids
     * {google_play: "gem_small"} gives "gem_small", while an order without that entry falls back
     * to getProductId.
     */
    private String getPayCode(OrderInfo orderInfo) {
        String payCode = orderInfo.getSdkPids().get(getChannel());
        if (TextUtils.isEmpty(payCode)) {
            payCode = orderInfo.getProductId();
        }
        return payCode;
    }

    /**
     * Maps the order's goods type for this channel to a billing product type: 7 gives "subs", and
     * any other value gives "inapp", including a missing map or entry, which counts as 0.
     * onPurchasesUpdated and subGiftcard use the result to choose between consuming and
     * acknowledging.
     */
    private String getItemType(OrderInfo orderInfo) {
        int type = 0;
        if (null != orderInfo.getChannelGoodsTypes() && orderInfo.getChannelGoodsTypes().containsKey(getChannel())) {
            type = orderInfo.getChannelGoodsTypes().get(getChannel());
        }
        UniSdkUtils.d(TAG, "getItemType, type:" + type);
        String itemType = "inapp";
        if (7 == type) {
            itemType = "subs";
        }
        return itemType;
    }

    /**
     * Starts a purchase. If the billing client is not ready, it logs res_code 400, shows the
     * not-supported toast and reports status 3. Otherwise it rejects an unsupported currency with
     * status 9, stores the order, queries details for the pay code, checks the currency again once
     * details are cached and launches the purchase flow. The purchase outcome arrives later in
     * onPurchasesUpdated, and every step writes a client log built in the shared mExtraJson.
     */
    @Override
    public void checkOrder(final OrderInfo orderInfo) {
        UniSdkUtils.i(TAG, "checkOrder");
        // Read before the asynchronous query, so the callback uses the value in force when the
        // order started.
        int displayCustomPrice = SdkMgr.getInst().getPropInt(DISPLAY_CUSTOM_PRICE, 0);
        UniSdkUtils.d(TAG, " displayCustomPrice: " + displayCustomPrice);
        String payCode = orderInfo.getSdkPids().get(getChannel());
        if (TextUtils.isEmpty(payCode)) {
            payCode = orderInfo.getProductId();
        }
        if (initRes) {
            int type = 0;
            if (null != orderInfo.getChannelGoodsTypes() && orderInfo.getChannelGoodsTypes().containsKey(getChannel())) {
                type = orderInfo.getChannelGoodsTypes().get(getChannel());
            }
            UniSdkUtils.d(TAG, "google play checkorder, paycode:" + payCode + ",type:"+type);

            // One JSON object is reused for every log of this order, including those written from
            // the callback; a key put earlier stays unless overwritten, so raw_code and
            // callback_times carry into later entries.
            final JSONObject mExtraJson = new JSONObject();
            String itemType = "inapp";
            if (7 == type) {
                itemType = "subs";
            }

            // This first check can reject only a product whose details are already in
            // productDetailsMap from an earlier checkOrder; for a product never fetched,
            // currencyCode stays empty and checkCurrency returns true.
            boolean isSupportCurrency = checkCurrency(orderInfo, payCode, itemType);
            if (!isSupportCurrency) {
                try {
                    mExtraJson.putOpt("step", "Check_start");
                    mExtraJson.putOpt("func", "checkOrder");
                    mExtraJson.putOpt("payCode", payCode);
                    mExtraJson.put("res_code", 400);
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                orderInfo.setOrderStatus(9);
                orderInfo.setOrderErrReason("unsupported currency type");
                saveClientLog(orderInfo, mExtraJson.toString());
                checkOrderDone(orderInfo);
                return;
            }
            try {
                mExtraJson.putOpt("step", "Check_start");
                mExtraJson.putOpt("func", "checkOrder");
                mExtraJson.putOpt("payCode", payCode);
                mExtraJson.put("res_code", 200);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(orderInfo, mExtraJson.toString());

            // Keep the order so it can be matched with the purchase later
            orderInfoList.add(orderInfo);
            // Writing before the purchase flow starts lets the order survive a process restart, so
            // a purchase reported later can still be matched to its userData and other fields by
            // order id.
            writeObjectOrderInfo();

            orderType = 0;
            // Recorded so that onPurchasesUpdated knows which order to mark as failed or cancelled
            // if Google Play reports an error.
            mCheckOrderInfo = orderInfo;
            String sdkUid = SdkMgr.getInst().getPropStr("USERINFO_UID");
            String userName = sdkUid;
            if (!TextUtils.isEmpty(orderInfo.getUserName())) {
                userName = orderInfo.getUserName();
            }

            // The query runs on every call, whether or not productDetailsMap already holds the
            // product.
            UniSdkUtils.d(TAG, "productDetailsMap not contain " + payCode);
            List<String> idList = new ArrayList<>();
            idList.add(payCode);
            try {
                mExtraJson.putOpt("step", "GetProductInfo");
                mExtraJson.putOpt("func", "checkOrder");
                mExtraJson.putOpt("payCode", payCode);
                mExtraJson.put("res_code", 100);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(orderInfo, mExtraJson.toString());

            // The product type, "inapp" or "subs", chosen from the goods type above, decides which
            // kind of product the query asks for.
            String extInfo = itemType;
            UniSdkUtils.d(TAG, "itemType:" + itemType);
            final String finalpayCode = payCode;
            // A counter advanced at the start of each callback invocation; its value is logged as
            // callback_times.
            final Count count = new Count();
            mBillingManager.queryProductDetailsAsync(extInfo, idList, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                    // The status is reset to 0 before the result is examined; each failure branch
                    // below then sets its own status.
                    orderInfo.setOrderStatus(0);
                    count.plusTimes();
                    UniSdkUtils.d(TAG, "responseCode:" + billingResult.getResponseCode());
                    String sdkUid = SdkMgr.getInst().getPropStr("USERINFO_UID");
                    String userName = sdkUid;
                    if (!TextUtils.isEmpty(orderInfo.getUserName())) {
                        userName = orderInfo.getUserName();
                    }
                    List<ProductDetails> pList = queryProductDetailsResult.getProductDetailsList();
                    // A null or empty list counts as failure: the else branch sets status 3 with a
                    // reason and reports the order.
                    if(pList != null && !pList.isEmpty()){
                        UniSdkUtils.d(TAG, "ProductDetails list size:"+pList.size());
                        try {
                            mExtraJson.putOpt("step", "GetProductInfo");
                            mExtraJson.putOpt("func", "ProductDetailsResponseListener.onProductDetailsResponse");
                            mExtraJson.putOpt("raw_code", billingResult.getResponseCode());
                            mExtraJson.putOpt("raw_msg", billingResult.getDebugMessage());
                            mExtraJson.putOpt("payCode", finalpayCode);
                            mExtraJson.putOpt("callback_times", count.getTimes());
                            mExtraJson.put("res_code", 200);
                        } catch (JSONException e) {
                            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                        }
                        saveClientLog(orderInfo, mExtraJson.toString());
                        for (ProductDetails productDetails : pList) {
                            UniSdkUtils.d(TAG, productDetails.toString());
                        }

                        ProductDetails match = null;
                        // The first entry whose id equals the pay code, ignoring case, is taken
                        // and cached under the id Google Play returned; other entries are not
                        // cached.
                        for (ProductDetails productDetails : pList) {
                            if (productDetails != null) {
                                UniSdkUtils.d(TAG, "original " + productDetails.toString());
                            }
                            if(finalpayCode.equalsIgnoreCase(productDetails.getProductId())){
                                match = productDetails;
                                productDetailsMap.put(productDetails.getProductId(), productDetails);
                                break;
                            }
                        }

                        int type = 0;
                        if (null != orderInfo.getChannelGoodsTypes() && orderInfo.getChannelGoodsTypes().containsKey(getChannel())) {
                            type = orderInfo.getChannelGoodsTypes().get(getChannel());
                        }
                        UniSdkUtils.d(TAG, "google play checkorder queryProductDetailsAsync, paycode:" + finalpayCode + ",type:"+type);

                        // With the matching details now cached, the currency rule can take effect;
                        // a rejection here is logged as res_code 401 and reported with status 9.
                        boolean isSupport = checkCurrency(orderInfo, finalpayCode, (7 == type ? "subs" : "inapp"));
                        if (!isSupport) {
                            try {
                                mExtraJson.putOpt("step", "GetProductInfo");
                                mExtraJson.putOpt("func", "ProductDetailsResponseListener.onProductDetailsResponse");
                                mExtraJson.putOpt("raw_code", billingResult.getResponseCode());
                                mExtraJson.putOpt("raw_msg", billingResult.getDebugMessage());
                                mExtraJson.putOpt("payCode", finalpayCode);
                                mExtraJson.putOpt("callback_times", count.getTimes());
                                mExtraJson.put("res_code", 401);
                            } catch (JSONException e) {
                                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                            }
                            orderInfo.setOrderStatus(9);
                            orderInfo.setOrderErrReason("unsupported currency type");
                            saveClientLog(orderInfo, mExtraJson.toString());
                            checkOrderDone(orderInfo);
                            return;
                        }

                        if (match != null) {
                            // Launches the billing UI for the matched product; its result comes
                            // back through onPurchasesUpdated, not through this callback.
                            mBillingManager.initiatePurchaseFlow(SdkGoogleplay.this, displayCustomPrice, userName, orderInfo, match, 0);
                        } else {
                            // When no entry matched, this branch only writes a log with res_code
                            // 402; checkOrderDone is not called and the order stays in
                            // orderInfoList.
                            try {
                                mExtraJson.putOpt("step", "GetProductInfo");
                                mExtraJson.putOpt("func", "ProductDetailsResponseListener.onProductDetailsResponse");
                                mExtraJson.putOpt("raw_code", billingResult.getResponseCode());
                                mExtraJson.putOpt("raw_msg", billingResult.getDebugMessage());
                                mExtraJson.putOpt("payCode", finalpayCode);
                                mExtraJson.putOpt("callback_times", count.getTimes());
                                mExtraJson.put("res_code", 402);
                            } catch (JSONException e) {
                                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                            }
                            saveClientLog(orderInfo, mExtraJson.toString());
                        }
                    } else {
                        UniSdkUtils.d(TAG, "queryProductDetailsAsync empty");
                        try {
                            mExtraJson.putOpt("step", "GetProductInfo");
                            mExtraJson.putOpt("func", "ProductDetailsResponseListener.onProductDetailsResponse");
                            mExtraJson.putOpt("raw_code", billingResult.getResponseCode());
                            mExtraJson.putOpt("raw_msg", billingResult.getDebugMessage());
                            mExtraJson.putOpt("payCode", finalpayCode);
                            mExtraJson.putOpt("callback_times", count.getTimes());
                            mExtraJson.put("res_code", 400);
                        } catch (JSONException e) {
                            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                        }
                        // Status 3 and this reason are what the caller receives through
                        // checkOrderDone.
                        orderInfo.setOrderStatus(3);
                        orderInfo.setOrderErrReason("queryProductDetailsAsync empty");
                        saveClientLog(orderInfo, mExtraJson.toString());
                        checkOrderDone(orderInfo);
                    }
                }
            });
        } else {
            // Billing not ready: the order is never stored, and the tip text, which includes the
            // setup code when known, is both shown and used as the error reason.
            String finalPayCode = payCode;
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.putOpt("step", "Check_start");
                extraJson.putOpt("func", "checkOrder");
                extraJson.putOpt("payCode", finalPayCode);
                extraJson.put("res_code", 400);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(orderInfo, extraJson.toString());
            Toast.makeText(myCtx, getNotSupportTipStr(), Toast.LENGTH_SHORT).show();
            orderInfo.setOrderStatus(3);
            orderInfo.setOrderErrReason(getNotSupportTipStr());
            checkOrderDone(orderInfo);
        }
    }

    /**
     * Returns false only when all of the following hold: ENABLE_CHECK_CURRENCY is 1, the product's
     * details are cached, a currency code can be read from them and the price-locale rules reject
     * it. Every other case returns true. The rules come from the order's own list or the global
     * PRICE_LOCALE_ID property, split on ';'. The itemType argument does not affect the result.
     */
    private boolean checkCurrency(OrderInfo orderInfo, String payCode, String itemType) {
        boolean isSupport = true;

        if (SdkMgr.getInst().getPropInt(ENABLE_CHECK_CURRENCY, 0) == 1) {
            String currencyCode = "";

            if (productDetailsMap.containsKey(payCode)) {
                UniSdkUtils.d(TAG, "checkCurrency productDetailsMap has contain " + payCode);
                ProductDetails productDetails = productDetailsMap.get(payCode);
                // For in-app products the one-time offer supplies the currency; when subscription
                // offers exist, the first pricing phase of the first offer overrides it.
                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = null;
                oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                if (oneTimePurchaseOfferDetails != null) {
                    currencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
                }

                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                if (subscriptionOfferDetails != null) {
                    try {
                        // An empty offer or phase list throws here; the exception is printed and
                        // the code from the one-time offer, or the empty string, is kept.
                        currencyCode = subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                UniSdkUtils.d(TAG, "cuurencyCode = " + currencyCode);
            }

            // With no currency code, for example when the product is not cached, no rule applies
            // and the product is accepted.
            if (!TextUtils.isEmpty(currencyCode)) {
                String priceLocaleIdStr = getArrPriceLocaleId(orderInfo);
                // The per-order list takes precedence; the global property is used only when the
                // order yields an empty string.
                if (TextUtils.isEmpty(priceLocaleIdStr)) {
                    priceLocaleIdStr = SdkMgr.getInst().getPropStr("PRICE_LOCALE_ID");
                }

                if (!TextUtils.isEmpty(priceLocaleIdStr)) {
                    String[] priceLocaleIdArr = priceLocaleIdStr.split(";");
                    if (null != priceLocaleIdArr && priceLocaleIdArr.length > 0) {
                        // A leading "NOT" turns the list into a block list
                        if (priceLocaleIdArr[0].startsWith("NOT")) {
                            // Block list: every entry is scanned, the NOT marker included, using
                            // substring matching. For example, currency "USD" against
                            // "NOT;USD;EUR" matches the second entry and returns false, while
                            // against "NOT;EUR" it returns true.
                            for (String priceLocaleId : priceLocaleIdArr) {
                                if (priceLocaleId.contains(currencyCode)) {
                                    return false;
                                }
                            }
                        } else {
                            // Allow list: the loop stops at the first entry containing the
                            // currency, and only reaching the last entry without a match marks it
                            // unsupported. For example, "JPY;KRW" with "USD" fails at i = 1, while
                            // "EUR;USD" breaks at i = 1 and stays true.
                            for (int i = 0; i < priceLocaleIdArr.length; i++) {
                                String localeId = priceLocaleIdArr[i];
                                if (localeId.contains(currencyCode)) {
                                    break;
                                } else {
                                    if (i == priceLocaleIdArr.length - 1) {
                                        isSupport = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return isSupport;
    }

    /**
     * Calls OrderInfo.getArrPriceLocaleId by reflection. If the class or method cannot be found or
     * the call fails, the exception is printed and the empty string is returned, which makes
     * checkCurrency fall back to the global property.
     */
    private String getArrPriceLocaleId(OrderInfo orderInfo) {
        String priceLocaleId = "";
        try {
            Class cls = Class.forName("com.netease.ntunisdk.base.OrderInfo");
            Method method = cls.getDeclaredMethod("getArrPriceLocaleId");
            priceLocaleId = String.valueOf(method.invoke(orderInfo));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return priceLocaleId;
    }

    /**
     * Builds the extra fields for a payment request. client_money and client_cny appear only if
     * checkOrder's callback cached the product, and the first subscription pricing phase overrides
     * the one-time offer. order_type and the device fields are added whenever billing is ready;
     * before setup the map is empty.
     */
    @Override
    public Map<String, String> getJfPaylMap(OrderInfo orderInfo) {
        Map<String, String> map = new HashMap<String, String>();
        if (initRes) {

            String sdkpid = "";
            Map<String, String> sdkPids = orderInfo.getSdkPids();
            if (null != sdkPids) {
                sdkpid = sdkPids.get(getChannel());
            }

            String skuDetails = sdkpid;
            // Same product id rule as getPayCode, except that a null sdkPids map is tolerated here
            // and falls through to the generic product id.
            if (TextUtils.isEmpty(skuDetails)) {
                skuDetails = orderInfo.getProductId();
            }
            ProductDetails productDetails = null;
            productDetails = productDetailsMap.get(skuDetails);

            if (productDetails != null) {

                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = null;
                oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
                if (oneTimePurchaseOfferDetails != null) {
                    map.put("client_money", oneTimePurchaseOfferDetails.getFormattedPrice());
                    map.put("client_cny", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                    UniSdkUtils.d(TAG, "getJfPaylMap ProductDetails:" + productDetails);
                }

                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                if (subscriptionOfferDetails != null) {
                    try {
                        // A subscription with an empty offer or phase list throws inside this try,
                        // leaving any one-time values already put into the map.
                        map.put("client_money", subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                        map.put("client_cny", subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                        UniSdkUtils.d(TAG, "getJfPaylMap ProductDetails:" + productDetails);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            map.put("order_type", String.valueOf(orderType));
            map.put("is_jail_break", SdkMgr.getInst().getPropStr("IS_DEVICE_ROOTED"));
            map.put("devname", UniSdkUtils.getMobileModel());
            map.put("os_ver", UniSdkUtils.getMobileVersion());
            UniSdkUtils.d(TAG, "getJfPaylMap: " + map);
        } else {
            UniSdkUtils.e(TAG, getNotSupportTipStr());
        }
        return map;
    }

    /**
     * Same fields as getJfPaylMap plus price_amount_micros, the price in millionths of the
     * currency unit as the billing library reports it, so a price of 0.99 becomes "990000". Each
     * offer block has its own try, so a failure in one keeps the values the other has put.
     */
    @Override
    public Map<String, String> getJfQueryOrderlMap(OrderInfo orderInfo) {
        Map<String, String> map = new HashMap<String, String>();

        if (initRes) {

            String sdkpid = "";
            Map<String, String> sdkPids = orderInfo.getSdkPids();
            if (null != sdkPids) {
                sdkpid = sdkPids.get(getChannel());
            }

            String skuDetailsSku = sdkpid;
            if (TextUtils.isEmpty(skuDetailsSku)) {
                skuDetailsSku = orderInfo.getProductId();
            }
            ProductDetails productDetails = null;
            productDetails = productDetailsMap.get(skuDetailsSku);

            if (productDetails != null) {

                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = null;

                oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();

                if (oneTimePurchaseOfferDetails != null) {
                    try {
                        map.put("client_money", oneTimePurchaseOfferDetails.getFormattedPrice());
                        map.put("client_cny", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                        map.put("price_amount_micros", Long.toString(oneTimePurchaseOfferDetails.getPriceAmountMicros()));
                        UniSdkUtils.d(TAG, "getJfQueryOrderlMap ProductDetails:" + productDetails);
                    } catch (Exception e) {
                        UniSdkUtils.d(TAG, "OneTimePurchaseOfferDetails:" + e.getMessage());
                    }

                }

                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                if (subscriptionOfferDetails != null) {
                    try {
                        map.put("client_money", subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                        map.put("client_cny", subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                        map.put("price_amount_micros", Long.toString(subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros()));
                        UniSdkUtils.d(TAG, "getJfQueryOrderlMap ProductDetails:" + productDetails);
                    } catch (Exception e) {
                        UniSdkUtils.d(TAG, "subscriptionOfferDetails:" + e.getMessage());
                    }

                }
            }
            map.put("order_type", String.valueOf(orderType));
            map.put("is_jail_break", SdkMgr.getInst().getPropStr("IS_DEVICE_ROOTED"));
            map.put("devname", UniSdkUtils.getMobileModel());
            map.put("os_ver", UniSdkUtils.getMobileVersion());

            UniSdkUtils.d(TAG, "getJfQueryOrderlMap: " + map);

        } else {
            UniSdkUtils.e(TAG, getNotSupportTipStr());
        }
        return map;
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    /**
     * Disconnects the billing manager and empties both in-memory lists without rewriting their
     * files, so the next init restores what was stored; resetFields runs after the lists are
     * cleared.
     */
    @Override
    public void exit() {
        UniSdkUtils.d(TAG, "exit...");
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        if (purchaseList != null) {
            purchaseList.clear();
        }
        if (orderInfoList != null) {
            orderInfoList.clear();
        }
        resetFields();
    }

    /**
     * Appends to the in-memory list without writing it to disk.
     */
    private void addPurchase(Purchase purchase) {
        purchaseList.add(purchase);
    }

    /**
     * Serializes the whole purchaseList with Java serialization into SdkGoogleplayPurchaseOrder
     * under the app's files directory, replacing the previous contents, so Purchase objects have
     * to be Serializable. IO errors are printed and not passed to the caller.
     */
    private void writeObject() {
        UniSdkUtils.d(TAG, "writeObject, purchase count:" + purchaseList.size());
        ObjectOutputStream oos = null;

        String resultFilePath = "";
        try {
            String filePath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath();
            File file = new File(filePath);
            // Creates the files directory when it does not exist yet, so that the output stream
            // can be opened.
            if (!file.exists()) {
                UniSdkUtils.d(TAG, filePath + " not exists");
                file.mkdirs();
            }
            String fileName = "SdkGoogleplayPurchaseOrder";
            resultFilePath = filePath + File.separator + fileName;

            FileOutputStream fos = new FileOutputStream(resultFilePath);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(purchaseList);
            fos.getFD().sync();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same scheme as writeObject, applied to orderInfoList in the file SdkGoogleplayOrderInfo,
     * which readObjectOrderInfo reads back at init.
     */
    private void writeObjectOrderInfo() {
        UniSdkUtils.d(TAG, "writeObject, OrderInfo count:" + orderInfoList.size());
        ObjectOutputStream oos = null;

        String resultFilePath = "";
        try {
            String filePath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath();
            File file = new File(filePath);
            if (!file.exists()) {
                UniSdkUtils.d(TAG, filePath + " not exists");
                file.mkdirs();
            }
            String fileName = "SdkGoogleplayOrderInfo";
            resultFilePath = filePath + File.separator + fileName;

            FileOutputStream fos = new FileOutputStream(resultFilePath);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(orderInfoList);
            fos.getFD().sync();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deserializes the list written by writeObject. A missing file, a corrupt stream or an unknown
     * class leaves the fresh empty list, as does a null object in the file, so the caller always
     * gets a usable list. The loaded purchases are then logged one by one.
     */
    private List<Purchase> readObject() {
        List<Purchase> list = new ArrayList<>();
        try {
            String filePath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "SdkGoogleplayPurchaseOrder";
            final File readFile2 = new File(filePath);
            if (readFile2.exists()) {
                FileInputStream fis = new FileInputStream(readFile2);
                ObjectInputStream ois = new ObjectInputStream(fis);

                Object obj = ois.readObject();
                if (obj != null) {
                    // Unchecked cast: the file is expected to hold a list of Purchase, as
                    // writeObject produces.
                    list = (ArrayList<Purchase>) obj;
                    UniSdkUtils.d(TAG, "Purchase read success");
                }
                ois.close();

            } else {
                UniSdkUtils.d(TAG, filePath + " not exists");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        UniSdkUtils.d(TAG, "history purchase:");
        UniSdkUtils.d(TAG, "Purchase Count: " + list.size());
        for (Purchase purchase : list) {
            UniSdkUtils.d(TAG, "purchase:" + purchase.toString());
        }
        return list;
    }

    /**
     * Counterpart of readObject for SdkGoogleplayOrderInfo, returning an empty list on any failure
     * in the same way.
     */
    private List<OrderInfo> readObjectOrderInfo() {
        List<OrderInfo> list = new ArrayList<>();
        try {
            String filePath = myCtx.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "SdkGoogleplayOrderInfo";
            final File readFile2 = new File(filePath);
            if (readFile2.exists()) {
                FileInputStream fis = new FileInputStream(readFile2);
                ObjectInputStream ois = new ObjectInputStream(fis);

                Object obj = ois.readObject();
                if (obj != null) {
                    list = (ArrayList<OrderInfo>) obj;
                    UniSdkUtils.d(TAG, "OrderInfo read success");
                }
                ois.close();

            } else {
                UniSdkUtils.d(TAG, filePath + " not exists");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        UniSdkUtils.d(TAG, "history OrderInfo:");
        UniSdkUtils.d(TAG, "OrderInfo Count: " + list.size());
        for (OrderInfo orderInfo : list) {
            UniSdkUtils.d(TAG, "OrderInfo:" + orderInfo.toString());
        }
        return list;
    }

    /**
     * Only logs; purchase results reach this class through the BillingUpdatesListener callbacks
     * instead.
     */
    @Override
    public void sdkOnActivityResult(int requestCode, int responseCode, Intent purchaseData) {
        UniSdkUtils.d(TAG, "onActivityResult(" + requestCode + "," + responseCode + "," + purchaseData);
    }

    /**
     * Public variant that reports results as SkuDetailsInfo objects through querySkuDetailsDone.
     * Any itemType other than "subs" (ignoring case) queries in-app products. Nothing is reported
     * when the list is null or empty or when the callback throws, and the results are not put into
     * productDetailsMap.
     */
    public void querySkuDetails(String itemType, final List<String> skuList) {
        UniSdkUtils.d(TAG, "call querySkuDetails");
        if (initRes) {
            StringBuilder ids = new StringBuilder();
            List<String> idList = new ArrayList<>();
            // The ids are copied into a new list, and joined with spaces only for the log line.
            for (String id : skuList) {
                idList.add(id);
                ids.append(" " + id);
            }
            UniSdkUtils.d(TAG, "ids:" + ids.toString());
            String type = "inapp";
            if ("subs".equalsIgnoreCase(itemType)) {
                type = itemType;
            }
            UniSdkUtils.d(TAG, "itemType:" + type);

            mBillingManager.queryProductDetailsAsync(type, idList, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                    UniSdkUtils.d(TAG, "queryProductDetailsAsync responseCode:" + billingResult.getResponseCode());
                    try {
                        List<ProductDetails> pList = queryProductDetailsResult.getProductDetailsList();
                        if(pList != null && !pList.isEmpty()){
                            UniSdkUtils.d(TAG, "ProductDetails list size:"+pList.size());
                            List<SkuDetailsInfo> skuDetailsInfos = new ArrayList<>();
                            for (ProductDetails productDetails : pList) {

                                if (productDetails != null) {
                                    UniSdkUtils.d(TAG, "original " + productDetails.toString());
                                }

                                String skuId = productDetails.getProductId();
                                String description = productDetails.getDescription();
                                String type = productDetails.getProductType();
                                String price = "";
                                String priceAmountMicros = "";
                                String priceCurrencyCode = "";

                                String title = productDetails.getTitle();

                                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = null;

                                oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();

                                if (oneTimePurchaseOfferDetails != null) {
                                    price = oneTimePurchaseOfferDetails.getFormattedPrice();
                                    priceAmountMicros = Long.toString(oneTimePurchaseOfferDetails.getPriceAmountMicros());
                                    priceCurrencyCode = oneTimePurchaseOfferDetails.getPriceCurrencyCode();

                                }

                                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                                // For subscriptions the first pricing phase of the first offer
                                // replaces the price fields; on failure the one-time values, or
                                // empty strings, remain.
                                if (subscriptionOfferDetails != null) {
                                    try {
                                        price = subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                        priceAmountMicros = Long.toString(subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros());
                                        priceCurrencyCode = subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                SkuDetailsInfo detailsInfo = new SkuDetailsInfo(skuId, type, price, priceAmountMicros, priceCurrencyCode, title, description);
                                UniSdkUtils.d(TAG, detailsInfo.toString());
                                skuDetailsInfos.add(detailsInfo);
                            }
                            querySkuDetailsDone(skuDetailsInfos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            UniSdkUtils.e(TAG, getNotSupportTipStr());
        }
    }

    /**
     * Asks BillingManager about eight feature keys and writes their boolean answers, as text, into
     * one featuresInfo log string with res_code 200. It is called after setup succeeds, and
     * returns without logging if the manager was never created.
     */
    private void uploadFeaturesInfo() {
        if (mBillingManager == null) {
            UniSdkUtils.d(TAG, "mBillingManager == null");
            return;
        }
        JSONObject extraJson = new JSONObject();
        try {
            String alternativeBillingOnly = String.valueOf(mBillingManager.isFeatureSupported("jjj"));
            String billingConfig = String.valueOf(mBillingManager.isFeatureSupported("ggg"));
            String externalOffer = String.valueOf(mBillingManager.isFeatureSupported("kkk"));
            String inAppMessaging = String.valueOf(mBillingManager.isFeatureSupported("bbb"));
            String priceChangeConfirmation = String.valueOf(mBillingManager.isFeatureSupported("priceChangeConfirmation"));
            String productDetails = String.valueOf(mBillingManager.isFeatureSupported("fff"));
            String subscriptions = String.valueOf(mBillingManager.isFeatureSupported("subscriptions"));
            String subscriptionsUpdate = String.valueOf(mBillingManager.isFeatureSupported("subscriptionsUpdate"));

            extraJson.putOpt("step", "uploadFeaturesInfo");
            extraJson.putOpt("func", "onBillingClientSetupFinished");
            extraJson.putOpt("featuresInfo", "ALTERNATIVE_BILLING_ONLY = " + alternativeBillingOnly + "; " +
                    "BILLING_CONFIG  = " + billingConfig + "; " +
                    "EXTERNAL_OFFER  = " + externalOffer + "; " +
                    "IN_APP_MESSAGING  = " + inAppMessaging + "; " +
                    "PRICE_CHANGE_CONFIRMATION  = " + priceChangeConfirmation + "; " +
                    "PRODUCT_DETAILS  = " + productDetails + "; " +
                    "SUBSCRIPTIONS  = " + subscriptions +"; " +
                    "SUBSCRIPTIONS_UPDATE  = " + subscriptionsUpdate +  "; ");
            extraJson.put("res_code", 200);
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());
    }

    /**
     * Runs the purchase query only when the ENABLE_GOOGE_PLAY_PROMO_CODES feature is absent; with
     * the feature present nothing happens. onPurchasesUpdated also calls this after response code
     * 7.
     */
    public void queryInventory() {
        UniSdkUtils.d(TAG, "queryInventory...");

        boolean hasEnableGetPlayScanCode = SdkMgr.getInst().hasFeature("ENABLE_GOOGE_PLAY_PROMO_CODES");
        UniSdkUtils.d(TAG, "promo codes:" + hasEnableGetPlayScanCode);
        if (!hasEnableGetPlayScanCode) {
            queryInventory4PromoCodes();
        }
    }

    /**
     * Logs the start of a restore and asks BillingManager for owned purchases, whose answer is
     * handled in onQueryPurchasesAsyncFinished. Before setup succeeds it only logs the
     * not-supported tip.
     */
    protected void queryInventory4PromoCodes() {
        if (initRes) {
            UniSdkUtils.d(TAG, "queryInventory4PromoCodes...");
            JSONObject extraJson = new JSONObject();
            try {
                extraJson.putOpt("step", "UpdateTransaction_restored");
                extraJson.putOpt("func", "queryInventory4PromoCodes");
                extraJson.putOpt("channel", getChannel());
                extraJson.put("res_code", 200);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(null, extraJson.toString());

            mBillingManager.queryPurchasesAsync();

        } else {
            UniSdkUtils.e(TAG, getNotSupportTipStr());
        }
    }

    /**
     * Looks the string resource up by name at runtime. getIdentifier returns 0 when the app has no
     * such string, and getString in getNotSupportTipStr then fails, so the resource must exist.
     */
    private int getNotSupportTip() {
        String tip = "not_support_google_iap";
        int resId = myCtx.getResources().getIdentifier(tip, "string", myCtx.getPackageName());
        return resId;
    }

    /**
     * Appends the setup code stored by onBillingClientSetupFinished, so code 3 turns the tip into
     * the tip text followed by " code=3"; when no code is stored the tip is returned unchanged.
     */
    private String getNotSupportTipStr() {
        String tip = myCtx.getString(getNotSupportTip());

        String initCode = SdkMgr.getInst().getPropStr("GOOGLE_PLAY_INIT_CODE");
        if(!TextUtils.isEmpty(initCode)){
            tip += " code=" + initCode;
        }
        return tip;
    }

    /**
     * Removes the purchases and stored orders that belong to a finished order, rewrites both files
     * and logs Check_end. Before setup succeeds nothing is removed, but orderType is still reset
     * to 0.
     */
    public void consume(final OrderInfo orderInfo) {
        UniSdkUtils.d(TAG, "consume order:"+orderInfo.toString());
        if(initRes){
            UniSdkUtils.d(TAG, "removeCheckedOrders...");
            List<Purchase> removedList = new ArrayList<>();
            List<OrderInfo> removedOrderInfoList = new ArrayList<>();
            synchronized (purchaseList){
                 for(Purchase purchase : purchaseList){
                    // A purchase matches in any of these cases: its developer payload equals a
                    // non-empty order id, or its original JSON, raw or Base64-encoded with
                    // Base64.DEFAULT, equals the order id or orderEtc. Base64.DEFAULT wraps lines
                    // and ends with a newline, so the caller's encoded string must be produced the
                    // same way to match.
                    if((!TextUtils.isEmpty(orderInfo.getOrderId()) && orderInfo.getOrderId().equals(purchase.getDeveloperPayload()))
                            || purchase.getOriginalJson().equals(orderInfo.getOrderId())
                            || purchase.getOriginalJson().equals(orderInfo.getOrderEtc())
                            || Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.DEFAULT).equals(orderInfo.getOrderId())
                            || Base64.encodeToString(purchase.getOriginalJson().getBytes(), Base64.DEFAULT).equals(orderInfo.getOrderEtc())) {
                        removedList.add(purchase);
                        UniSdkUtils.d(TAG, "orderid:"+orderInfo.getOrderId()+",orderEtc:"+orderInfo.getOrderEtc()+",consume purchase:"+purchase);
                    }
                }
                UniSdkUtils.d(TAG, "consume purchaseList size:"+removedList.size());
                // Matches are collected first and removed after the loop, because removing inside
                // a for-each loop would throw ConcurrentModificationException.
                purchaseList.removeAll(removedList);

                // Pending payments keep their stored order info
                for(OrderInfo info : orderInfoList){
                    if(info.getOrderId().equals(orderInfo.getOrderId())) {
                        // The delayed-payment test looks at the order passed in, not at the stored
                        // entry, so a single result decides for every stored entry with the same
                        // id.
                        if (!isDelayedPayment(orderInfo)) {
                            removedOrderInfoList.add(info);
                            UniSdkUtils.d(TAG, "consume OrderInfo:"+info);
                        }
                    }
                }
                UniSdkUtils.d(TAG, "consume orderInfoList size:"+removedOrderInfoList.size());
                orderInfoList.removeAll(removedOrderInfoList);

                // Both files are rewritten even when nothing matched.
                writeObject();
                writeObjectOrderInfo();

                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("step", "Check_end");
                    extraJson.putOpt("func", "consume");
                    extraJson.put("res_code", 200);
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(orderInfo, extraJson.toString());
            }
        } else {
            UniSdkUtils.e(TAG, getNotSupportTipStr());
        }

        orderType = 0;
    }

    /**
     * True only when orderEtc is JSON with an integer purchaseState of 4, such as
     * {"purchaseState":4}. A missing or empty orderEtc, a missing key, any other value or a parse
     * error gives false.
     */
    private boolean isDelayedPayment(OrderInfo orderInfo) {
        if (null != orderInfo) {
            String orderEtc = orderInfo.getOrderEtc();
            if (!TextUtils.isEmpty(orderEtc)) {
                try {
                    JSONObject orderJson = new JSONObject(orderEtc);
                    if (orderJson.has("purchaseState")) {
                        int purchaseState = orderJson.getInt("purchaseState");
                        if (4 == purchaseState) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Wraps the id in an OrderInfo with no orderEtc. consume can then match purchases only by
     * payload or by an original JSON equal to the id, and the stored order is never treated as a
     * delayed payment.
     */
    @Override
    public void removeCheckedOrders(String orderId) {
        OrderInfo orderInfo = new OrderInfo("undefine");
        orderInfo.setOrderId(orderId);
        consume(orderInfo);
    }

    /**
     * Rebuilds one OrderInfo per stored purchase without contacting Google Play. The product id
     * goes through resetPid, and userData is copied from the stored order whose id equals the
     * payload. The order id, original JSON, signature, channel and status 2 come from the
     * purchase, and the account id fills in a missing user name.
     */
    @Override
    public List<OrderInfo> getCheckedOrders() {
        UniSdkUtils.d(TAG, "getCheckedOrders...");
        List<OrderInfo> orderList = new ArrayList<>();
        for (Purchase purchase:purchaseList){
            UniSdkUtils.d(TAG, "getCheckedOrders:" + purchase.toString());
            OrderInfo orderInfo = new OrderInfo(purchase.getSku());
            resetPid(orderInfo, purchase);
            for(OrderInfo info : orderInfoList){
                if(info.getOrderId().equals(purchase.getDeveloperPayload())) {
                    orderInfo.setUserData(info.getUserData());
                    break;
                }
            }
            if (TextUtils.isEmpty(orderInfo.getUserData())) {
                UniSdkUtils.e(TAG, "orderInfo.getUserData() empty");
            } else {
                UniSdkUtils.d(TAG, "orderInfo.getUserData():" + orderInfo.getUserData());
            }
            orderInfo.setOrderId(purchase.getDeveloperPayload());
            if(TextUtils.isEmpty(orderInfo.getUserName())){
                orderInfo.setUserName(purchase.getAccountId());
            }

            orderInfo.setOrderEtc(purchase.getOriginalJson());
            orderInfo.setSignature(purchase.getSignature());
            orderInfo.setOrderStatus(2);
            orderInfo.setOrderChannel(getChannel());

            orderList.add(orderInfo);

        }
        return orderList;

    }

    /**
     * When the purchased sku is not itself a registered product id and the registry is not empty,
     * it searches for the registered product whose sdkPids entry for this channel equals the sku,
     * and sets that id as the order's product id. For example, a registry entry "gem100" with
     * Google Play id "pkg.gem100" turns a purchase of "pkg.gem100" into product id "gem100". It
     * returns whether a match was found, and true when no search was needed.
     */
    private boolean resetPid(OrderInfo orderInfo, Purchase purchase) {
        Hashtable<String, OrderInfo.ProductInfo> pList = OrderInfo.getProductList();
        if (!OrderInfo.hasProduct(purchase.getSku()) && null != pList && !pList.isEmpty()) {
            UniSdkUtils.d(TAG, "check reg product id");
            boolean has = false;
            Set<String> it = pList.keySet();
            for (String kgamePId : it) {
                OrderInfo.ProductInfo productInfo = pList.get(kgamePId);
                Map<String, String> sdkpids = null;
                if (null != productInfo) {
                    sdkpids = productInfo.sdkPids;
                }

                if (null != sdkpids && !sdkpids.isEmpty()) {
                    // has is reset for each registry entry, so only the entry being inspected can
                    // set it to true.
                    has = false;
                    UniSdkUtils.d(TAG, "sdkPids length:" + sdkpids.size());
                    Set<String> channelSet = sdkpids.keySet();
                    for (String channel : channelSet) {
                        if (channel.equals(getChannel()) && purchase.getSku().equals(sdkpids.get(channel))) {
                            has = true;
                            break;
                        }
                    }
                }
                if (has) {
                    UniSdkUtils.d(TAG, "check reg product id:" + kgamePId);
                    orderInfo.setProductId(kgamePId);
                    break;
                }
            }
            return has;
        }
        return true;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return UNI_SDK_VERSION;
    }

    /**
     * Dispatches JSON requests whose channel is empty or equals this channel. getGiftcardOrder
     * creates a gift card order from the given orderInfo, querySkuDetails and
     * getBillingConfigAsync answer asynchronously through extendFuncCall, and any other methodId
     * gets NO_EXIST_METHOD. Any exception is answered with JSON_ERROR.
     */
    @Override
    public void extendFunc(String jsonStr) {
        try {
            JSONObject funcJsonObj = new JSONObject(jsonStr);
            String methodId = funcJsonObj.optString("methodId");
            String channel = funcJsonObj.optString("channel");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);

            if (TextUtils.isEmpty(channel) || CHANNEL.equals(channel)) {
                if("getGiftcardOrder".equals(methodId)){
                    JSONObject orderJsonObject = funcJsonObj.optJSONObject("orderInfo");
                    // optJSONObject returns null when orderInfo is absent; the exception from
                    // toString here is then handled by the catch below.
                    String orderJsonStr = orderJsonObject.toString();
                    final OrderInfo orderInfo = OrderInfo.jsonStr2Obj(orderJsonStr);

                    if(null != orderInfo) {
                        giftcardGas3CreateOrder(orderInfo);
                    } else {
                        UniSdkUtils.d(TAG, "extendFunc getGiftcardOrder orderInfo null");
                    }

                }else if ("querySkuDetails".equals(methodId)) {
                    if (initRes) {
                        String type = funcJsonObj.optString("itemType");
                        String skus = funcJsonObj.optString("skus");
                        // skus is a ';'-separated list; passing isRefresh false makes the private
                        // querySkuDetails send a reply.
                        querySkuDetails(type, skus, jsonStr, false);
                    } else {
                        UniSdkUtils.e(TAG, getNotSupportTipStr());
                    }
                } else if ("getBillingConfigAsync".equals(methodId)) {
                    if (initRes) {
                        getBillingConfigAsync(funcJsonObj, true);
                    } else {
                        UniSdkUtils.e(TAG, getNotSupportTipStr());
                    }
                }
                else {
                    // extendFuncCallFormat replies only when the channel equals this channel
                    // exactly, so a request that left the channel empty gets no reply for an
                    // unknown method.
                    extendFuncCallFormat(jsonStr, GoogleplayCode.NO_EXIST_METHOD);
                }
            }
        } catch (Exception e) {
            extendFuncCallFormat(jsonStr, GoogleplayCode.JSON_ERROR);
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        }
    }

    /**
     * Fetches the billing configuration. From setup it is called with obj null and fromExtendFunc
     * false; a request object is then built, and the result is only logged, not returned. From
     * extendFunc it answers through extendFuncCall. respCode is SUCCESS whenever the callback
     * runs, and the outcome is in errorCode: SUCCESS with countryCode on response 0 with a config,
     * 1 otherwise. Nothing happens at all when mBillingManager is null.
     */
    private void getBillingConfigAsync(JSONObject obj, final boolean fromExtendFunc){
        if (obj == null) {
            try {
                obj = new JSONObject();
                obj.put("methodId", "getBillingConfigAsync");
                obj.put("channel", CHANNEL);
            } catch (Exception e) {
                UniSdkUtils.d(TAG, "extendFunc getBillingConfigAsync:" + e.getMessage());
            }
        }
        final JSONObject finalObj = obj;
        try {
            if (mBillingManager != null) {
                mBillingManager.getBillingConfigAsync(new BillingConfigResponseListener() {
                    @Override
                    public void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig) {
                        String countryCode = "";
                        try {
                            finalObj.put("respCode", GoogleplayCode.SUCCESS.getCode());
                            finalObj.put("respMsg", GoogleplayCode.SUCCESS.getMsg());
                            if (billingResult.getResponseCode() == 0 && billingConfig != null) {
                                countryCode = billingConfig.getCountryCode();
                                finalObj.put("countryCode", countryCode);
                                finalObj.put("errorCode", GoogleplayCode.SUCCESS.getCode());
                                finalObj.put("errorMsg", GoogleplayCode.SUCCESS.getMsg());
                            } else {
                                finalObj.put("errorCode", 1);
                                finalObj.put("errorMsg", "billingResult = " + billingResult + "; billingConfig = " + billingConfig);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                finalObj.put("errorCode", 1);
                                finalObj.put("errorMsg", e.getMessage());
                            } catch (Exception ex) {
                                UniSdkUtils.d(TAG, "extendFunc getBillingConfigAsync:" + ex.getMessage());
                            }
                        }
                        // The log below is written whether or not a reply was sent.
                        if (fromExtendFunc) {
                            extendFuncCall(finalObj.toString());
                        }

                        JSONObject extraJson = new JSONObject();
                        try {
                            extraJson.putOpt("step", "getBillingConfigAsync");
                            extraJson.putOpt("func", fromExtendFunc ? "fromExtendFunc" : "onBillingClientSetupFinished");
                            extraJson.putOpt("countryCode", countryCode);
                            extraJson.putOpt("raw_code", billingResult.getResponseCode());
                            extraJson.putOpt("raw_msg", billingResult);
                            extraJson.put("res_code", 200);
                        } catch (Exception e) {
                            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                        }
                        saveClientLog(null, extraJson.toString());

                    }
                });
            }
        } catch (Exception e) {
            // A failure to start the call is reported as UNKNOWN_ERROR, and only to extendFunc
            // callers.
            e.printStackTrace();
            if (fromExtendFunc) {
                try {
                    finalObj.put("respCode", GoogleplayCode.UNKNOWN_ERROR.getCode());
                    finalObj.put("respMsg", GoogleplayCode.UNKNOWN_ERROR.getMsg());
                    extendFuncCall(finalObj.toString());
                } catch (Exception ex) {
                    UniSdkUtils.d(TAG, "extendFuncCall getBillingConfigAsync:" + ex.getMessage());
                }
            }
        }
    }

    /**
     * Asks the JfGas service to create an order for a gift card purchase, setting orderType to 2
     * first so that Jf maps built during that request report it. Response code 200 gives the order
     * the returned sn as its id; any other code, or an unparsable reply, sets status 3 with a
     * reason. checkOrderDone runs in every case.
     */
    private void giftcardGas3CreateOrder(final OrderInfo orderInfo) {
        UniSdkUtils.d(TAG, "orderInfo pid:" + orderInfo.getProductId());
        // JfGas is built on the SdkMgr instance, cast to SdkBase.
        JfGas jfgas = new JfGas((SdkBase)SdkMgr.getInst());
        orderType = 2;
        jfgas.createOrder(orderInfo, new JfGas.CreateOrderCallback() {
            @Override
            public void callbackResult(String result) {
                try {
                    JSONObject resultObj = new JSONObject(result);
                    int errCode = resultObj.optInt("code");
                    if(200 == errCode){
                        String sn = resultObj.optString("sn");
                        orderInfo.setOrderId(sn);
                    } else {
                        orderInfo.setOrderStatus(3);
                        orderInfo.setOrderErrReason("promo codes createorder fail, code: "+errCode);
                    }
                } catch (JSONException e) {
                    UniSdkUtils.e(TAG, "promo codes createorder fail:"+e.getMessage());
                    orderInfo.setOrderStatus(3);
                    orderInfo.setOrderErrReason("promo codes createorder throw exception");
                }
                checkOrderDone(orderInfo);
            }
        });
    }

    /**
     * Answers an extendFunc querySkuDetails request. An empty itemType or skus, or a billing
     * client that is not ready, returns without any reply. The skus string is split on ';', so
     * "a;b" queries two ids. Each product becomes a JSON object with price fields, plus every
     * subscription offer with its tags and pricing phases. The array is sent as a string in
     * result, "[]" when nothing came back, and isRefresh true suppresses every reply.
     */
    private void querySkuDetails(String itemType, String skus, final String jsonString, final boolean isRefresh) {
        if (TextUtils.isEmpty(itemType)) {
            UniSdkUtils.d(TAG, "itemType is empty");
            return;
        }

        if (TextUtils.isEmpty(skus)) {
            UniSdkUtils.d(TAG, "skus is empty");
            return;
        }

        if (!initRes) {
            UniSdkUtils.e(TAG, getNotSupportTipStr());
            return;
        }

        String[] skuArr = skus.split(";");
        UniSdkUtils.d(TAG, "skuArr:" + Arrays.toString(skuArr));
        List<String> skuList = new ArrayList<>();
        for (String sku : skuArr) {
            skuList.add(sku);
        }
        String type = "inapp";
        if ("subs".equalsIgnoreCase(itemType)) {
            type = itemType;
        }
        UniSdkUtils.d(TAG, "itemType:" + type);
        mBillingManager.queryProductDetailsAsync(type, skuList, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                UniSdkUtils.d(TAG, "queryProductDetailsAsync responseCode:" + billingResult.getResponseCode());
                try {
                    // The original request JSON is reused as the reply, so the caller gets its own
                    // methodId and channel back with respCode added.
                    JSONObject obj = new JSONObject(jsonString);
                    JSONArray array = new JSONArray();
                    List<ProductDetails> pList = queryProductDetailsResult.getProductDetailsList();
                    if(pList != null && !pList.isEmpty()){
                        UniSdkUtils.d(TAG, "ProductDetails list size:"+pList.size());
                        for (ProductDetails productDetails : pList) {

                            JSONObject json = new JSONObject();
                            json.put("productId", productDetails.getProductId());
                            json.put("title", productDetails.getTitle());
                            json.put("description", productDetails.getDescription());
                            json.put("productType", productDetails.getProductType());
                            json.put("name", productDetails.getName());

                            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = null;

                            oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();

                            if (oneTimePurchaseOfferDetails != null) {
                                json.put("price", oneTimePurchaseOfferDetails.getFormattedPrice());
                                json.put("priceAmountMicros", Long.toString(oneTimePurchaseOfferDetails.getPriceAmountMicros()));
                                json.put("priceCurrencyCode", oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                            }

                            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                            if (subscriptionOfferDetails != null) {
                                try {
                                    // The top-level price fields copy the first phase of the first
                                    // offer; the full list follows under subscriptionOfferDetails.
                                    json.put("price", subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                                    json.put("priceAmountMicros", Long.toString(subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros()));
                                    json.put("priceCurrencyCode", subscriptionOfferDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                JSONArray subscriptionArray = new JSONArray();
                                JSONObject jsonObject = null;
                                for (ProductDetails.SubscriptionOfferDetails details : subscriptionOfferDetails) {
                                    jsonObject = new JSONObject();
                                    jsonObject.put("offerId", details.getOfferId());
                                    jsonObject.put("offerToken", details.getOfferToken());
                                    jsonObject.put("basePlanId", details.getBasePlanId());
                                    JSONArray offerTags = new JSONArray();
                                    List<String> tagList = details.getOfferTags();
                                    if (tagList != null && !tagList.isEmpty()) {
                                        for (String tag : tagList) {
                                            offerTags.put(tag);
                                        }
                                    }
                                    jsonObject.putOpt("offerTags", offerTags);

                                    JSONArray pricingPhasesArray = new JSONArray();
                                    JSONObject pricingPhaseObj = null;
                                    ProductDetails.PricingPhases pricingPhases = details.getPricingPhases();
                                    if (pricingPhases != null) {
                                        List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();
                                        if (pricingPhaseList != null) {
                                            for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                                                pricingPhaseObj = new JSONObject();
                                                pricingPhaseObj.put("formattedPrice", pricingPhase.getFormattedPrice());
                                                pricingPhaseObj.put("priceCurrencyCode", pricingPhase.getPriceCurrencyCode());
                                                pricingPhaseObj.put("priceAmountMicros", Long.toString(pricingPhase.getPriceAmountMicros()));
                                                pricingPhaseObj.put("billingPeriod", pricingPhase.getBillingPeriod());
                                                pricingPhaseObj.put("billingCycleCount", pricingPhase.getBillingCycleCount());
                                                pricingPhaseObj.put("recurrenceMode", pricingPhase.getRecurrenceMode());
                                                pricingPhasesArray.put(pricingPhaseObj);
                                            }
                                        }
                                    }
                                    jsonObject.putOpt("pricingPhases", pricingPhasesArray);

                                    subscriptionArray.put(jsonObject);
                                }
                                json.putOpt("subscriptionOfferDetails", subscriptionArray);
                            }
                            array.put(json);

                            if (productDetails != null) {
                                UniSdkUtils.d(TAG, "original " + productDetails.toString());
                            }
                            UniSdkUtils.d(TAG, json.toString());
                        }
                    }

                    if (!isRefresh) {
                        obj.put("respCode", GoogleplayCode.SUCCESS.getCode());
                        obj.put("respMsg", GoogleplayCode.SUCCESS.getMsg());
                        obj.put("result", array.toString());
                        extendFuncCall(obj.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!isRefresh) {
                        extendFuncCallFormat(jsonString, GoogleplayCode.JSON_ERROR);
                    }
                }
            }
        });
    }

    /**
     * Called when BillingManager finishes connecting. Response code 0 sets initRes, writes the
     * features log and fetches the billing config without a reply. Both outcome properties are
     * stored in SdkMgr whatever the code, and the setup log is written last.
     */
    @Override
    public void onBillingClientSetupFinished() {
        int responseCode = mBillingManager.getBillingClientResponseCode();
        UniSdkUtils.d(TAG, "onBillingClientSetupFinished code:" + responseCode);
        // Recomputed on each call; any non-zero code leaves initRes false.
        initRes = responseCode == 0;
        if (initRes) {
            uploadFeaturesInfo();
            getBillingConfigAsync(null, false);
        }

        // GOOGLE_PLAY_INIT_CODE is the value getNotSupportTipStr later appends to its tip.
        SdkMgr.getInst().setPropInt("GOOGLE_PLAY_INITRES", initRes ? 1 : 0);
        SdkMgr.getInst().setPropInt("GOOGLE_PLAY_INIT_CODE", responseCode);
        uploadSetupFinishedInfo();
    }

    /**
     * Reads the Play Store version first so that it can be added to the log. Any exception, such
     * as JF_AIM_INFO not being valid JSON, drops the whole log entry and is only written to the
     * debug log.
     */
    private void uploadSetupFinishedInfo(){
        getGoogleStoreVersion();
        try {
            JSONObject extraJson = new JSONObject();
            extraJson.putOpt("step", "BillingServiceConnection");
            extraJson.putOpt("func", "onBillingClientSetupFinished");
            extraJson.putOpt("raw_code", mBillingManager.getBillingClientResponseCode());
            extraJson.putOpt("raw_msg", mBillingManager.getBillingClientResponseMsg());

            // Some region codes are replaced before being logged
            String jfAimInfoStr = SdkMgr.getInst().getPropStr("JF_AIM_INFO");
            if(!TextUtils.isEmpty(jfAimInfoStr)){
                JSONObject jfAimInfoJson = new JSONObject(jfAimInfoStr);
                String country = jfAimInfoJson.optString("country");
                if(!TextUtils.isEmpty(country)) {
                    // HK, MO and TW are replaced by fixed labels, ignoring case; other values pass
                    // through, and an empty country is written back as empty.
                    if ("HK".equalsIgnoreCase(country)) {
                        country = "UNKNOWN_1";
                    } else if ("MO".equalsIgnoreCase(country)) {
                        country = "UNKNOWN_2";
                    } else if ("TW".equalsIgnoreCase(country)) {
                        country = "UNKNOWN_3";
                    }
                }
                jfAimInfoJson.put("country", country);
                extraJson.putOpt("aim_info", jfAimInfoJson);
            }

            extraJson.putOpt("device_model", Build.MODEL);
            extraJson.putOpt("os_ver", Build.VERSION.RELEASE);
            extraJson.putOpt("is_emulator", SdkMgr.getInst().getPropStr("IS_EMULATOR"));
            // The version fields are added only when both are known.
            if(-1 != googleStoreVersionCode && !TextUtils.isEmpty(googleStoreVersionName)) {
                extraJson.put("googleStoreVersionCode", googleStoreVersionCode);
                extraJson.put("googleStoreVersionName", googleStoreVersionName);
            }
            saveClientLog(null, extraJson.toString());
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "onBillingClientSetupFinished:" + e.getMessage());
        }
    }

    /**
     * Only logs the result; purchaseList is unchanged here, and entries leave it only through
     * consume.
     */
    @Override
    public void onConsumeFinished(String token, BillingResult result) {
        UniSdkUtils.d(TAG, "onConsumeFinished. token: " + token + ", rspCode: " + result.getResponseCode() + ", rspMsg:" + result.getDebugMessage());
    }

    @Override
    public void onAcknowledgePurchaseFinished(String token, BillingResult result) {
        UniSdkUtils.d(TAG, "onAcknowledgePurchaseFinished. token: " + token + ", rspCode: " + result.getResponseCode() + ", rspMsg:" + result.getDebugMessage());
    }

    /**
     * Handles the result of a purchase flow. On response 0, new purchases are stored and persisted
     * and each is matched to a stored order by payload. Each is then consumed or acknowledged when
     * purchased and reported with status 2, while purchases without a payload go to the inventory
     * path. On any other code, mCheckOrderInfo is marked cancelled (11) or failed (3), dropped
     * from the stored orders and reported, and then the failure guide is requested.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {

        int responseCode = billingResult.getResponseCode();
        String msg = billingResult.getDebugMessage();
        JSONObject extraJson = new JSONObject();
        // Guarantees a non-null target for the logs and error handling below, even when no
        // checkOrder ran in this process.
        if (mCheckOrderInfo == null) {
            mCheckOrderInfo = new OrderInfo(getChannel() + "_checkOrderInfo");
        }
        try {
            extraJson.putOpt("step", "UpdateTransaction");
            extraJson.putOpt("func", "onPurchasesUpdated");
            extraJson.putOpt("raw_code", responseCode);
            extraJson.putOpt("raw_msg", msg);
            extraJson.put("res_code", 100);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(mCheckOrderInfo, extraJson.toString());

        if (responseCode == 0) {

            // Purchases already held in purchaseList, with the same token and original JSON, are
            // dropped, so a repeated callback adds nothing.
            List<Purchase> list = toUniPurchase(purchases);

            purchaseList.addAll(list);
            writeObject();

            UniSdkUtils.d(TAG, "Before search mCheckOrderInfo = " + mCheckOrderInfo);
            // The labelled break leaves only the inner loop, so the scan continues over
            // orderInfoList and the last stored order that matches any new purchase becomes
            // mCheckOrderInfo. For example, with stored orders A and B and a purchase whose
            // payload is B's id, mCheckOrderInfo becomes B.
            for (OrderInfo info : orderInfoList) {
                tag:
                for (Purchase purchase1 : list) {
                    if (info.getOrderId().equals(purchase1.getDeveloperPayload())) {
                        mCheckOrderInfo = info;
                        break tag;
                    }
                }
            }
            UniSdkUtils.d(TAG, "After search mCheckOrderInfo = " + mCheckOrderInfo);

            try {
                extraJson.putOpt("step", "UpdateTransaction");
                extraJson.putOpt("func", "onPurchasesUpdated");
                extraJson.putOpt("raw_code", responseCode);
                extraJson.putOpt("raw_msg", msg);
                extraJson.put("res_code", 200);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(mCheckOrderInfo, extraJson.toString());

            UniSdkUtils.d(TAG, "PurchasesUpdate count:" + list.size());
            Iterator<Purchase> it = list.iterator();
            while (it.hasNext()) {
                final Purchase purchase = it.next();
                // A purchase without payload is handled like a restored purchase
                if(TextUtils.isEmpty(purchase.getDeveloperPayload())){
                    UniSdkUtils.d(TAG, "onPurchasesUpdated DeveloperPayload is null");
                    try {
                        extraJson.putOpt("step", "UpdateTransaction");
                        extraJson.putOpt("func", "onPurchasesUpdated");
                        extraJson.putOpt("raw_code", responseCode);
                        extraJson.putOpt("raw_msg", msg);
                        extraJson.put("res_code", 201);
                    } catch (JSONException e) {
                        UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                    }
                    saveClientLog(mCheckOrderInfo, extraJson.toString());
                    List<com.android.billingclient.api.Purchase> purchaseList = new ArrayList<>();
                    // Finds the raw Google Play purchase with the same token and JSON, so it can
                    // be passed on in the billing library's type.
                    com.android.billingclient.api.Purchase googlePurchase = getGooglePurchase4UniPurchase(purchase, purchases);
                    if(googlePurchase != null) {
                        purchaseList.add(googlePurchase);
                        // onQueryPurchasesAsyncFinished then processes every purchase in
                        // purchaseList, not only this one, and continue skips the normal reporting
                        // below.
                        onQueryPurchasesAsyncFinished(billingResult, purchaseList);
                        continue;
                    } else {
                        UniSdkUtils.d(TAG, "onPurchasesUpdated googlePurchase is null");
                        try {
                            extraJson.putOpt("step", "UpdateTransaction");
                            extraJson.putOpt("func", "onPurchasesUpdated");
                            extraJson.putOpt("raw_code", responseCode);
                            extraJson.putOpt("raw_msg", msg);
                            extraJson.put("res_code", 401);
                        } catch (JSONException e) {
                            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                        }
                        saveClientLog(mCheckOrderInfo, extraJson.toString());
                    }
                }

                final OrderInfo orderInfo = new OrderInfo(purchase.getSku());
                // Maps the Google Play sku to the registered product id when the two differ.
                resetPid(orderInfo, purchase);

                if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                    // Copies fields from the stored order, only those that are non-empty; QR code
                    // parameters also mark the order as a web payment.
                    for (OrderInfo info : orderInfoList) {
                        if (info.getOrderId().equals(purchase.getDeveloperPayload())) {
                            orderInfo.setUserData(info.getUserData());
                            if (!TextUtils.isEmpty(info.getJfExtInfo())) {
                                orderInfo.setJfExtInfo(info.getJfExtInfo());
                            }
                            if(!TextUtils.isEmpty(info.getUid())) {
                                orderInfo.setUid(info.getUid());
                            }
                            if(!TextUtils.isEmpty(info.getAid())) {
                                orderInfo.setAid(info.getAid());
                            }
                            if(!TextUtils.isEmpty(info.getServerId())) {
                                orderInfo.setServerId(info.getServerId());
                            }
                            if(!TextUtils.isEmpty(info.getUserName())) {
                                orderInfo.setUserName(info.getUserName());
                            }
                            if(!TextUtils.isEmpty(info.getQrCodeParams())) {
                                orderInfo.setQrCodeParams(info.getQrCodeParams());
                                orderInfo.setIsWebPayment(true);
                            }
                            break;
                        }
                    }
                }

                if (TextUtils.isEmpty(orderInfo.getUserData())) {
                    UniSdkUtils.e(TAG, "orderInfo.getUserData() empty");
                } else {
                    UniSdkUtils.d(TAG, "orderInfo.getUserData():" + orderInfo.getUserData());
                }

                UniSdkUtils.d(TAG, "onPurchasesUpdated, p=" + purchase.toString());
                UniSdkUtils.d(TAG, "onPurchasesUpdated, mCheckOrderInfo=" + mCheckOrderInfo.toString());

                if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                    UniSdkUtils.d(TAG, "onPurchasesUpdated DeveloperPayload is not null");
                    orderInfo.setOrderId(purchase.getDeveloperPayload());
                }
                if(TextUtils.isEmpty(orderInfo.getUserName())){
                    orderInfo.setUserName(purchase.getAccountId());
                }
                orderInfo.setOrderEtc(purchase.getOriginalJson());
                orderInfo.setSignature(purchase.getSignature());
                orderInfo.setOrderChannel(getChannel());
                orderInfo.setOrderStatus(2);
                UniSdkUtils.d(TAG, "onPurchasesUpdated, orderInfo=" + orderInfo.toString());

                // Purchase state 1 is PURCHASED in the billing library; a pending purchase is
                // reported but neither consumed nor acknowledged.
                int state = purchase.getPurchaseState();
                if (state == 1) {
                    String type = getItemType(orderInfo);
                    if ("inapp".equals(type)) {
                        // In-app products are consumed, while subscriptions are acknowledged only
                        // if not already acknowledged.
                        consumeAsync(purchase);
                    } else if ("subs".equals(type) && !purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase);
                    }
                }
                // The order is reported with status 2 whatever its purchase state.
                checkOrderDone(orderInfo);
                try {
                    extraJson.putOpt("step", "UpdateTransaction");
                    extraJson.putOpt("func", "onPurchasesUpdated");
                    extraJson.putOpt("raw_code", responseCode);
                    extraJson.putOpt("raw_msg", msg);
                    extraJson.put("res_code", 300);
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(orderInfo, extraJson.toString());
            }
        }
        // Handle any other error codes.
        else {
            // Status 11 is used for a cancellation; every other error gets status 3 with the raw
            // code in the reason.
            if (responseCode == 1) {
                // Handle an error caused by a user cancelling the purchase flow.
                mCheckOrderInfo.setOrderStatus(11);
                mCheckOrderInfo.setOrderErrReason("user cancelled the purchase flow");
                UniSdkUtils.d(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            } else {
                // Item already owned: refresh the inventory
                if(responseCode == 7) {
                    // Re-reads owned purchases, which onQueryPurchasesAsyncFinished then reports;
                    // this does nothing when the promo-codes feature is present.
                    queryInventory();
                }
                mCheckOrderInfo.setOrderStatus(3);
                mCheckOrderInfo.setOrderErrReason("got unknown resultCode: " + responseCode);
                UniSdkUtils.d(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
            }
            // The raw code is attached as the order error code only when
            // ENABLE_GOOGLE_PLAY_ORDERERRCODE is 1 and BASE_VERSION_CODE is at least 195; with
            // 194, or an unset property (-1), it is left out.
            if(null != SdkMgr.getInst() && SdkMgr.getInst().getPropInt("ENABLE_GOOGLE_PLAY_ORDERERRCODE", -1) == 1 && SdkMgr.getInst().getPropInt("BASE_VERSION_CODE", -1) >= 195){
                mCheckOrderInfo.setOrderErrCode(String.valueOf(responseCode));
            }
            try {
                extraJson.putOpt("step", "UpdateTransaction");
                extraJson.putOpt("func", "onPurchasesUpdated");
                extraJson.putOpt("raw_code", responseCode);
                extraJson.putOpt("raw_msg", msg);
                extraJson.put("res_code", 400);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(mCheckOrderInfo, extraJson.toString());

            UniSdkUtils.d(TAG, "orderInfoList.remove(orderInfo)");
            // mCheckOrderInfo is never null here; if it is the placeholder built above, remove
            // finds nothing, but the file is still rewritten.
            if (mCheckOrderInfo != null) {
                orderInfoList.remove(mCheckOrderInfo);
                writeObjectOrderInfo();
            }

            checkOrderDone(mCheckOrderInfo);

            // The failure guide is requested after the order has been reported.
            showOrderFailGuide(responseCode, msg, mCheckOrderInfo);
        }
    }

    /**
     * Forwards the raw billing code and message, with the serialized order, to the order_assistant
     * channel through SdkMgr.ntExtendFunc; any exception is only logged.
     */
    private void showOrderFailGuide(int rawCode, String rawMsg, OrderInfo checkOrderInfo){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", "showOrderFailGuide");
            jsonObject.put("channel", "order_assistant");
            jsonObject.put("pay_channel", getChannel());
            jsonObject.put("rawCode", rawCode);
            jsonObject.put("rawMsg", rawMsg);
            jsonObject.put("orderInfo", OrderInfo.obj2Json(checkOrderInfo).toString());
            SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
        } catch (Exception e){
            UniSdkUtils.d(TAG, "showOrderFailGuide:"+e.getMessage());
        }
    }

    /**
     * Completes a purchase found by an inventory query. It copies fields from the stored order
     * whose id equals the payload, sets status 10, consumes or acknowledges a purchased item and
     * makes sure the order has an id before reporting it. With the UNISDK_JF_GAS3 feature, a
     * missing id is requested through a getGiftcardOrder extendFuncCall or from JfGas; without
     * that feature, one is generated locally.
     */
    private void subGiftcard(final OrderInfo orderInfo, Purchase purchase, JSONObject extraJson){
        UniSdkUtils.d(TAG, "subGiftcard...");

        for (OrderInfo info : orderInfoList) {
            if (info.getOrderId().equals(purchase.getDeveloperPayload())) {
                orderInfo.setUserData(info.getUserData());
                if (!TextUtils.isEmpty(info.getJfExtInfo())) {
                    orderInfo.setJfExtInfo(info.getJfExtInfo());
                }
                if(!TextUtils.isEmpty(info.getUid())) {
                    orderInfo.setUid(info.getUid());
                }
                if(!TextUtils.isEmpty(info.getAid())) {
                    orderInfo.setAid(info.getAid());
                }
                if(!TextUtils.isEmpty(info.getServerId())) {
                    orderInfo.setServerId(info.getServerId());
                }
                if(!TextUtils.isEmpty(info.getUserName())) {
                    orderInfo.setUserName(info.getUserName());
                }
                if(!TextUtils.isEmpty(info.getQrCodeParams())) {
                    orderInfo.setQrCodeParams(info.getQrCodeParams());
                    orderInfo.setIsWebPayment(true);
                }
                break;
            }
        }

        if (TextUtils.isEmpty(orderInfo.getUserData())) {
            UniSdkUtils.e(TAG, "orderInfo.getUserData() empty");
        } else {
            UniSdkUtils.d(TAG, "orderInfo.getUserData():" + orderInfo.getUserData());
        }

        // The payload becomes the order id; an empty payload leaves the id empty, which triggers
        // the id handling below.
        orderInfo.setOrderId(purchase.getDeveloperPayload());
        orderInfo.setOrderEtc(purchase.getOriginalJson());
        orderInfo.setSignature(purchase.getSignature());
        orderInfo.setOrderStatus(10);
        orderInfo.setOrderChannel(getChannel());

        // extraJson comes from the caller and holds whatever keys the caller set last.
        saveClientLog(orderInfo, extraJson.toString());

        // Consumption starts before the order is reported, whether or not an order id can be
        // obtained.
        int state = purchase.getPurchaseState();
        if (state == 1) {
            String type = getItemType(orderInfo);
            if ("inapp".equals(type)) {
                consumeAsync(purchase);
            } else if ("subs".equals(type) && !purchase.isAcknowledged()) {
                acknowledgePurchase(purchase);
            }
        }

        if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3")) {
            UniSdkUtils.d(TAG, "using gas3");

            if (TextUtils.isEmpty(orderInfo.getOrderId())) {
                // With ENABLE_GET_GIFTCATD_ORDER set to 1, the order goes out as a
                // getGiftcardOrder request through extendFuncCall and checkOrderDone is not called
                // here. The order is created directly only when that request cannot be built or
                // the property is not 1.
                if (1 == SdkMgr.getInst().getPropInt("ENABLE_GET_GIFTCATD_ORDER", 0)) {
                    JSONObject extendFuncJson = new JSONObject();
                    try {
                        extendFuncJson.putOpt("methodId", "getGiftcardOrder");
                        extendFuncJson.putOpt("orderInfo", OrderInfo.obj2Json(orderInfo));
                        extendFuncCall(extendFuncJson.toString());
                    } catch (JSONException e) {
                        UniSdkUtils.d(TAG, "extendFuncCall getGiftcardOrder exception");
                        e.printStackTrace();
                        giftcardGas3CreateOrder(orderInfo);
                    }
                } else {
                    giftcardGas3CreateOrder(orderInfo);
                }
            } else {
                checkOrderDone(orderInfo);
            }

        } else {
            UniSdkUtils.d(TAG, "using gas2");

            if (TextUtils.isEmpty(orderInfo.getOrderId())) {
                // No order id yet: build one from the Google Play order id or a random UUID
                UniSdkUtils.d(TAG, "gen unisdkOrderId");
                // For example, a Google Play order id "GPA.1" gives "giftcard_GPA.1"; without an
                // order id the result is "giftcard_" followed by a random UUID.
                String unisdkOrderId = "giftcard_" + UUID.randomUUID().toString();
                if (!TextUtils.isEmpty(purchase.getOrderId())) {
                    UniSdkUtils.d(TAG, "unisdkOrderId = google play order id");
                    unisdkOrderId = "giftcard_" + purchase.getOrderId();
                }
                orderInfo.setOrderId(unisdkOrderId);
            }

            checkOrderDone(orderInfo);
        }
    }

    /**
     * Handles owned purchases reported by Google Play. On a non-zero code it only logs res_code
     * 400. Otherwise it stores and persists new purchases, then maps every purchase in
     * purchaseList, including any stored in earlier runs and not yet consumed, to a registered
     * product id and passes it to subGiftcard. When the product registry is empty, the mapping and
     * subGiftcard wait for JfGas.queryProduct to finish.
     */
    @Override
    public void onQueryPurchasesAsyncFinished(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        UniSdkUtils.d(TAG, "Query inventory finished.");
        int responseCode = billingResult.getResponseCode();
        String msg = billingResult.getDebugMessage();
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "QueryInventoryFinishedListener");
            extraJson.putOpt("func", "onQueryPurchasesAsyncFinished");
            extraJson.putOpt("raw_code", responseCode);
            extraJson.putOpt("raw_msg", msg);
            extraJson.putOpt("channel", getChannel());
            extraJson.put("res_code", 100);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        saveClientLog(null, extraJson.toString());

        if (responseCode != 0) {
            try {
                extraJson.putOpt("step", "QueryInventoryFinishedListener");
                extraJson.putOpt("func", "onQueryPurchasesAsyncFinished");
                extraJson.putOpt("raw_code", responseCode);
                extraJson.putOpt("raw_msg", msg);
                extraJson.put("res_code", 400);
            } catch (JSONException e) {
                UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
            }
            saveClientLog(null, extraJson.toString());
            UniSdkUtils.d(TAG, "Failed to query inventory, resultCode:" + responseCode);
            return;
        }

        List<Purchase> list = toUniPurchase(purchases);
        UniSdkUtils.d(TAG, "Query inventory count:" + list.size());
        purchaseList.addAll(list);
        writeObject();
        try {
            extraJson.putOpt("step", "QueryInventoryFinishedListener");
            extraJson.putOpt("func", "onQueryPurchasesAsyncFinished");
            extraJson.putOpt("raw_code", responseCode);
            extraJson.putOpt("raw_msg", msg);
            extraJson.put("raw_size", list.size());
            extraJson.put("res_code", 200);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }

        saveClientLog(null, extraJson.toString());
        // raw_size is removed so that the later logs reusing extraJson do not carry it.
        if (extraJson.has("raw_size")) {
            extraJson.remove("raw_size");
        }
        // Iterates the whole stored list, not only the newly converted purchases.
        for (final Purchase mP : purchaseList) {
            UniSdkUtils.d(TAG, "checkOrderDone inventory:" + mP.toString());
            final OrderInfo orderInfo = new OrderInfo(mP.getSku());
            Hashtable<String, OrderInfo.ProductInfo> pList = OrderInfo.getProductList();
            if(null != pList && !pList.isEmpty()) {
                // Inline form of resetPid; the labelled break stops the search at the first
                // registered product whose id for this channel equals the sku.
                if (!OrderInfo.hasProduct(mP.getSku())) {
                    UniSdkUtils.d(TAG, "check reg product id");
                    // Locks the registry table while its key set is walked.
                    synchronized (pList) {
                        Set<String> it = pList.keySet();
                        tag:
                        for (String kgamePId : it) {
                            OrderInfo.ProductInfo productInfo = pList.get(kgamePId);
                            Map<String, String> sdkpids = null;
                            if (null != productInfo) {
                                sdkpids = productInfo.sdkPids;
                            }

                            if (null != sdkpids && !sdkpids.isEmpty()) {
                                UniSdkUtils.d(TAG, "sdkPids length:" + sdkpids.size());
                                Set<String> channelSet = sdkpids.keySet();
                                for (String channel : channelSet) {
                                    if (channel.equals(getChannel()) && mP.getSku().equals(sdkpids.get(channel))) {
                                        UniSdkUtils.d(TAG, "check reg product id:" + kgamePId);
                                        orderInfo.setProductId(kgamePId);
                                        break tag;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Product list not loaded yet: fetch it before matching the purchase
                UniSdkUtils.d(TAG, "pList is empty, call gas3.queryProduct...");
                // The product registry has not been loaded yet; the lookup and subGiftcard for
                // this purchase run inside the callback once the query finishes.
                JfGas jfgas = new JfGas((SdkBase)SdkMgr.getInst());
                jfgas.queryProduct(new JfGas.QueryProductCallback() {
                    @Override
                    public void callbackResult() {
                        UniSdkUtils.d(TAG, "check reg product id on callbackResult");
                        Hashtable<String, OrderInfo.ProductInfo> pList = OrderInfo.getProductList();
                        UniSdkUtils.d(TAG, "mP.getSku()="+mP.getSku()+", pList.size()="+(null == pList ? 0 : pList.size()));
                        // The registry is read again at callback time; if it is still empty, the
                        // purchase is passed on with the OrderInfo built from its sku left
                        // unchanged.
                        if (!OrderInfo.hasProduct(mP.getSku()) && null != pList && !pList.isEmpty()) {
                            Set<String> it = pList.keySet();
                            tag:
                            for (String kgamePId : it) {
                                Map<String, String> sdkpids = null;
                                OrderInfo.ProductInfo productInfo = pList.get(kgamePId);
                                if (null != productInfo) {
                                    sdkpids = productInfo.sdkPids;
                                }
                                UniSdkUtils.d(TAG, "regPid="+kgamePId+"sdkPids="+sdkpids);
                                if (null != sdkpids && !sdkpids.isEmpty()) {
                                    UniSdkUtils.d(TAG, "sdkPids length:" + sdkpids.size());
                                    Set<String> channelSet = sdkpids.keySet();
                                    for (String channel : channelSet) {
                                        if (channel.equals(getChannel()) && mP.getSku().equals(sdkpids.get(channel))) {
                                            UniSdkUtils.d(TAG, "check reg product id:" + kgamePId);
                                            orderInfo.setProductId(kgamePId);
                                            break tag;
                                        }
                                    }
                                }
                            }
                        }

                        subGiftcard(orderInfo, mP, extraJson);

                        try {
                            extraJson.putOpt("step", "QueryInventoryFinishedListener");
                            extraJson.putOpt("func", "QueryProductCallback.callbackResult");
                            extraJson.put("res_code", 500);
                        } catch (JSONException e) {
                            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                        }
                        saveClientLog(null, extraJson.toString());
                    }
                });
                // Skips the direct subGiftcard below, because the callback makes that call.
                continue;
            }

            subGiftcard(orderInfo, mP, extraJson);
        }

        try {
            extraJson.putOpt("step", "QueryInventoryFinishedListener");
            extraJson.putOpt("func", "QueryInventoryFinishedListener.onQueryInventoryFinished");
            extraJson.putOpt("raw_code", responseCode);
            extraJson.putOpt("raw_msg", msg);
            extraJson.put("res_code", 300);
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        // This final log can run before the queryProduct callbacks, which later log res_code 500
        // on the same extraJson.
        saveClientLog(null, extraJson.toString());
        UniSdkUtils.d(TAG, "Initial inventory query finished; checkOrderDone");
    }

    /**
     * Passes the purchase token and payload to BillingManager; used for subscriptions not yet
     * acknowledged.
     */
    private void acknowledgePurchase(Purchase mPurchase) {
        mBillingManager.acknowledgePurchase(mPurchase.getToken(), mPurchase.getDeveloperPayload());
    }

    /**
     * Passes the token and payload to BillingManager for in-app products; purchaseList keeps the
     * entry until consume removes it.
     */
    private void consumeAsync(Purchase mPurchase) {
        mBillingManager.consumeAsync(mPurchase.getToken(), mPurchase.getDeveloperPayload());
    }


    /**
     * Converts Google Play purchases, skipping those already stored in purchaseList.
     *
     * @param purchases purchases reported by Google Play
     * @return Purchase list
     */
    private List<Purchase> toUniPurchase(List<com.android.billingclient.api.Purchase> purchases) {
        // This local list shadows the field, so stored purchases are read through
        // this.purchaseList; a null or empty input yields an empty list.
        List<Purchase> purchaseList = new ArrayList<>();
        boolean has = false;
        if (null != purchases && !purchases.isEmpty()) {
            UniSdkUtils.d(TAG, "toUniPurchase, purchases > 0");
            for (com.android.billingclient.api.Purchase p2 : purchases) {
                has = false;
                tag:
                for (Purchase p1 : this.purchaseList) {
                    // A purchase counts as already stored when both its token and its original
                    // JSON equal a stored entry's, ignoring case.
                    if (p1.getToken().equalsIgnoreCase(p2.getPurchaseToken())
                            && p1.getOriginalJson().equalsIgnoreCase(p2.getOriginalJson())) {
                        has = true;
                        break tag;
                    }
                }
                if (!has) {
                    Purchase p = new Purchase();
                    String developerPayload;
                    if (null != p2.getAccountIdentifiers()) {
                        developerPayload = p2.getAccountIdentifiers().getObfuscatedProfileId();
                        p.setDeveloperPayload(developerPayload);
                        String accountId = p2.getAccountIdentifiers().getObfuscatedAccountId();
                        p.setAccountId(accountId);
                    }
                    p.setOrderId(p2.getOrderId());
                    p.setOriginalJson(p2.getOriginalJson());
                    p.setPackageName(p2.getPackageName());
                    p.setPurchaseState(p2.getPurchaseState());
                    p.setPurchaseTime(p2.getPurchaseTime());
                    p.setSignature(p2.getSignature());
                    List<String> products = p2.getProducts();
                    // The sku is set only for a single-product purchase; with several products it
                    // stays unset and the list is only logged.
                    if(products.size() == 1) {
                        p.setSku(products.get(0));
                    } else {
                        UniSdkUtils.d(TAG, "Google Play Billing get Products is Error: size: "+products.size()+" list: "+products);
                    }

                    p.setToken(p2.getPurchaseToken());
                    p.setAcknowledged(p2.isAcknowledged());
                    p.setAutoRenewing(p2.isAutoRenewing());
                    purchaseList.add(p);
                }
            }
        }
        return purchaseList;
    }

    /**
     * Replies to a request with respCode and respMsg from the given code, but only when the
     * request's channel equals this channel; unparsable JSON produces no reply.
     */
    private void extendFuncCallFormat(String jsonStr, GoogleplayCode code) {
        try {
            JSONObject funcJsonObj = new JSONObject(jsonStr);
            String channel = funcJsonObj.optString("channel");
            if (CHANNEL.equals(channel)) {
                funcJsonObj.put("respCode", code.getCode());
                funcJsonObj.put("respMsg", code.getMsg());
                extendFuncCall(funcJsonObj.toString());
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFuncCallFormat JSONException:" + e.getMessage());
        }
    }

    /**
     * Returns the first raw purchase whose token and original JSON match the converted one,
     * ignoring case, or null when none does.
     */
    private com.android.billingclient.api.Purchase getGooglePurchase4UniPurchase(Purchase p2, List<com.android.billingclient.api.Purchase> purchases) {
        for (com.android.billingclient.api.Purchase p : purchases) {
            if (p.getPurchaseToken().equalsIgnoreCase(p2.getToken()) && p.getOriginalJson().equalsIgnoreCase(p2.getOriginalJson())) {
                return p;
            }
        }
        return null;
    }

    /**
     * Reads the installed Play Store package, com.android.vending, using the long version code
     * from API 28 and the int versionCode before that. If the package is missing or another error
     * occurs, the fields keep their earlier values, which start as null and -1.
     */
    private void getGoogleStoreVersion(){
        try {
            PackageManager pm = myCtx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.android.vending", 0);
            googleStoreVersionName = pi.versionName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                googleStoreVersionCode = pi.getLongVersionCode();
            } else {
                googleStoreVersionCode = Long.valueOf(pi.versionCode);
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "can't getGoogleStoreVersion because of "+e.getMessage());
        }
    }

    /**
     * Queries billing program availability and answers through extendFuncCall with respCode
     * SUCCESS plus the raw code, message and billing program. If building that reply throws, error
     * fields are set on obj but no reply is sent; a null mBillingManager also leads to no reply.
     */
    private void canOpenEpLink(JSONObject obj){
        try {
            if (mBillingManager != null) {
                mBillingManager.canOpenEpLink(new BillingProgramAvailabilityListener() {
                    @Override
                    public void onBillingProgramAvailabilityResponse(BillingResult billingResult, BillingProgramAvailabilityDetails billingProgramAvailabilityDetails) {
                        try {
                            obj.put("respCode", GoogleplayCode.SUCCESS.getCode());
                            obj.put("respMsg", GoogleplayCode.SUCCESS.getMsg());
                            obj.put("errorCode", billingResult.getResponseCode());
                            obj.put("errorMsg", billingResult.getDebugMessage());
                            obj.put("billingProgram", billingProgramAvailabilityDetails.getBillingProgram());
                            extendFuncCall(obj.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                obj.put("errorCode", 1);
                                obj.put("errorMsg", e.getMessage());
                            } catch (Exception ex) {
                                UniSdkUtils.d(TAG, "extendFunc canOpenEpLink:" + ex.getMessage());
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                obj.put("respCode", GoogleplayCode.UNKNOWN_ERROR.getCode());
                obj.put("respMsg", GoogleplayCode.UNKNOWN_ERROR.getMsg());
                extendFuncCall(obj.toString());
            } catch (Exception ex) {
                UniSdkUtils.e(TAG, "extendFuncCall canOpenEpLink exception:" + ex.getMessage());
            }
        }
    }

    /**
     * Reads url, linkType and launchMode from the request, where optInt gives 0 for a missing
     * number, and answers with the transaction token and the raw result. Its error handling
     * follows canOpenEpLink.
     */
    private void openEpLink(JSONObject obj){
        try {
            if (mBillingManager != null) {
                String url = obj.optString("url");
                int linkType = obj.optInt("linkType");
                int launchMode = obj.optInt("launchMode");
                mBillingManager.openEpLink(url, linkType, launchMode, new BillingManager.OpenEpLinkCallback() {
                    @Override
                    public void onResponse(BillingResult billingResult, String transactionToken) {
                        try {
                            obj.put("respCode", GoogleplayCode.SUCCESS.getCode());
                            obj.put("respMsg", GoogleplayCode.SUCCESS.getMsg());
                            obj.put("transactionToken", transactionToken);
                            obj.put("errorCode", billingResult.getResponseCode());
                            obj.put("errorMsg", billingResult.getDebugMessage());
                            extendFuncCall(obj.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                obj.put("errorCode", 1);
                                obj.put("errorMsg", e.getMessage());
                            } catch (Exception ex) {
                                UniSdkUtils.d(TAG, "extendFunc openEpLink:" + ex.getMessage());
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                obj.put("respCode", GoogleplayCode.UNKNOWN_ERROR.getCode());
                obj.put("respMsg", GoogleplayCode.UNKNOWN_ERROR.getMsg());
                extendFuncCall(obj.toString());
            } catch (Exception ex) {
                UniSdkUtils.e(TAG, "extendFuncCall openEpLink exception:" + ex.getMessage());
            }
        }
    }

}
