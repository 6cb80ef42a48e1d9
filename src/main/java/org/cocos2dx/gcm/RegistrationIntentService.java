/*
 * Runs on the IntentService worker thread when the registration service is started. It asks
 * InstanceID for a push token for the sender id in the app's resources, and reports the outcome to
 * Lua through GcmBridge. A successful result carries the token; any exception gives false and an
 * empty token.
 */
package org.cocos2dx.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.jalrilix.gcm.GcmBridge;
import com.jalrilix.ginRummy.R;

/**
 * Gets this app's GCM push token for its sender id, and hands it to Lua through GcmBridge.
 */
public class RegistrationIntentService extends IntentService
{
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService()
    {
        // TAG also names the worker thread of the IntentService.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks while it reaches the network, which is why it runs on this worker
            // thread and not the UI thread.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token: " + token);
            GcmBridge.callGcmTokenResult(true, token);
        }
        catch (Exception e)
        {
            Log.d(TAG, "Failed to complete token refresh", e);
            GcmBridge.callGcmTokenResult(false, "");
        }
    }
}
