/*
 * Static methods called from Lua that answer device queries and pass native events back to
 * registered Lua functions. Permission, shake, battery and AppsFlyer results each keep one Lua
 * function id in a static field, where -1 means none. Each setter releases the previous id through
 * Cocos2dxLuaJavaBridge before storing the new one. Results are posted through
 * Cocos2dxActivityUtil.runOnResumed and then onto the GL thread, where the Lua function is called
 * with a single string. setAppFlyerData caches its values, so a later setAppFlyerCall can still
 * send them.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.jalrilix.common.Cocos2dxActivityUtil;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaCallManager {

    private final static String TAG = LuaCallManager.class.getSimpleName();

    // //// 权限模块 ///////
    public static int requirePermission(int permissionType){
        // Hands the request to the activity and returns its int result unchanged.
        return GinRummyActivity.getContext().onRequirePermiss(permissionType);
    }
    /**
     * Id of the Lua function that receives permission results. It starts at -1 and is replaced,
     * not stacked, by setPermissionCall.
     */
    private static int permissionCallbackId = -1;
    public static void setPermissionCall(int callbackId){
        // The old Lua reference is released before the new id is stored, so only one permission
        // function is held at a time.
        if (permissionCallbackId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(permissionCallbackId);
            permissionCallbackId = -1;
        }
        permissionCallbackId = callbackId;
    }

    public static void callPermissionResult(final int result){
        // The result goes through runOnResumed first, then to the GL thread. The callback id is
        // read when the inner runnable runs, not when it is queued, so a callback set in between
        // receives this result. With no callback held then, the result is dropped.
        Cocos2dxActivityUtil.runOnResumed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if(permissionCallbackId == -1) return;
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(permissionCallbackId, String.valueOf(result));
                    }
                });
            }
        });
    }


    // //// 摇一摇 ///////
    private static int shakeCallbackId = -1;
    public static void setShakeCall(int callbackId){
        if (shakeCallbackId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(shakeCallbackId);
            shakeCallbackId = -1;
        }
        shakeCallbackId = callbackId;
    }
    /**
     * Gate for shake results: 1 passes them and 0 drops them. openShake and closeShake change only
     * this flag and keep the registered callback.
     */
    private static int isOpenShake = 0;
    public static void openShake() {
        isOpenShake = 1;
    }
    public static void closeShake() {
        isOpenShake = 0;
    }
    public static void callshakeResult(final String result){
        // Both checks run on the calling thread when the result arrives, so a shake that comes
        // while closed or unregistered is lost rather than queued. The id is read again inside the
        // GL runnable.
        if(shakeCallbackId == -1) return;
        if(isOpenShake == 0) return;
        Cocos2dxActivityUtil.runOnResumed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(shakeCallbackId, result);
                    }
                });
            }
        });
    }

    //// 充电 ////
    private static int batteryCallbackId = -1;
    /**
     * Same replace-and-release rule as the other callback setters, applied to the battery
     * callback.
     */
    public static void setBatteryCallbackId(int callbackId){
        if (batteryCallbackId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(batteryCallbackId);
            batteryCallbackId = -1;
        }
        batteryCallbackId = callbackId;
    }
    public static void callBatteryResult(final int bLevel){
        // The level is sent as a decimal string, so 57 reaches Lua as "57".
        if(batteryCallbackId == -1) return;
        Cocos2dxActivityUtil.runOnResumed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(batteryCallbackId, String.valueOf(bLevel));
                    }
                });
            }
        });
    }
    public static int getBatteryLevel(){
        // Returns the static value held by the activity; it does not query the battery service
        // here.
        return GinRummyActivity.bLevel;
    }


    ////////////////// 模拟器检测 //////////////////////
    // 以上都不是 0   1 就是模拟器
    public static int checkSimulator(){
        // Checks run in this order and stop at the first hit: Bluetooth, then Build fields, then
        // the light sensor. Any hit returns 1, otherwise 0.
        if(LuaCallManager.notHasBlueTooth()){
            return 1;
        } else if(LuaCallManager.isFeatures()){
            return 1;
        } else if(LuaCallManager.notHasLightSensorManager()){
            return 1;
        }
        return 0;
    }
    // 蓝牙检测
    public static Boolean notHasBlueTooth(){
        // getDefaultAdapter returns null when the device has no Bluetooth. An adapter whose name
        // is empty or null is treated the same way.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null){
            return true;
        }
        String name = bluetoothAdapter.getName();
        if(TextUtils.isEmpty(name)){
            return true;
        } else {
            return false;
        }
    }

    // 判断设备硬件特征
    public static Boolean isFeatures(){
        // Plain string tests on Build fields. Only the vbox and test-keys checks lowercase the
        // fingerprint, so the "generic" prefix tests are case-sensitive. BRAND and DEVICE must
        // both start with "generic" for that clause to match.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build .MODEL.contains("google_sdk")
                || Build .MODEL.contains("Emulator")
                || Build .MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    // 判断设备是否有光传感器
    public static Boolean notHasLightSensorManager(){
        SensorManager sensorManager = (SensorManager) GinRummyActivity.getContext().getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when no light sensor exists, which counts as a hit.
        Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if(lightSensor == null){
            return true;
        } else {
            return false;
        }
    }


    public static String getMacAddress() {
        Log.d(TAG, "getMacAddress");
        // Any exception from the Wi-Fi service, including a null address reaching equals, is
        // caught by the outer catch and yields "".
        String address = "";
        try {
            WifiManager wifiManager = (WifiManager) GinRummyActivity.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            address = wifiInfo.getMacAddress();
            // Only when Wi-Fi reports this exact value does the code scan network interfaces for
            // one named wlan0, matched without regard to case.
            if (address.equals("02:00:00:00:00:00")) {
                try {
                    for (NetworkInterface netInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        if (!netInterface.getName().equalsIgnoreCase("wlan0"))
                            continue;
                        byte[] addr = netInterface.getHardwareAddress();
                        if (addr == null) {
                            // A wlan0 with no hardware address returns "" at once, discarding the
                            // value from Wi-Fi.
                            return "";
                        }
                        StringBuilder buf = new StringBuilder();
                        for (byte b : addr) {
                            // Each byte becomes two uppercase hex digits and a colon, with
                            // negative bytes shown unsigned. For bytes 0x0A and 0xFF this builds
                            // "0A:FF:", and the trailing colon is then removed to give "0A:FF".
                            buf.append(String.format("%02X:", b));
                        }
                        if (buf.length() > 0) {
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        address = buf.toString();
                    }
                } catch (Exception ex) {
                }
            }

        } catch (Exception e) {
            return "";
        }
        return address;
    }

    public static String getDeviceId() {
        Log.d(TAG, "getDeviceId");
        try {
            // The telephony service comes from the Cocos2dxHelper activity, while the permission
            // check uses GinRummyActivity.
            TelephonyManager telephonyManager = (TelephonyManager) Cocos2dxHelper.getActivity().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            int checkPermission = ActivityCompat.checkSelfPermission(GinRummyActivity.getContext(), Manifest.permission.READ_PHONE_STATE);
            // Without READ_PHONE_STATE the method asks the activity for permission type 2 and
            // returns the marker "unOpen" instead of an id. A null id or any exception returns "".
            if(checkPermission != PackageManager.PERMISSION_GRANTED) {

                GinRummyActivity.getContext().onRequirePermiss(2);
                return "unOpen";
            }
            String deviceId = telephonyManager.getDeviceId();
            if (deviceId == null) {
                return "";
            }
            Log.d("getDeviceId", deviceId);
            return deviceId;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceModel(){

        return Build.MODEL;
    }
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getVersion() throws Exception{
        // Throws if the package cannot be found; the caller receives the manifest versionName.
        PackageInfo pi =  GinRummyActivity.getContext().getPackageManager().
                getPackageInfo(GinRummyActivity.getContext().getPackageName(), 0);
        return pi.versionName;
    }

    public static String getVersionCode() throws Exception {
        PackageInfo pi =  GinRummyActivity.getContext().getPackageManager().
                getPackageInfo(GinRummyActivity.getContext().getPackageName(), 0);
        // The int versionCode is returned as a decimal string, so 12 becomes "12".
        return String.valueOf(pi.versionCode);
    }
    public static String getGcmPushId() throws Exception {
        // The push id is read as a String extra of the launching intent. It falls back to "0" when
        // there is no activity or no such extra.
        String pushId = null;
        GinRummyActivity activity = GinRummyActivity.getContext();
        if (activity != null) { // 兼容可能获取不到activity的情况
            Intent intent = activity.getIntent();
            pushId = intent.getStringExtra("gcm_pushId");
        }
        Log.d(TAG, "getGcmPushId, pushId:" + pushId);
        if (pushId == null) {
            pushId = "0";
        }
        return pushId;
    }

    public static void cleanGcmPushId() {
        Log.d(TAG, "cleanGcmPushId");
        GinRummyActivity activity = GinRummyActivity.getContext();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                // Stores an int 0 under the same key. getStringExtra returns null for a non-String
                // value, so getGcmPushId then reports "0".
                intent.putExtra("gcm_pushId", 0);
            }
        }

    }

    public static String getStoreageDirectory() {
        File file = Environment.getExternalStorageDirectory();
        // Returns the path of the primary external storage directory as a string.
        return file.toString();
    }

    public static void exitApp() {
        // Ends the process at once; no activity lifecycle callbacks run first.
        System.exit(0);
    }


    //// appFlyer
    private static String af_status = "";
    private static int appFlyerCallbackId = -1;
    private static String media_source = "";
    public static void initAppFlyer(int isOk) {
        Log.d(TAG, "initAppFlyer, isOk = " + isOk);
        // Also drops any registered AppsFlyer callback. Data arriving before the next
        // setAppFlyerCall is only cached.
        if (appFlyerCallbackId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(appFlyerCallbackId);
            appFlyerCallbackId = -1;
        }

        SharedPreferences shared = GinRummyActivity.getSharedPreferences();
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("appsFlyer", isOk);
        // commit writes the flag synchronously under the key "appsFlyer" in the activity's
        // preferences.
        editor.commit();
    }

    public static void setAppFlyerCall(int callbackId) {
        if (appFlyerCallbackId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(appFlyerCallbackId);
            appFlyerCallbackId = -1;
        }
        appFlyerCallbackId = callbackId;
        Log.d(TAG, "setAppFlyerCall, status = " + af_status + ", media = " + media_source);
        // Nothing is sent yet, but the callback stays registered, so a later setAppFlyerData
        // delivers straight to it.
        if (TextUtils.isEmpty(af_status)) {
            return;
        }
        // A null source is turned into "" so the JSON still carries the key; JSONObject.put with a
        // null value would drop it.
        if (media_source == null) {
            media_source = "";
        }

        // Builds, for example, {"af_status":"a","media_source":"b"} and sends it as a single
        // string.
        JSONObject af_objStr = new JSONObject();
        try {
            af_objStr.put("af_status", af_status);
            af_objStr.put("media_source", media_source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callAppFlyerResult(af_objStr.toString());
    }
    public static void callAppFlyerResult(final String objStr) {
        // With no callback the string is dropped; the id is read again when the GL runnable runs.
        if(appFlyerCallbackId == -1) return;
        Cocos2dxActivityUtil.runOnResumed(new Runnable() {
            @Override
            public void run() {
                Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(appFlyerCallbackId, objStr);
                    }
                });
            }
        });
    }

    public static void setAppFlyerData(String status, String source) {
        // Values are cached even with no callback. The source is not null-normalized here, so a
        // null source leaves media_source out of the JSON.
        af_status = status;
        media_source = source;
        Log.d(TAG, "setAppFlyerData, appFlyerCallbackId = " + appFlyerCallbackId);
        if(appFlyerCallbackId == -1) return;
        JSONObject af_objStr = new JSONObject();
        try {
            af_objStr.put("af_status", af_status);
            af_objStr.put("media_source", media_source);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callAppFlyerResult(af_objStr.toString());
    }
}
