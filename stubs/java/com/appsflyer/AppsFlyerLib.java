/*
 * Stand-in for the AppsFlyer SDK (an ad/analytics service that can't be had): keeps the app's settings and logged
 * events for the tests to read. A purchase can't be validated here: the validator is told so.
 */
package com.appsflyer;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    public String devKey = null;
    public boolean started = false;
    public boolean advertisingIdsDisabled = false;
    public String customerUserId = null;
    public String currencyCode = null;
    public String appInviteOneLink = null;
    public List<String> sharingFilter = new ArrayList<>();
    public Map<String, Object> consentData = null;
    /** Each logged event: its name and values */
    public final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    public AppsFlyerLib init(String key, Object conversionListener, Context context) {
        devKey = key;
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    public void setDisableAdvertisingIdentifiers(boolean disable) {
        advertisingIdsDisabled = disable;
    }

    public void setConsentData(Map<String, Object> consent) {
        consentData = consent;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setCurrencyCode(String code) {
        currencyCode = code;
    }

    /**
     * Events are only kept in the list here, never sent to AppsFlyer.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        events.add(new AbstractMap.SimpleEntry<>(eventName, values));
    }

    public void setSharingFilterForPartners(String... partners) {
        sharingFilter = Arrays.asList(partners);
    }

    public void setAppInviteOneLink(String templateId) {
        appInviteOneLink = templateId;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    /**
     * Every call reports failure at once to the registered listener, and nothing is logged; the
     * AppsFlyer SDK checks the purchase with its server and answers later.
     */
    public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                            String price, String currency, Map<String, String> additionalParameters) {
        if (validatorListener != null) {
            validatorListener.onValidateInAppFailure("the AppsFlyer validation service can't be reached");
        }
    }
}
