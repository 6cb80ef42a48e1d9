/*
 * Relays GCM registration between Lua and Java. startRegisterService asks the GCM plugin to start
 * registration on a background thread. callGcmTokenResult later hands the outcome, as a JSON
 * string, to the Lua function stored with setGcmTokenCallback.
 */
package com.jalrilix.gcm;

import android.util.Log;

import com.jalrilix.common.Cocos2dxActivityUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.GinRummyActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmBridge
{
    private static final String TAG = "GcmBridge";
    private static int gcmTokenCallbackId = -1;

    /**
     * Any previously held Lua function is released first, and the new id is stored as given, so -1
     * clears the slot.
     */
    public static void setGcmTokenCallback(int luaFuncId)
    {
        if (gcmTokenCallbackId != -1)
        {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(gcmTokenCallbackId);
            gcmTokenCallbackId = -1;
        }

        gcmTokenCallbackId = luaFuncId;
    }

    public static void startRegisterService()
    {
        Log.d(TAG, "startRegisterService");
        Cocos2dxActivityUtil.runOnBGThread(new Runnable()
        {
            @Override
            public void run()
            {
                GinRummyActivity.getGcmPlugin().startRegisterService();
            }
        });
    }

    /**
     * The JSON is built only inside the innermost runnable, for example
     * {"success":true,"token":"abc"}. Android's JSONObject removes a key whose value is null, so a
     * failure with a null token yields {"success":false}.
     */
    public static void callGcmTokenResult(final boolean success, final String token)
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
                        JSONObject obj = new JSONObject();
                        try
                        {
                            obj.put("success", success);
                            obj.put("token", token);
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(gcmTokenCallbackId, obj.toString());
                        }
                        catch (JSONException e)
                        {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });
            }
        });
    }

}
