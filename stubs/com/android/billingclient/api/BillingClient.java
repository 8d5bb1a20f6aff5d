// Stand-in for Play Billing (a store service that cannot be had here), in the SkuDetails-era
// calls the app makes: it answers unpaid; only a test may add a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Connects at once and knows the plans pro_month and pro_yearly. There are no purchases, and a
 * launched flow ends as if the user cancelled it. Answers come later on the main thread.
 */
public class BillingClient {
    /** Purchases a test added, per application, so that each test starts unpaid. */
    private static final Map<Context, List<Purchase>> testPurchases = new WeakHashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** For tests only: the app's store then holds a new, unacknowledged purchase of sku. */
    public static synchronized Purchase addTestPurchase(Context context, String sku) {
        Purchase purchase = new Purchase(sku, "test-token-" + sku);
        purchasesOf(context.getApplicationContext()).add(purchase);
        return purchase;
    }

    private static synchronized List<Purchase> purchasesOf(Context app) {
        List<Purchase> purchases = testPurchases.get(app);
        if (purchases == null) {
            purchases = new ArrayList<>();
            testPurchases.put(app, purchases);
        }
        return purchases;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(0, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (sku.equals("pro_month")) {
                found.add(new SkuDetails(sku, "Premium monthly", 4990000L, "USD"));
            } else if (sku.equals("pro_yearly")) {
                found.add(new SkuDetails(sku, "Premium yearly", 29990000L, "USD"));
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(0, ""), found);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(purchasesOf(context)));
    }

    /** The flow opens and the user backs out of it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(new BillingResult(1, "User canceled"), null);
                }
            }
        });
        return new BillingResult(0, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        int code = 8; // ITEM_NOT_OWNED
        for (Purchase purchase : purchasesOf(context)) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = 0;
            }
        }
        final BillingResult result = new BillingResult(code, "");
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
