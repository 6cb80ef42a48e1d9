/*
 * Connects Lua to the Google Play billing helper held by GinRummyActivity. Lua registers up to
 * five callback handles (setup, product load, purchase, delivery, consume) and then calls the
 * entry points. Each entry point does nothing if the helper is null; otherwise it runs the helper
 * on a background thread. The package-private callLua methods carry results back: each checks its
 * own handle and, if one is set, calls that Lua function with a string from inside runOnResumed
 * and then runOnGLThread. The handles are static, so one Lua function of each kind serves every
 * call.
 */
package com.jalrilix.googlepay;

import android.util.Log;

import com.jalrilix.common.Cocos2dxActivityUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.GinRummyActivity;

public class GooglePayBridge
{
    private static final String TAG = "GooglePayBridge";

    /**
     * Each handle is a cocos2d-x Lua function reference, where -1 means none is registered. A
     * result whose handle is -1 is only logged and dropped.
     */
    private static int setupCompleteCallbackMethodId = -1;
    private static int loadProductCompleteCallbackMethodId = -1;
    private static int purchaseCompleteCallbackMethodId = -1;
    private static int deliveryMethodId = -1;
    private static int consumeCompleteCallbackMethodId = -1;

    /**
     * All five setters follow this pattern: the old reference is released first so it isn't left
     * held, and passing -1 leaves the slot empty.
     */
    public static void setSetupCompleteCallback(int cbkMethodId)
    {
        if (setupCompleteCallbackMethodId != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(setupCompleteCallbackMethodId);
            setupCompleteCallbackMethodId = -1;
        }

        if (cbkMethodId != -1)
        {
            setupCompleteCallbackMethodId = cbkMethodId;
        }
    }

    public static void setLoadProductCompleteCallback(int cbkMethodId)
    {
        if (loadProductCompleteCallbackMethodId != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(loadProductCompleteCallbackMethodId);
            loadProductCompleteCallbackMethodId = -1;
        }

        if (cbkMethodId != -1)
        {
            loadProductCompleteCallbackMethodId = cbkMethodId;
        }
    }

    public static void setPurchaseCompleteCallback(int cbkMethodId)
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

    /**
     * Delivery results reach Lua through callLuaDeliveryMethod, on a handle kept separate from
     * purchase completion.
     */
    public static void setDelivery(int cbkMethodId)
    {
        if (deliveryMethodId != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(deliveryMethodId);
            deliveryMethodId = -1;
        }

        if (cbkMethodId != -1)
        {
            deliveryMethodId = cbkMethodId;
        }
    }

    public static void setConsumeCompleteCallback(int cbkMethodId)
    {
        if (consumeCompleteCallbackMethodId != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(consumeCompleteCallbackMethodId);
            consumeCompleteCallbackMethodId = -1;
        }

        if (cbkMethodId != -1)
        {
            consumeCompleteCallbackMethodId = cbkMethodId;
        }
    }

    /**
     * The 50 passed to runOnBGThreadDelay postpones initialisation rather than running it at once.
     * makePurchase uses the same delay, while product loading and consumption use the undelayed
     * runOnBGThread.
     */
    public static void playStoreInit()
    {
        Log.d(TAG, "playStoreInit");
        if (GinRummyActivity.getGooglePay() != null)
        {
            Cocos2dxActivityUtil.runOnBGThreadDelay(new Runnable()
            {
                @Override
                public void run()
                {
                    GinRummyActivity.getGooglePay().playStoreInit();
                }
            }, 50);
        }
    }

    public static void loadProductList(final String productList)
    {
        Log.d(TAG, "loadProductList, productList:" + productList);
        if (GinRummyActivity.getGooglePay() != null)
        {
            // The split happens on the caller's thread before the handoff. "a,b,c" gives three
            // skus, "a,b," gives two because String.split drops trailing empty strings, and ""
            // gives a single empty sku.
            final String[] skus = productList.split(",");
            Cocos2dxActivityUtil.runOnBGThread(new Runnable()
            {
                @Override
                public void run()
                {
                    GinRummyActivity.getGooglePay().loadProductList(skus);
                }
            });
        }
    }

    public static void makePurchase(final String sku, final String orderId)
    {

        Log.d(TAG, "makePurchase, sku:" + sku + " , orderId:" + orderId);
        if (GinRummyActivity.getGooglePay() != null)
        {
            Cocos2dxActivityUtil.runOnBGThreadDelay(new Runnable()
            {
                @Override
                public void run()
                {
                    GinRummyActivity.getGooglePay().makePurchase(sku, orderId);
                }
            }, 50);
        }
    }

    /**
     * The receipt string is passed to the helper unchanged, and unlike the other entry points this
     * one writes no log line.
     */
    public static void consumePurchase(final String receiptData)
    {
        if (GinRummyActivity.getGooglePay() != null)
        {
            Cocos2dxActivityUtil.runOnBGThread(new Runnable()
            {
                @Override
                public void run()
                {
                    GinRummyActivity.getGooglePay().consumePurchase(receiptData);
                }
            });
        }
    }

    /**
     * Lua receives the text "true" or "false" from String.valueOf rather than a boolean.
     */
    static void callLuaSetupCompleteCallbackMethod(final boolean isSupported)
    {
        Log.d(TAG, "callLuaSetupCompleteCallbackMethod, isSupported=" + isSupported);
        if (setupCompleteCallbackMethodId != -1)
        {
            Cocos2dxActivityUtil.runOnResumed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The handle field is read when this runnable runs, not at the check above, so
                    // a function registered in between receives the result.
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(setupCompleteCallbackMethodId, String.valueOf(isSupported));
                        }
                    });
                }
            });
        }
    }

    /**
     * The products string is forwarded exactly as the caller built it, and its format is set by
     * that caller.
     */
    static void callLuaLoadProductCompleteCallbackMethod(final String products)
    {
        Log.d(TAG, "callLuaLoadProductCompleteCallbackMethod, products=" + products);
        if (loadProductCompleteCallbackMethodId != -1)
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
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loadProductCompleteCallbackMethodId, products);
                        }
                    });
                }

            });
        }

    }

    /**
     * The purchase result is forwarded unchanged. The delivery and consume relays below repeat
     * this same shape, each with its own handle.
     */
    static void callLuaPurchaseCompleteCallbackMethod(final String result)
    {
        Log.d(TAG, "callLuaPurchaseCompleteCallbackMethod, result=" + result);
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

    static void callLuaDeliveryMethod(final String result)
    {
        Log.d(TAG, "callLuaDeliveryMethod, result=" + result);
        if (deliveryMethodId != -1)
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
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(deliveryMethodId, result);
                        }
                    });
                }

            });
        }

    }

    /**
     * Last of the five relays: like the others, if no consume handle is registered, the consume
     * result never reaches Lua.
     */
    static void callLuaConsumeCompleteCallbackMethod(final String consumeResult)
    {
        Log.d(TAG, "callLuaConsumeCompleteCallbackMethod, result=" + consumeResult);
        if (consumeCompleteCallbackMethodId != -1)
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
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(consumeCompleteCallbackMethodId, consumeResult);
                        }
                    });
                }
            });
        }
    }
}
