/*
 * Obtains a cloud-messaging registration id in the background and sends it, with the saved email,
 * to the app server. register checks Play Services, resets the retry counter and starts
 * registerInBackground. Its AsyncTask stores the id in the static regid and, back on the main
 * thread, passes it to sendRegistrationIdToBackend. That method either schedules another
 * background attempt or posts the id, marking the device registered on success and showing a toast
 * on a server or network failure. All state is static and shared between calls, so a new register
 * call restarts the retry count.
 */
package com.dalvitia.pushnotifications;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalvitia.http_retrofit.ServerInterface;
import com.dalvitia.http_retrofit.ServiceGenerator;
import com.dalvitia.http_retrofit.request.RegisterNotificationRequest;
import com.dalvitia.http_retrofit.response.StatusResponse;
import com.dalvitia.model.ConstData;
import com.dalvitia.utils.PrefManager;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GcmRegister {

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Shared client instance; registerInBackground obtains it again if it is still null.
     */
    private static GoogleCloudMessaging gcm;

    /**
     * Written on the worker thread in doInBackground and read on the main thread in onPostExecute.
     */
    private static String regid;

    // A failed registration is tried again at most MAX_RETRIES times, after 5, 10 and 20 seconds;
    // retries counts them since register was last called.
    private static final int MAX_RETRIES = 3;
    private static final long RETRY_DELAY_MS = 5000;
    private static int retries = 0;

    /**
     * Returns true when Play Services is available and an attempt has started, not when
     * registration has succeeded; that outcome arrives later.
     */
    public static boolean register(Context context) {
        boolean bRegistered = true;
        if (checkPlayServices(context)) {

            gcm = GoogleCloudMessaging.getInstance(context);
            // Reset here so each register call gets the full number of retries.
            retries = 0;
            registerInBackground(context);

        } else {
            Log.d("GCM - ", "No valid Google Play Services APK found.");
            bRegistered = false;
        }

        return bRegistered;
    }

    /**
     * Any result other than SUCCESS returns false, whether or not the user could fix it; that
     * distinction only decides whether the "not supported" line is logged.
     */
    private static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.d("GCM - ", "This device is not supported.");

            }
            return false;
        }
        return true;
    }

    private static void registerInBackground(final Context context) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }

                    // This is a blocking network call, which is why it runs in doInBackground
                    // rather than on the main thread.
                    regid = gcm.register(SENDER_ID);

                    msg = "Device registered, registration ID=" + regid;

                } catch (IOException ex) {
                    ex.printStackTrace();
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.d("GCM - ", msg + "\n");
                // onPostExecute runs on the main thread, so the rest of the flow, including the
                // Handler created for retries, happens there.
                sendRegistrationIdToBackend(context, regid);
            }
        }.execute(null, null, null);
    }

    private static void sendRegistrationIdToBackend(final Context context, String regId) {
        Log.d("GCM - ", "registering device (regId = " + regId + ")");
        // A null id, which is what the IOException path leaves, starts another registration
        // attempt after a growing delay, at most MAX_RETRIES times.
        if (regId == null) {
            if (retries < MAX_RETRIES)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        registerInBackground(context);
                    }
                }, RETRY_DELAY_MS << retries++);
        } else {
            String email = PrefManager.readPrefString("email");

            ServerInterface service = ServiceGenerator.createService(ServerInterface.class);
            Call<StatusResponse> call = service.registerNotification(new RegisterNotificationRequest(email, regId));
            call.enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Response<StatusResponse> response) {
                    // A null body makes getStatus throw, and the catch below reports that with the
                    // same failure toast.
                    try {
                        StatusResponse registerResponse = response.body();
                        if (registerResponse.getStatus() == ConstData.STATUS_SUCCESS) {
                            // Records through GCMRegistrar that the server now knows this device.
                            GCMRegistrar.setRegisteredOnServer(context, true);
                        } else {
                            Toast.makeText(context, "Register Notification failed!", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Register Notification failed!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // This covers transport errors such as no network; this path makes no further
                    // attempt.
                    Toast.makeText(context, "Connection Error! Please check network state.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
