/*
 * Starts GCM registration by launching RegistrationIntentService, but only once Google Play
 * services report SUCCESS for this device. When they don't, the service is not started and no
 * token result is produced on this path, so Lua's token callback is not called from here.
 */
package com.jalrilix.gcm;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.cocos2dx.gcm.RegistrationIntentService;
import org.cocos2dx.lua.GinRummyActivity;

public class GcmPlugin
{
    private static final String TAG = "GcmPlugin";

    public void startRegisterService()
    {
        Log.d(TAG, "start registerService");

        // With Play services unavailable, this method ends silently apart from the log lines
        // written in checkPlayServices.
        if (checkPlayServices())
        {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(GinRummyActivity.getContext(), RegistrationIntentService.class);
            GinRummyActivity.getContext().startService(intent);
        }
    }

    /**
     * Checks whether Google Play Services is available on this device and
     * logs the reason when it is not.
     */
    private static boolean checkPlayServices()
    {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(GinRummyActivity.getContext());
        Log.d(TAG, "checkPlayServices, resultCode="+resultCode);

        // Whether or not the error can be resolved by the user, the method only logs and returns
        // false, and no resolution dialog is shown.
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (apiAvailability.isUserResolvableError(resultCode))
            {
                Log.i(TAG, "this device is must upgrade");
            }
            else
            {
                Log.i(TAG, "This device is not supported");
            }

            return false;
        }
        return true;
    }


}
