package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing (a billing service, not rebuilt here).
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
