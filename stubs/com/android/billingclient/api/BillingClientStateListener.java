package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (a billing service, not rebuilt here).
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
