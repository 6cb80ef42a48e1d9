/*
 * Stand-in for Google Cloud Messaging (Google's server, not part of this project): the scope of
 * a GCM token, for InstanceID.getToken.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging
{
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
