/*
 * Robolectric tests of push registration. GcmBridge starts RegistrationIntentService only when the
 * Google Play services package is installed. The test runs the service's work directly and reads
 * the JSON answer Lua gets under callback id 7.
 */
package org.cocos2dx.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.jalrilix.gcm.GcmBridge;

import java.util.List;

import org.cocos2dx.lua.GameTestBase;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RegistrationIntentServiceTest extends GameTestBase
{
    @Before
    public void setCallback()
    {
        GcmBridge.setGcmTokenCallback(7);
    }

    private String register()
    {
        // The start request is posted to the background thread. runPosted must run before the
        // service appears as started.
        GcmBridge.startRegisterService();
        runPosted();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called directly on the test thread instead of on the IntentService
        // worker.
        Robolectric.buildService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        idleMain();
        List<String> calls = luaCalls();
        // Only the part after "call 7 " is returned, which is a JSON object with success and
        // token.
        return calls.get(calls.size() - 1).substring("call 7 ".length());
    }

    @Test
    public void tokenReachesLuaAndStaysForTheInstall() throws Exception
    {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing this package is what lets GcmBridge start the service.
        shadowOf(activity.getPackageManager()).installPackage(playServices);

        JSONObject answer = new JSONObject(register());
        assertTrue(answer.getBoolean("success"));
        assertTrue(answer.getString("token").endsWith(":GCM_SENDER_ID:GCM"));
        // A second registration returns the same token, because the token belongs to the install.
        assertEquals(answer.getString("token"), new JSONObject(register()).getString("token"));
    }

    @Test
    public void noServiceWithoutPlayServices()
    {
        GcmBridge.startRegisterService();
        runPosted();
        // Without Play services no service starts, and Lua is never called.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        assertTrue(luaCalls().isEmpty());
    }
}
