/*
 * Stand-in for Google Play services' instance id (GCM's server is not part of this project). The
 * token is made on the device: a random id for this install of the app, kept in its own
 * preferences, with the sender and scope it is for. It stays the same for the install, and
 * fails as the real one does where Play services is missing.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
    private final Context context;

    private InstanceID(Context context)
    {
        this.context = context;
    }

    public static InstanceID getInstance(Context context)
    {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
    {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
        {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("id", id).commit();
        }
        return id + ":" + authorizedEntity + ":" + scope;
    }
}
