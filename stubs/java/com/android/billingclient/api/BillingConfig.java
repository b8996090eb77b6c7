/* Stand-in for Google Play Billing's config: the country of the device's locale. */
package com.android.billingclient.api;

public class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() { return countryCode; }
}
