/* Stand-in for the Play Billing Library (not served here): see BillingClient. */
package com.android.billingclient.api;

public class BillingFlowParams
{
    SkuDetails skuDetails;
    String obfuscatedAccountId;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static class Builder
    {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails)
        {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId)
        {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /**
         * Hands back the builder's own object, where the library builds a new one.
         */
        public BillingFlowParams build()
        {
            return params;
        }
    }
}
