package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): a product's id.
 */
public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
