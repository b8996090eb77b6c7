/* Stand-in for the AppsFlyer SDK's purchase validator listener (AppsFlyer is an ad/analytics service). */
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
