/*
 * Robolectric tests of GinRummyActivity and the LuaCallManager calls it serves: start-up,
 * permissions, held answers, shake, battery, device facts, push id, AppsFlyer data and analytics.
 * Each test starts from a fresh activity made by GameTestBase and checks the calls recorded as
 * reaching Lua.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

public class GinRummyActivityTest extends GameTestBase
{
    /**
     * The phone lies flat with gravity on z, and x is the extra push. x=30 gives a length of about
     * 3.2 g, while x=1 gives about 1.005 g.
     */
    private void shake(float x)
    {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, 0, SensorManager.GRAVITY_EARTH}).build());
        idleMain();
    }

    private void battery(int level, int scale)
    {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        idleMain();
    }

    @Test
    public void start()
    {
        assertSame(activity, GinRummyActivity.getContext());
        assertSame(activity, Cocos2dxHelper.getActivity());
        assertNotNull(GinRummyActivity.getFortumoPlugin());
        assertNotNull(GinRummyActivity.getGcmPlugin());
        assertNotNull(GinRummyActivity.getGooglePay());
        assertTrue(shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).hasListener(activity));
    }

    @Test
    public void permissionIsAskedAndTheAnswerReachesLua()
    {
        LuaCallManager.setPermissionCall(11);
        assertEquals(0, LuaCallManager.requirePermission(2));
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // A denial is sent by hand, because Robolectric shows no permission dialog.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        idleMain();
        assertEquals(Arrays.asList("call 11 0"), luaCalls());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(1, LuaCallManager.requirePermission(2));
        // After the grant, type 2 answers 1 and calls Lua at once. Type 99 answers -1 and makes no
        // call.
        assertEquals(-1, LuaCallManager.requirePermission(99));
        idleMain();
        assertEquals(Arrays.asList("call 11 0", "call 11 1"), luaCalls());
    }

    @Test
    public void answersWaitWhileTheActivityIsPaused()
    {
        LuaCallManager.setPermissionCall(12);
        controller.pause();
        // The answer is held while the activity is paused, and it reaches Lua only after resume.
        LuaCallManager.callPermissionResult(1);
        idleMain();
        assertTrue(luaCalls().isEmpty());
        controller.resume();
        idleMain();
        assertEquals(Arrays.asList("call 12 1"), luaCalls());
    }

    @Test
    public void shakeReachesLuaOnlyWhileOpen()
    {
        LuaCallManager.setShakeCall(21);
        LuaCallManager.closeShake();
        // While shake is closed nothing reaches Lua, but the activity still records the shake
        // time.
        shake(30);
        assertTrue(luaCalls().isEmpty());

        // The clock moves past the one-second interval, so the next strong shake counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LuaCallManager.openShake();
        shake(1);
        assertTrue(luaCalls().isEmpty());
        shake(30);
        // The second strong shake comes at the same time as the first, so it is inside the
        // interval and dropped.
        shake(30);
        assertEquals(Arrays.asList("call 21 1"), luaCalls());
        LuaCallManager.closeShake();
    }

    @Test
    public void batteryLevelReachesLuaAsPercent()
    {
        // With callback id -1 the level is stored but not sent to Lua: 30 of 200 is 15 percent.
        LuaCallManager.setBatteryCallbackId(-1);
        battery(30, 200);
        assertEquals(15, LuaCallManager.getBatteryLevel());
        assertTrue(luaCalls().isEmpty());

        LuaCallManager.setBatteryCallbackId(31);
        battery(80, 100);
        assertEquals(80, LuaCallManager.getBatteryLevel());
        assertEquals(Arrays.asList("call 31 80"), luaCalls());
    }

    @Test
    public void simulatorCheck()
    {
        // The default Robolectric device counts as a simulator.
        assertEquals(1, LuaCallManager.checkSimulator());

        BluetoothAdapter.getDefaultAdapter().setName("phone");
        ShadowBuild.setFingerprint("brand/device:15/release:user/release-keys");
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        // A named Bluetooth adapter, a release-keys fingerprint and a light sensor together give
        // 0. An emulator model name then gives 1 again.
        assertEquals(0, LuaCallManager.checkSimulator());
        ShadowBuild.setModel("Android SDK built for x86");
        assertEquals(1, LuaCallManager.checkSimulator());
    }

    @Test
    public void deviceIdentity()
    {
        // Without the phone-state permission the id is "unOpen", and the call asks Android for the
        // permission.
        assertEquals("unOpen", LuaCallManager.getDeviceId());
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", LuaCallManager.getDeviceId());
        assertTrue(LuaCallManager.getMacAddress().matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}"));
        ShadowBuild.setModel("Pixel 9");
        assertEquals("Pixel 9", LuaCallManager.getDeviceModel());
        assertNotNull(LuaCallManager.getDeviceBrand());
    }

    @Test
    public void versionFromTheManifest() throws Exception
    {
        assertEquals("1.0", LuaCallManager.getVersion());
        assertEquals("1", LuaCallManager.getVersionCode());
    }

    @Test
    public void pushIdFromTheOpeningIntent() throws Exception
    {
        // "0" means no push id. A new activity whose intent has gcm_pushId sets it, and cleaning
        // it resets it to "0".
        assertEquals("0", LuaCallManager.getGcmPushId());
        Robolectric.buildActivity(GinRummyActivity.class, new Intent().putExtra("gcm_pushId", "push-7")).setup();
        assertEquals("push-7", LuaCallManager.getGcmPushId());
        LuaCallManager.cleanGcmPushId();
        assertEquals("0", LuaCallManager.getGcmPushId());
    }

    @Test
    public void storageDirectory()
    {
        assertFalse(LuaCallManager.getStoreageDirectory().isEmpty());
    }

    @Test
    public void appsFlyerDataIsStoredAndReplayed()
    {
        LuaCallManager.initAppFlyer(1);
        // The AppsFlyer flag is stored in the preferences returned by getSharedPreferences.
        assertEquals(1, GinRummyActivity.getSharedPreferences().getInt("appsFlyer", 0));
        LuaCallManager.setAppFlyerData("Non-organic", "ads");
        // Data set before any callback id is held, not lost.
        assertTrue(luaCalls().isEmpty());

        LuaCallManager.setAppFlyerCall(41);
        idleMain();
        assertEquals(Arrays.asList("call 41 {\"af_status\":\"Non-organic\",\"media_source\":\"ads\"}"), luaCalls());
        LuaCallManager.setAppFlyerData("Organic", null);
        idleMain();
        // A null media source is left out of the JSON.
        assertEquals("call 41 {\"af_status\":\"Organic\"}", luaCalls().get(1));
    }

    @Test
    public void analyticsReportsAndSessionFollowTheActivity() throws InterruptedException
    {
        UmengPlugin.luaReportError("lua error");
        UmengPlugin.reportCountHandler("win", "level", "3");
        UmengPlugin.reportComputeHandler("play", "level", "3");
        // UMGameAgent keeps its session in this file: open while resumed, ended (on its own
        // thread) on pause
        SharedPreferences session = activity.getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
        assertEquals(0L, session.getLong("session_end_time", -1));
        controller.pause();
        // The test waits up to 100 × 50 ms, or 5 seconds, for the end time to be written on the
        // analytics thread.
        for (int i = 0; i < 100 && session.getLong("session_end_time", 0) == 0; i++)
        {
            Thread.sleep(50);
        }
        assertTrue(session.getLong("session_end_time", 0) > 0);
    }
}
