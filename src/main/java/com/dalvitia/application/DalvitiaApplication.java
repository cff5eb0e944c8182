/*
 * Holds process-wide static references: the running Application, set when the platform calls
 * onCreate, and a HomeActivity registered through setHomeActivity. Both stay null until set, and
 * getters return whatever was stored last.
 */
package com.dalvitia.application;

import android.app.Application;

import com.dalvitia.HomeActivity;

public class DalvitiaApplication extends Application {

    private static HomeActivity theHomeActivity = null;
    private static DalvitiaApplication TheApp = null;

    public static DalvitiaApplication getApp() {
        return TheApp;
    }

    public static void setHomeActivity(HomeActivity mainActivity) {
        theHomeActivity = mainActivity;
    }

    public static HomeActivity getHomeActivity() {
        return theHomeActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        TheApp = this;
    }
}
