// Stand-in for Play Billing (a store service that cannot be had here), in the SkuDetails-era
// calls the app makes: it answers unpaid; only a test may add a purchase.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** 0 is OK, 1 is USER_CANCELED. */
    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
