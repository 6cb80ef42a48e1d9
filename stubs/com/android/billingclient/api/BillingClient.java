/*
 * Stand-in for Google Play's billing service, in the shape of the Play Billing Library, which no
 * registry here serves: only the members that GooglePay calls. The store is in memory: products
 * exist only where a test puts them in catalogue, and a purchase stays in owned until it is
 * consumed. It answers unpaid (the flow ends as cancelled) unless a test sets pays.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient
{
    public static final Map<String, SkuDetails> catalogue = new ConcurrentHashMap<String, SkuDetails>();
    public static final Map<String, Purchase> owned = new ConcurrentHashMap<String, Purchase>();
    public static volatile boolean pays = false;

    public @interface BillingResponseCode
    {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType
    {
        String INAPP = "inapp";
    }

    public static class Builder
    {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases()
        {
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(listener);
        }
    }

    private static final BillingResult RESULT_OK = new BillingResult(BillingResponseCode.OK, "");
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener)
    {
        // Answers OK at once on the calling thread, where the library binds to the Play Store
        // service and reports setup later.
        stateListener.onBillingSetupFinished(RESULT_OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType)
    {
        // The type is ignored: every owned purchase comes back, unlike the library, which returns
        // only that type.
        return new Purchase.PurchasesResult(new ArrayList<Purchase>(owned.values()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener)
    {
        List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (String sku : params.getSkusList())
        {
            if (catalogue.containsKey(sku))
            {
                found.add(catalogue.get(sku));
            }
        }
        responseListener.onSkuDetailsResponse(RESULT_OK, found);
    }

    /**
     * The listener is called before this returns, with no purchase screen, unlike the library,
     * which reports after the user finishes.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        if (!pays)
        {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
            return RESULT_OK;
        }
        try
        {
            JSONObject data = new JSONObject();
            data.put("orderId", "GPA." + UUID.randomUUID());
            data.put("productId", params.skuDetails.getSku());
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", 0);
            data.put("purchaseToken", UUID.randomUUID().toString());
            data.put("obfuscatedAccountId", params.obfuscatedAccountId);
            String json = data.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"));
            // The signature is a SHA-256 hash of the JSON, not one made with the app's Play key,
            // so checks against that key fail.
            Purchase purchase = new Purchase(json, Base64.encodeToString(digest, Base64.NO_WRAP));
            owned.put(purchase.getPurchaseToken(), purchase);
            listener.onPurchasesUpdated(RESULT_OK, Collections.singletonList(purchase));
            return RESULT_OK;
        }
        catch (Exception e)
        {
            return new BillingResult(BillingResponseCode.ERROR, e.toString());
        }
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener)
    {
        String token = params.getPurchaseToken();
        int code = owned.remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        responseListener.onConsumeResponse(new BillingResult(code, ""), token);
    }
}
