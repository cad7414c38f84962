package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing (a billing service, not rebuilt here): a response code and its
 * message.
 */
public class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            result.debugMessage = debugMessage;
            return this;
        }

        /**
         * Unlike the library, build returns one shared object, so later setters alter results
         * already built.
         */
        public BillingResult build() {
            return result;
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
