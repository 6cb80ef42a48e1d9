/*
 * Runs Google Play in-app purchases for Lua and answers through GooglePayBridge as JSON strings.
 * playStoreInit connects the billing client and must finish before the other calls reach the
 * store. makePurchase looks up the SKU and opens the store's purchase screen. The store answers in
 * onPurchasesUpdated, which sends Lua a result and then, for each paid purchase, a receipt. Lua
 * hands that receipt back to consumePurchase to consume it. A paid purchase that is never consumed
 * is sent as a receipt again on the next playStoreInit.
 */
package com.jalrilix.googlepay;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.cocos2dx.lua.GinRummyActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Google Play in-app purchases. Answers go to Lua through GooglePayBridge: a purchase's outcome
 * as a JSONArray, "success" or "failed" with a reason; a paid purchase's receipt
 * ({purchaseData, signature}) to delivery, until Lua consumes it with that receipt.
 */
public class GooglePay implements PurchasesUpdatedListener
{
    private static final String TAG = "GooglePay";

    private final BillingClient billingClient;

    public GooglePay()
    {
        // The activity from GinRummyActivity.getContext() must already exist, so GinRummyActivity
        // sets its instance before it builds this object. The listener is this object, so every
        // purchase result arrives in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(GinRummyActivity.getContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public void playStoreInit()
    {
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                Log.d(TAG, "onBillingSetupFinished, code=" + billingResult.getResponseCode());
                // Lua gets true only for an OK setup code, and any other code counts as no store.
                boolean isSupported = billingResult.getResponseCode() == BillingResponseCode.OK;
                GooglePayBridge.callLuaSetupCompleteCallbackMethod(isSupported);
                if (isSupported)
                {
                    // Paid before, not yet consumed (a crash before delivery): deliver again.
                    List<Purchase> purchases = billingClient.queryPurchases(SkuType.INAPP).getPurchasesList();
                    // Each purchase the store still lists as owned goes through deliver, which
                    // sends a receipt only for the PURCHASED state.
                    if (purchases != null)
                    {
                        for (Purchase purchase : purchases)
                        {
                            deliver(purchase);
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    public void loadProductList(String[] skus)
    {
        querySkuDetails(skus, new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
            {
                // If a put fails, the products built so far are still sent. Lua always gets a JSON
                // array, for example [{"sku":"coins_100","price":"$0.99","title":"100 coins"}]. A
                // SKU the store does not know is left out.
                JSONArray products = new JSONArray();
                try
                {
                    // The list is null where the store could not answer: Lua gets no products.
                    for (SkuDetails details : skuDetailsList != null ? skuDetailsList : new ArrayList<SkuDetails>())
                    {
                        JSONObject product = new JSONObject();
                        product.put("sku", details.getSku());
                        product.put("price", details.getPrice());
                        product.put("title", details.getTitle());
                        products.put(product);
                    }
                }
                catch (JSONException e)
                {
                    Log.e(TAG, e.getMessage(), e);
                }
                GooglePayBridge.callLuaLoadProductCompleteCallbackMethod(products.toString());
            }
        });
    }

    public void makePurchase(final String sku, final String orderId)
    {
        querySkuDetails(new String[]{sku}, new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
            {
                // An unknown SKU gives an empty list, and Lua gets ["failed","ITEM_UNAVAILABLE"]
                // without the store screen opening.
                if (skuDetailsList == null || skuDetailsList.isEmpty())
                {
                    callPurchaseFailed("ITEM_UNAVAILABLE");
                    return;
                }
                final BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0))
                        .setObfuscatedAccountId(orderId)
                        .build();
                // The purchase flow is started from the UI thread.
                GinRummyActivity.getContext().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        BillingResult result = billingClient.launchBillingFlow(GinRummyActivity.getContext(), params);
                        // An OK launch sends nothing here, because its outcome arrives later in
                        // onPurchasesUpdated.
                        if (result.getResponseCode() != BillingResponseCode.OK)
                        {
                            callPurchaseFailed(result.getDebugMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        Log.d(TAG, "onPurchasesUpdated, code=" + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                // Each purchase gets its own "success" before its receipt. Lua therefore sees the
                // result, then the delivery.
                GooglePayBridge.callLuaPurchaseCompleteCallbackMethod(new JSONArray().put("success").toString());
                deliver(purchase);
            }
        }
        else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED)
        {
            callPurchaseFailed("USER_CANCELED");
        }
        else
        {
            callPurchaseFailed(billingResult.getDebugMessage());
        }
    }

    public void consumePurchase(String receiptData)
    {
        String purchaseToken;
        try
        {
            // The receipt is the JSON object made by deliver. Its purchaseData is itself a JSON
            // string holding purchaseToken, so it is parsed twice.
            JSONObject receipt = new JSONObject(receiptData);
            purchaseToken = new JSONObject(receipt.getString("purchaseData")).getString("purchaseToken");
        }
        catch (JSONException e)
        {
            Log.e(TAG, "consumePurchase, bad receipt: " + receiptData, e);
            // Lua learns of a receipt that cannot be read at once, and nothing is sent to the
            // store.
            GooglePayBridge.callLuaConsumeCompleteCallbackMethod(new JSONArray().put("failed").put("BAD_RECEIPT").toString());
            return;
        }
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ConsumeResponseListener()
        {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token)
            {
                JSONArray result = new JSONArray();
                if (billingResult.getResponseCode() == BillingResponseCode.OK)
                {
                    result.put("success");
                }
                else
                {
                    result.put("failed");
                    // Any non-OK code is passed on as a number, for example CODE_8 when the item
                    // is no longer owned.
                    result.put("CODE_" + billingResult.getResponseCode());
                }
                GooglePayBridge.callLuaConsumeCompleteCallbackMethod(result.toString());
            }
        });
    }

    private void querySkuDetails(String[] skus, SkuDetailsResponseListener listener)
    {
        // Only one-time in-app products are queried, never subscriptions.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(skus))
                .setType(SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * Builds {purchaseData, signature} from the purchase's original JSON and signature. If a put
     * fails, the object sent may be partly empty.
     */
    private void deliver(Purchase purchase)
    {
        // Pending or unknown states send no receipt, so Lua consumes only purchases that are paid.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
        {
            return;
        }
        JSONObject receipt = new JSONObject();
        try
        {
            receipt.put("purchaseData", purchase.getOriginalJson());
            receipt.put("signature", purchase.getSignature());
        }
        catch (JSONException e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        GooglePayBridge.callLuaDeliveryMethod(receipt.toString());
    }

    private void callPurchaseFailed(String reason)
    {
        // Every failure reaches Lua in the same purchase callback, as ["failed", reason].
        GooglePayBridge.callLuaPurchaseCompleteCallbackMethod(new JSONArray().put("failed").put(reason).toString());
    }
}
