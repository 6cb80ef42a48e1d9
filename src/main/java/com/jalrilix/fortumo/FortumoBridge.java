/*
 * Connects Fortumo payments between Lua and Java. Lua stores a callback handle with
 * setPurchaseFortumoResult and starts a purchase with makePurchase, which hands the work to the
 * Fortumo plugin on a background thread. When the plugin reports an outcome,
 * callLuaPurchaseFortumoCallbackMethod passes the result string to that single stored Lua
 * function.
 */
package com.jalrilix.fortumo;

import android.util.Log;

import com.jalrilix.common.Cocos2dxActivityUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.GinRummyActivity;

public class FortumoBridge
{
    private static final String TAG = "FortumoBridge";
    /**
     * Lua function reference from the cocos2d-x bridge, where -1 means none is registered.
     */
    private static int purchaseCompleteCallbackMethodId = -1;

    /**
     * Releasing the old reference before storing the new one keeps each Lua function held at most
     * once, and passing -1 just clears the slot.
     */
    public static void setPurchaseFortumoResult(int cbkMethodId)
    {
        if (purchaseCompleteCallbackMethodId != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(purchaseCompleteCallbackMethodId);
            purchaseCompleteCallbackMethodId = -1;
        }

        if (cbkMethodId != -1)
        {
            purchaseCompleteCallbackMethodId = cbkMethodId;
        }
    }

    //Run on backgroud thread
    public static void makePurchase(final String sku, final String orderId)
    {
        Log.d(TAG, "makePurchase, sku=" + sku + ", orderId=" + orderId);
        if (GinRummyActivity.getFortumoPlugin() != null)
        {
            Cocos2dxActivityUtil.runOnBGThread(new Runnable()
            {
                @Override
                public void run()
                {
                    GinRummyActivity.getFortumoPlugin().makePurchase(sku, orderId);
                }
            });
        }
    }

    /**
     * While the handle is -1, results are only logged and dropped. The field is read when the
     * innermost runnable runs, so a handle replaced in between receives the result instead.
     */
    static void callLuaPurchaseFortumoCallbackMethod(final String result)
    {
        Log.d(TAG, "callLuaPurchaseFortumoCallbackMethod, result=" + result);
        if (purchaseCompleteCallbackMethodId != -1)
        {
            Cocos2dxActivityUtil.runOnResumed(new Runnable()
            {
                @Override
                public void run()
                {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(purchaseCompleteCallbackMethodId, result);
                        }
                    });
                }
            });
        }
    }
}
