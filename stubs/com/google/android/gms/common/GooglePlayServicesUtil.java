// Stand-in for Google Play services' GooglePlayServicesUtil (outside code that cannot be had
// here): the device of this stand-in always has Play services.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * With Play services always present, no error is one the user can repair.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
