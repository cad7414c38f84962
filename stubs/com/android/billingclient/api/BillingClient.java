/*
 * newBuilder ignores its context, and build needs neither a listener nor enablePendingPurchases.
 * Play Billing's build throws when either is missing.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's client (a billing service, not rebuilt here). It connects,
 * returns details for the product ids asked for, and answers every purchase unpaid: the purchase
 * flow ends with USER_CANCELED and no purchase. It lists and consumes the purchases that it holds,
 * and it never adds one itself. Every answer comes on the main thread, as the real client's do.
 * Once its connection is ended, it refuses to connect again, as the real client does.
 */
public class BillingClient {
    public static class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final List<Purchase> heldPurchases = new ArrayList<Purchase>();
    private boolean ready;
    private boolean ended;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private BillingResult notReady() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing client is not connected");
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = !ended;
                listener.onBillingSetupFinished(ended ? result(BillingResponseCode.DEVELOPER_ERROR,
                        "An ended client can't connect again") : result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
        ended = true;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> details = new ArrayList<ProductDetails>();
        // A details entry is made for every id asked for, including unknown ones, whereas Play
        // Billing leaves out products it does not know.
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
                } else {
                    listener.onProductDetailsResponse(notReady(), new ArrayList<ProductDetails>());
                }
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return notReady();
        }
        for (BillingFlowParams.ProductDetailsParams product : params.productDetailsParamsList) {
            Log.i("BillingClient", "purchase flow for " + product.productDetails.getProductId());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Not paid"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<Purchase>(heldPurchases));
                } else {
                    listener.onQueryPurchasesResponse(notReady(), new ArrayList<Purchase>());
                }
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BillingResult consumed = result(BillingResponseCode.ITEM_NOT_OWNED, "Not owned");
                // In this stub a matching held purchase is removed even while the client is not
                // ready, although the answer is SERVICE_DISCONNECTED. Play Billing consumes
                // nothing when disconnected.
                for (Purchase purchase : heldPurchases) {
                    if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                        heldPurchases.remove(purchase);
                        consumed = result(BillingResponseCode.OK, "");
                        break;
                    }
                }
                listener.onConsumeResponse(ready ? consumed : notReady(), params.purchaseToken);
            }
        });
    }
}
