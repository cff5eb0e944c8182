/*
 * Runs when an alarm fires, with a video item passed as JSON in the start intent. It vibrates,
 * parses the item and reads whether the screen is on. It then either brings the running home
 * screen forward and hands the item and screen state to its current fragment, or, when the
 * application holds no home activity, posts a notification that opens HomeActivity with the same
 * raw JSON string as an extra.
 */
package com.dalvitia.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.dalvitia.HomeActivity;
import com.dalvitia.R;
import com.dalvitia.application.DalvitiaApplication;
import com.dalvitia.model.VideoItem;
import com.dalvitia.model.VideoSettingInfo;

/**
 * Service to show Notification for a triggered Alarm.
 */
public class AlarmService extends Service {

    /**
     * Extra key under which callers put the video item as a JSON string.
     */
    public static final String INTENT_VIDEOITEM	= "intent_videoitem";
    private String videoItemJsonString;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.e("AlarmService", "destroy");
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        Log.e("AlarmService", "create");
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // With START_STICKY the system may restart the service with a null intent; the
            // exception is caught, and the field then keeps any value an earlier start stored.
            videoItemJsonString = intent.getStringExtra(AlarmService.INTENT_VIDEOITEM);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing or empty extra skips all work, but the service still asks to be restarted.
        if (videoItemJsonString != null && !videoItemJsonString.isEmpty()) {

            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);

            WakeLocker.acquire(this);
            WakeLocker.release();

            Gson gson = new Gson();
            VideoItem videoItem = gson.fromJson(videoItemJsonString, VideoItem.class);

            PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
            // isScreenOn is checked first; isInteractive, which needs API 20 as the TargetApi
            // annotation marks, is asked only when that reports false.
            boolean isScreenON = powerManager.isScreenOn();
            if (!isScreenON)
                isScreenON = powerManager.isInteractive();

            // SINGLE_TOP with BROUGHT_TO_FRONT brings the existing activity forward rather than
            // stacking a new one; NEW_TASK is needed because a service has no activity task to
            // start from.
            if (DalvitiaApplication.getHomeActivity() != null) {
                Intent i = new Intent(DalvitiaApplication.getApp(), HomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(i);

                DalvitiaApplication.getHomeActivity().gotoPage(HomeActivity.GOTOPAGE_INBOX);
                DalvitiaApplication.getHomeActivity().getCurrentFragment().setPreviewVideoItem(videoItem, isScreenON);

            } else {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Log.e("service", "AlarmService triggered!!!");

                String szTitle = "You can see surprised video";
                // Every card type other than TYPE_ALARM gets the first title.
                if (videoItem.getCardType() == VideoSettingInfo.TYPE_ALARM) szTitle = "You can see alarm video";

                Intent homeIntent = new Intent(this, HomeActivity.class);

                homeIntent.putExtra("intent_alarm_video_item", videoItemJsonString);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so a later
                // alarm overwrites the JSON extra of an earlier one instead of adding a second.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = new NotificationCompat.Builder(this)
                        .setTicker(getResources().getString(R.string.app_name))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(szTitle)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true).build();

                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.sound = Uri.parse("android.resource://" + getPackageName() + "notification.mp3");
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                // The fixed id 2 means each new notification from here replaces the previous one
                // still shown.
                notificationManager.notify(2, notification);
            }
        }

        return START_STICKY;
    }
}
