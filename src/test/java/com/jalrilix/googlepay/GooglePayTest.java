/*
 * Robolectric tests of GooglePay through GooglePayBridge, from setup and product list to purchase,
 * receipt, consume and redelivery. Before each test, the billing client's static catalogue lists
 * only coins_100 and nothing is owned. BillingClient.pays decides whether a purchase is paid or
 * cancelled by the user. Callback ids 1 to 5 identify setup, products, purchase, delivery and
 * consume in the recorded Lua calls.
 */
package com.jalrilix.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;

import java.util.Arrays;

import org.cocos2dx.lua.GameTestBase;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class GooglePayTest extends GameTestBase
{
    @Before
    public void openStore() throws Exception
    {
        BillingClient.catalogue.clear();
        BillingClient.owned.clear();
        BillingClient.pays = false;
        BillingClient.catalogue.put("coins_100", new SkuDetails("{\"productId\":\"coins_100\",\"price\":\"$0.99\",\"title\":\"100 coins\"}"));
        GooglePayBridge.setSetupCompleteCallback(1);
        GooglePayBridge.setLoadProductCompleteCallback(2);
        GooglePayBridge.setPurchaseCompleteCallback(3);
        GooglePayBridge.setDelivery(4);
        GooglePayBridge.setConsumeCompleteCallback(5);
    }

    private static String receipt()
    {
        // The receipt must be the most recent Lua call, because the assertion fails on any other.
        String delivery = luaCalls().get(luaCalls().size() - 1);
        assertTrue(delivery.startsWith("call 4 "));
        return delivery.substring("call 4 ".length());
    }

    @Test
    public void setupProductsPurchaseDeliveryAndConsume() throws Exception
    {
        GooglePayBridge.playStoreInit();
        runPosted();
        GooglePayBridge.loadProductList("coins_100,gems_5");
        runPosted();
        // gems_5 is not in the catalogue, so the product list holds coins_100 alone.
        assertEquals(Arrays.asList("call 1 true", "call 2 [{\"sku\":\"coins_100\",\"price\":\"$0.99\",\"title\":\"100 coins\"}]"), luaCalls());

        BillingClient.pays = true;
        GooglePayBridge.makePurchase("coins_100", "order-1");
        runPosted();
        // Index 2 is the purchase result. The delivery right after it, at index 3, is what
        // receipt() reads.
        assertEquals("call 3 [\"success\"]", luaCalls().get(2));
        JSONObject purchaseData = new JSONObject(new JSONObject(receipt()).getString("purchaseData"));
        assertEquals("coins_100", purchaseData.getString("productId"));
        assertEquals("order-1", purchaseData.getString("obfuscatedAccountId"));

        GooglePayBridge.consumePurchase(receipt());
        runPosted();
        assertEquals("call 5 [\"success\"]", luaCalls().get(4));
        // A successful consume removes the purchase from the owned set.
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void unpaidOrUnknownPurchasesFail()
    {
        GooglePayBridge.makePurchase("coins_100", "order-2");
        GooglePayBridge.makePurchase("gems_5", "order-3");
        runPosted();
        // The answers arrive in request order. The unpaid coins_100 comes back as user-cancelled,
        // and the unknown gems_5 never reaches the store.
        assertEquals(Arrays.asList("call 3 [\"failed\",\"USER_CANCELED\"]", "call 3 [\"failed\",\"ITEM_UNAVAILABLE\"]"), luaCalls());
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void unreadableReceiptFailsToConsume()
    {
        GooglePayBridge.consumePurchase("not a receipt");
        runPosted();
        assertEquals(Arrays.asList("call 5 [\"failed\",\"BAD_RECEIPT\"]"), luaCalls());
    }

    @Test
    public void unconsumedPurchaseIsDeliveredAgainAtInit() throws Exception
    {
        BillingClient.pays = true;
        GooglePayBridge.makePurchase("coins_100", "order-4");
        runPosted();
        String receipt = receipt();

        GooglePayBridge.playStoreInit();
        runPosted();
        // Indexes 0 and 1 are the first purchase's result and receipt. A new setup then sends true
        // followed by the same receipt again.
        assertEquals(Arrays.asList("call 1 true", "call 4 " + receipt), luaCalls().subList(2, 4));
        // consumed once; a second consume of the same receipt finds nothing owned
        GooglePayBridge.consumePurchase(receipt);
        GooglePayBridge.consumePurchase(receipt);
        runPosted();
        // The second consume of the same token fails with code 8, the billing library's
        // ITEM_NOT_OWNED.
        assertEquals(new JSONArray().put("failed").put("CODE_8").toString(), luaCalls().get(5).substring("call 5 ".length()));
    }
}
