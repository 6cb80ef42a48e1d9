/*
 * The game's only activity. It creates the payment, push and analytics plugins and keeps them in
 * static fields that other Java code reads through getters. It forwards resume and pause to
 * Cocos2dxActivityUtil, so answers held for Lua run again once the activity is back in front. It
 * also turns battery broadcasts, accelerometer readings and permission answers into calls to
 * LuaCallManager.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.jalrilix.common.Cocos2dxActivityUtil;
import com.jalrilix.fortumo.FortumoPlugin;
import com.jalrilix.gcm.GcmPlugin;
import com.jalrilix.googlepay.GooglePay;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GinRummyActivity extends Cocos2dxActivity implements SensorEventListener
{
    private static final String TAG = "GinRummyActivity";
    /**
     * Lua's permission type, which is also used as the request code passed to Android.
     */
    private static final int PERMISSION_PHONE_STATE = 2;
    // 摇一摇: a push of more than twice gravity, at most once a second
    private static final float SHAKE_GRAVITY = 2.0f;
    /**
     * Milliseconds that must pass between two reported shakes.
     */
    private static final long SHAKE_INTERVAL = 1000;

    /**
     * The last battery level as a percent, kept static so it can be read without the activity.
     */
    public static int bLevel = 0;

    private static GinRummyActivity instance = null;
    private static FortumoPlugin fortumoPlugin = null;
    private static GcmPlugin gcmPlugin = null;
    private static GooglePay googlePay = null;

    private UmengPlugin umengPlugin = null;
    private SensorManager sensorManager = null;
    /**
     * The time of the last accepted shake, on the elapsedRealtime clock.
     */
    private long lastShakeTime = -SHAKE_INTERVAL;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer percent. For example, level 30 with scale 200 gives 30*100/200 = 15.
            bLevel = level * 100 / scale;
            Log.d(TAG, "battery, bLevel=" + bLevel);
            LuaCallManager.callBatteryResult(bLevel);
        }
    };

    /**
     * Null until onCreate has run. The getters below have the same rule.
     */
    public static GinRummyActivity getContext()
    {
        return instance;
    }

    public static FortumoPlugin getFortumoPlugin()
    {
        return fortumoPlugin;
    }

    public static GcmPlugin getGcmPlugin()
    {
        return gcmPlugin;
    }

    public static GooglePay getGooglePay()
    {
        return googlePay;
    }

    public static SharedPreferences getSharedPreferences()
    {
        // Preferences are in a private file named after the package. This throws if no activity
        // has been created.
        return instance.getSharedPreferences(instance.getPackageName(), Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Set before the plugins, because the GooglePay constructor reads getContext().
        instance = this;
        // Each onCreate replaces the static plugins, so they always belong to the newest activity.
        fortumoPlugin = new FortumoPlugin();
        gcmPlugin = new GcmPlugin();
        googlePay = new GooglePay();
        umengPlugin = new UmengPlugin();
        umengPlugin.initUmeng(this);

        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Listening starts here and stops only in onDestroy, so shakes are seen while the activity
        // is paused too.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(TAG, "onResume");
        umengPlugin.onResume(this);
        // After the analytics session resumes, answers held for Lua while paused are run.
        Cocos2dxActivityUtil.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(TAG, "onPause");
        umengPlugin.onPause(this);
        Cocos2dxActivityUtil.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Both listeners are removed before super.onDestroy, which balances the registrations in
        // onCreate.
        unregisterReceiver(batteryReceiver);
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to Fortumo, which decides by the request code whether it
        // is its own.
        fortumoPlugin.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for the permission of this type: 1 when it is held already (and Lua is told at once),
     * 0 when Android is asked, -1 for a type that is not known.
     */
    public int onRequirePermiss(int type)
    {
        Log.d(TAG, "onRequirePermiss, type=" + type);
        String permission;
        switch (type)
        {
            case PERMISSION_PHONE_STATE:
                permission = Manifest.permission.READ_PHONE_STATE;
                break;
            default:
                return -1;
        }
        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
        {
            LuaCallManager.callPermissionResult(1);
            return 1;
        }
        // The type becomes the request code. The answer arrives in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{permission}, type);
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result counts. An empty array, which Android sends when the request is
        // cancelled, is reported as 0.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        LuaCallManager.callPermissionResult(granted ? 1 : 0);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Dividing by gravity makes the length 1 when the phone is at rest. With x=30 m/s² and
        // z=g, the length is about 3.2, which is over 2.
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_GRAVITY && now - lastShakeTime > SHAKE_INTERVAL)
        {
            // The time is recorded before LuaCallManager decides whether to pass the shake on. A
            // shake in the second after a reported one is dropped.
            lastShakeTime = now;
            LuaCallManager.callshakeResult("1");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
