/*
 * Turns an incoming cloud message into a system notification, then either hands the push to the
 * open home screen or updates the launcher badge itself. onHandleIntent runs on the IntentService
 * worker thread and checks the message type. Only ordinary data messages with non-empty extras
 * pass their "message" extra on to receiveNotification. receiveNotification vibrates, posts the
 * notification under a fixed id and sets the "download_video" preference. It calls refreshBadges
 * only when the application has no home activity registered.
 */
package com.dalvitia.pushnotifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalvitia.HomeActivity;
import com.dalvitia.R;
import com.dalvitia.application.DalvitiaApplication;
import com.dalvitia.dbhelper.DBHelper;
import com.dalvitia.fragments.InboxFragment;
import com.dalvitia.http_retrofit.ServerInterface;
import com.dalvitia.http_retrofit.ServiceGenerator;
import com.dalvitia.http_retrofit.response.GetVideoResponse;
import com.dalvitia.utils.PrefManager;
import com.dalvitia.utils.WakeLocker;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GcmIntentService extends IntentService {

    /**
     * A fixed id makes each new push replace the previous notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (extras != null && !extras.isEmpty()) {

            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String message = intent.getStringExtra("message");
                receiveNotification(message);
            }
        }

        // This sits outside the checks so the wake lock held for this intent is released for every
        // intent, including empty extras and non-message types.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void receiveNotification(String message) {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);

        WakeLocker.acquire(this);
        WakeLocker.release();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent target = new Intent(this, HomeActivity.class);
        target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 0 for this
        // target, so a tap uses this one. CLEAR_TOP with SINGLE_TOP reuses a running HomeActivity
        // instead of stacking a new copy.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                target, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.sound = Uri.parse("android.resource://" + this.getPackageName() + "notification.mp3");
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        mNotificationManager.notify(NOTIFICATION_ID, notification);
        // The preference is set before the branch below, so it is recorded whether or not the home
        // activity is alive.
        PrefManager.savePrefBoolean("download_video", true);

        // A live home activity processes the push itself. Otherwise only the badge count is
        // refreshed here.
        if (DalvitiaApplication.getHomeActivity() != null)
        {
            DalvitiaApplication.getHomeActivity().ProcessPushNotification();
        }
        else
        {
            refreshBadges();
        }

    }

    // Updates the launcher icon badge with the number of videos on the server
    private void refreshBadges()
    {
        final DBHelper dbHelper = new DBHelper(this);
        dbHelper.readVideoList("Inbox", InboxFragment.getVideoList());

        String email = PrefManager.readPrefString("email");
        String mobile = PrefManager.readPrefString("mobile");
        ServerInterface service = ServiceGenerator.createService(ServerInterface.class);
        // The user is identified by the email and mobile number saved in preferences. enqueue
        // sends the request asynchronously and reports back through the callback below.
        Call<List<GetVideoResponse>> call = service.getVideo(email, mobile);
        call.enqueue(new Callback<List<GetVideoResponse>>() {

            @Override
            public void onResponse(Response<List<GetVideoResponse>> response) {
                if (response != null) {
                    List<GetVideoResponse> lstGetVideoResponses = response.body();
                    if (lstGetVideoResponses == null)
                        Log.d("GetVideo", "response.body() is null");
                    else {

                        // The badge shows the size of the returned list, so 7 videos set the badge
                        // to 7 and an empty list sets 0.
                        int nCount = lstGetVideoResponses.size();
                        ShortcutBadger.applyCount(DalvitiaApplication.getApp(), nCount);
                    }
                } else {
                    Log.d("GetVideo", "response is null");
                }

            }

            // A failed request leaves the badge as it was.
            @Override
            public void onFailure(Throwable t) {

            }
        });
    }
}
