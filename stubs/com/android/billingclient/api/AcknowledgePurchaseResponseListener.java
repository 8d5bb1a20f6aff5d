// Stand-in for Play Billing (a store service that cannot be had here), in the SkuDetails-era
// calls the app makes: it answers unpaid; only a test may add a purchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
