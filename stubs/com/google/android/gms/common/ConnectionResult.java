// Stand-in for Google Play services' ConnectionResult (outside code that cannot be had here):
// only the member that the app calls.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
