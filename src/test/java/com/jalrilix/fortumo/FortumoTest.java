/*
 * Robolectric tests of the Fortumo payment path. Lua asks for a purchase, and the payment activity
 * the plugin starts is built with that intent. Its result is fed back to the game activity, and
 * the answer is read from the Lua calls. PaymentActivity.billingStatus decides what the payment
 * screen returns, and each test sets it before purchase().
 */
package com.jalrilix.fortumo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import mp.PaymentActivity;
import mp.PaymentResponse;

import org.cocos2dx.lua.GameTestBase;
import org.cocos2dx.lua.GinRummyActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class FortumoTest extends GameTestBase
{
    @Before
    public void setCallback()
    {
        // Status 0 is the default for every test, and Lua callback id 6 takes the purchase answer.
        PaymentActivity.billingStatus = 0;
        FortumoBridge.setPurchaseFortumoResult(6);
    }

    /** Lua asks for a purchase; the payment screen runs; its result goes back to the activity. */
    private void purchase()
    {
        FortumoBridge.makePurchase("coins_100", "order-1");
        // makePurchase is posted to the background thread, so nothing starts until that thread
        // runs.
        runPosted();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The order id travels in the payment intent as productName.
        assertEquals("order-1", started.intent.getStringExtra("productName"));
        Activity screen = Robolectric.buildActivity(PaymentActivity.class, started.intent).create().get();
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The Lua answer is posted to the main looper and lands only after this idle.
        idleMain();
    }

    @Test
    public void billedPurchaseReachesLua()
    {
        PaymentActivity.billingStatus = 2;
        purchase();
        assertEquals(Arrays.asList("call 6 [\"suceess\"]"), luaCalls());
    }

    @Test
    public void unpaidByDefaultAndPendingGivesNoAnswer()
    {
        purchase();
        // Status 0 is reported as failed with MESSAGE_STATUS_NOT_SENT.
        assertEquals(Arrays.asList("call 6 [\"failed\",\"MESSAGE_STATUS_NOT_SENT\"]"), luaCalls());
        PaymentActivity.billingStatus = 1;
        purchase();
        // Status 1 adds no call, so the count stays at the one answer from before.
        assertEquals(1, luaCalls().size());
    }

    @Test
    public void noDataOrCancelFails()
    {
        FortumoPlugin plugin = GinRummyActivity.getFortumoPlugin();
        plugin.onActivityResult(996357666, Activity.RESULT_OK, null);
        // A null intent and a cancelled result are both reported as MESSAGE_STATUS_UNKNOWN, even
        // when the cancelled intent carries status 2.
        plugin.onActivityResult(996357666, Activity.RESULT_CANCELED, new Intent().putExtra(PaymentResponse.EXTRA_BILLING_STATUS, 2));
        idleMain();
        String failed = "call 6 [\"failed\",\"MESSAGE_STATUS_UNKNOWN\"]";
        assertEquals(Arrays.asList(failed, failed), luaCalls());
    }
}
