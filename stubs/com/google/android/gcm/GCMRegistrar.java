// Stand-in for the GCM helper library's GCMRegistrar (outside code that cannot be had here): it
// remembers whether the app's server holds the device's token.
package com.google.android.gcm;

import android.content.Context;

public class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_ON_SERVER = "onServer";

    public static void setRegisteredOnServer(Context context, boolean flag) {
        // Unlike the library, no expiry time is stored with the flag.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }
}
