/*
 * Stand-in for Google Play services (an app on the device, not part of this project): the codes
 * that GoogleApiAvailability answers.
 */
package com.google.android.gms.common;

public class ConnectionResult
{
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
