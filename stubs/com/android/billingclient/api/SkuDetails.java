// Stand-in for Play Billing (a store service that cannot be had here), in the SkuDetails-era
// calls the app makes: it answers unpaid; only a test may add a purchase.
package com.android.billingclient.api;

/** A plan; the app reads it both by the SDK's names and by short ones. */
public class SkuDetails {
    private final String sku;
    private final String title;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String title, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.title = title;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    /** The sku. */
    public String e() {
        return sku;
    }

    /** The title. */
    public String b() {
        return title;
    }

    /** The price in millionths of the currency unit. */
    public long c() {
        return priceAmountMicros;
    }

    /** The ISO 4217 currency code. */
    public String d() {
        return priceCurrencyCode;
    }
}
