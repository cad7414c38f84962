package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): pending purchases are
 * allowed for one-time products.
 */
public class PendingPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
