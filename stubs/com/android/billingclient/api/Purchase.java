/* Stand-in for the Play Billing Library (not served here): see BillingClient. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase
{
    public @interface PurchaseState
    {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult
    {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases)
        {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList()
        {
            return purchases;
        }
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
    {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson()
    {
        return originalJson;
    }

    public String getSignature()
    {
        return signature;
    }

    public String getPurchaseToken()
    {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState()
    {
        // In this stub only a missing or 0 purchaseState counts as PURCHASED and any other value
        // as PENDING, whereas the library reads 4 as pending.
        return json.optInt("purchaseState") == 0 ? PurchaseState.PURCHASED : PurchaseState.PENDING;
    }
}
