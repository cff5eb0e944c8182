package com.dalvitia;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.dalvitia.fragments.InboxFragment;
import com.dalvitia.http_retrofit.ServerInterface;
import com.dalvitia.http_retrofit.ServiceGenerator;
import com.dalvitia.http_retrofit.request.SeenVideoRequest;
import com.dalvitia.model.VideoItem;
import com.dalvitia.model.VideoSettingInfo;
import com.dalvitia.pushnotifications.GcmIntentService;
import com.dalvitia.pushnotifications.GcmRegister;
import com.dalvitia.utils.AlarmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String email;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() throws Exception {
        email = Harness.unique("ivy") + "@example.com";
        Harness.signedUp(Harness.unique("ivy"), email, "+15550500");
    }

    private HomeActivity startHome() {
        // The controller is kept so tests can later pause, stop, destroy or recreate this home
        // screen.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Harness.idle();
        return controller.get();
    }

    /** GCM delivers a push; Android then runs the service that the receiver started. */
    private void deliverPush(String message) {
        // The category must match the app's package for its manifest receiver to take this
        // broadcast.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.dalvitia").putExtra("message", message));
        Harness.idle();
        // Robolectric records started services but does not run them, so the service is taken from
        // the queue and run by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
    }

    private Notification latestNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first entry and throws when nothing has been posted, so callers wait for a
        // notification first.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aPushIsRegisteredNotifiedAndRefreshesTheOpenInbox() throws Exception {
        startHome();
        // The push is only sent once the server holds this user's token, which home startup
        // registers.
        Harness.waitUntil(() -> Harness.SERVER.getToken(email) != null);

        Harness.sendVideo("jay", email, "Ping", 0, false);
        deliverPush("New video from jay");
        // The inbox already open on screen must pick up the new video by itself.
        Harness.waitUntil(() -> InboxFragment.getVideoList().size() == 1);
        Harness.waitUntil(() -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        assertEquals("New video from jay", latestNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * The tag is "GCM - " exactly, with its trailing dash and space; only messages starting with
     * "Error" count.
     */
    private static int failedRegistrations() {
        int failed = 0;
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("GCM - "))
            if (log.msg.startsWith("Error"))
                failed++;
        return failed;
    }

    @Test
    public void anOfflineDeviceTriesToRegisterAgainLaterAndOnlyAFewTimes() throws Exception {
        // A static regid set by an earlier test in the same process would skip registration;
        // clearing it forces an attempt.
        ReflectionHelpers.setStaticField(GcmRegister.class, "regid", null);
        // With no active network every registration attempt fails.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startHome();
        Harness.waitUntil(() -> failedRegistrations() >= 1);
        // Waiting and idling without moving the clock shows that no second attempt follows at
        // once.
        Thread.sleep(500);
        Harness.idle();
        assertEquals(1, failedRegistrations());

        // Each pass moves the main looper clock by 10 seconds so delayed retries can run; 1 first
        // attempt plus 3 retries makes 4.
        Harness.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return failedRegistrations() == 4;
        });
        // Ten more minutes with no new failure shows the retries stop at 4, and the token never
        // reaches the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Thread.sleep(500);
        Harness.idle();
        assertEquals(4, failedRegistrations());
        assertNull(Harness.SERVER.getToken(email));
    }

    @Test
    public void aPushWithNoHomeScreenUpdatesTheLauncherBadge() throws Exception {
        // The device's home screen, which takes badge broadcasts.
        ResolveInfo launcher = new ResolveInfo();
        // Both the home intent and the badge intent resolve to this launcher, so a badge broadcast
        // has somewhere to go.
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher";
        launcher.activityInfo.name = "launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);

        startHome();
        // With home destroyed there is no open home screen, so the push takes the badge path.
        controller.pause().stop().destroy();
        String watched = Harness.sendVideo("kim", email, "One", 0, false);
        Harness.sendVideo("kim", email, "Two", 0, false);
        // Marking one of the two videos seen on the server leaves 2 - 1 = 1 unwatched.
        ServiceGenerator.createService(ServerInterface.class).seenVideo(new SeenVideoRequest(email, watched)).execute();
        deliverPush("New video from kim");
        // The badge counts the videos not yet watched.
        Harness.waitUntil(() -> {
            // All sent broadcasts are kept; -1 stands for a broadcast without a badge count.
            for (Intent broadcast : shadowOf(app).getBroadcastIntents())
                if (broadcast.getIntExtra("badge_count", -1) == 1)
                    return true;
            return false;
        });
    }

    @Test
    public void anAlarmCardIsScheduledForItsWeekdayAndOpensThePlayerWhenItFires() throws Exception {
        // Sent before home starts, so the first inbox load already holds the alarm card.
        Harness.sendVideo("lea", email, "Wake", VideoSettingInfo.TYPE_ALARM, false);
        HomeActivity home = startHome();
        Harness.waitUntil(() -> !shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().isEmpty());

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(Calendar.WEDNESDAY, trigger.get(Calendar.DAY_OF_WEEK));
        assertEquals(9, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, trigger.get(Calendar.MINUTE));
        // The trigger must lie ahead of now, never on a slot that has already passed.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // A home screen made again in the same process schedules no second alarm.
        controller.recreate();
        home = controller.get();
        Harness.idle();
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        // The saved intent is what the system would deliver when the alarm goes off; running
        // AlarmService with it stands in for the alarm firing.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);
        Harness.idle();
        // With home open, the firing shows a dialog; its positive button opens the player as an
        // inbox preview.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        Intent play = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PreviewMediaActivity.PREVIEW_TYPE_INBOX, play.getIntExtra(PreviewMediaActivity.INTENT_PREVIEW, -1));
    }

    @Test
    public void aSurpriseStaysLockedAndItsAlarmWithNoHomeScreenPostsANotificationThatOpensIt() throws Exception {
        Harness.sendVideo("max", email, "Guess", VideoSettingInfo.TYPE_SURPRISE, false);
        HomeActivity home = startHome();
        Harness.waitUntil(() -> !shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms().isEmpty());
        android.widget.ListView list = (android.widget.ListView) home.findViewById(R.id.lst_videos);
        // Unlaid-out lists have no children; populateItems makes them so getChildAt(0) is not
        // null.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        assertEquals("You can't see this video before sender set time!",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A locked surprise shows a toast and starts nothing.
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        controller.pause().stop().destroy();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Interval 0 means a one-shot alarm, not a repeating one.
        assertEquals(0, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);
        // A second surprise fires before the first notification is tapped; the tap opens the newer.
        String later = fired.getStringExtra(AlarmService.INTENT_VIDEOITEM).replace("Guess", "Later");
        Robolectric.buildService(AlarmService.class, new Intent(fired).putExtra(AlarmService.INTENT_VIDEOITEM, later))
                .create().startCommand(0, 1);
        Notification notification = latestNotification();
        assertEquals("You can see surprised video", notification.extras.getString(Notification.EXTRA_TITLE));

        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        // The later alarm's notification replaces what the tap opens; the newer item wins.
        assertEquals(later, tapped.getStringExtra(HomeActivity.INTENT_ALARM_VIDEO_ITEM));
        HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, tapped).setup().get();
        Harness.idle();
        Intent play = shadowOf(opened).getNextStartedActivityForResult().intent;
        assertEquals(PreviewMediaActivity.PREVIEW_TYPE_SURPRISE, play.getIntExtra(PreviewMediaActivity.INTENT_PREVIEW, -1));
    }

    @Test
    public void alarmsFallOnTheWeekdayOfTheirIndexAndNeverInThePast() {
        HomeActivity home = startHome();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Index 0 is Monday and 6 is Sunday; Calendar numbers Sunday as 1, so the index is not the
        // Calendar constant.
        int[] weekdays = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        Calendar now = Calendar.getInstance();
        for (int day = 0; day < 7; day++) {
            VideoItem item = new VideoItem();
            item.setCardType(VideoSettingInfo.TYPE_ALARM);
            item.setDownloadedFilePath("/sdcard/DalviTia/alarm.mp4");
            item.setDay(day);
            // A minute ago, so the weekday of today has already passed this week.
            item.setTime(Math.max(0, now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - 1));
            item.setRepeatWeekly(day == 3);
            home.registerAlarmService(item);

            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
            Calendar trigger = Calendar.getInstance();
            trigger.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(weekdays[day], trigger.get(Calendar.DAY_OF_WEEK));
            // Strictly after now and at most 7 days ahead: a weekday slot already passed today
            // moves to next week.
            assertTrue(alarm.triggerAtTime > now.getTimeInMillis());
            assertTrue(alarm.triggerAtTime <= now.getTimeInMillis() + 7L * 24 * 3600 * 1000);
            // Only index 3 repeats, every 7 * 24 * 3600 * 1000 = 604800000 ms; the rest are
            // one-shot.
            assertEquals(day == 3 ? 7L * 24 * 3600 * 1000 : 0, alarm.interval);
            // Cancelled so the next day's alarm is checked on an empty schedule.
            alarmManager.cancel(alarm.operation);
        }

        VideoItem notDownloaded = new VideoItem();
        notDownloaded.setCardType(VideoSettingInfo.TYPE_ALARM);
        // A card with no downloaded file path schedules nothing.
        home.registerAlarmService(notDownloaded);
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }
}
