/* Stand-in for Google Play Billing's billing program availability. */
package com.android.billingclient.api;

public class BillingProgramAvailabilityDetails {
    private final int billingProgram;

    BillingProgramAvailabilityDetails(int billingProgram) {
        this.billingProgram = billingProgram;
    }

    public int getBillingProgram() { return billingProgram; }
}
