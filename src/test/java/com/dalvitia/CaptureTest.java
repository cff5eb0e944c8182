/*
 * Runs the capture flow of HomeActivity end to end under Robolectric: recording with its time
 * limit, picking subject cards, saving each settings page, and sending to recipients with the
 * upload checked through ServerInterface and ffmpeg. It also covers the contacts picker against a
 * fake address book and the preview player. Each test begins with the harness sign-up step and a
 * back and a front shadow camera, builds the home activity, and drives it by clicking view ids and
 * idling the main looper. The nested Contacts provider serves three people with different phone
 * and email fields.
 */
package com.dalvitia;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalvitia.fragments.ChooseSubjectFragment;
import com.dalvitia.fragments.SentFragment;
import com.dalvitia.fragments.VideoSettingAlarmFragment;
import com.dalvitia.fragments.VideoSettingDefaultFragment;
import com.dalvitia.fragments.VideoSettingOrderFragment;
import com.dalvitia.fragments.VideoSettingPatientFragment;
import com.dalvitia.fragments.VideoSettingSurpriseFragment;
import com.dalvitia.fragments.VideoSettingVisitingcardFragment;
import com.dalvitia.http_retrofit.ServerInterface;
import com.dalvitia.http_retrofit.ServiceGenerator;
import com.dalvitia.http_retrofit.response.GetVideoResponse;
import com.dalvitia.model.ConstData;
import com.dalvitia.utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Harness.signedUp(Harness.unique("ora"), Harness.unique("ora") + "@example.com", "+15550600");
        // Camera ids equal the facing constants, so id 0 faces back and id 1 faces front;
        // CameraWrapper's search then opens id 1 for the front camera and id 0 for the back.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
    }

    private void startHome() {
        // setup drives the activity through create, start and resume before the looper is idled.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Harness.idle();
    }

    private void click(int id) {
        // Each click idles afterwards so posted work, such as fragment changes, runs before the
        // next assertion.
        home.findViewById(id).performClick();
        Harness.idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return home.findViewById(id).getVisibility();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock, which runs the capture view's timer ticks and the
        // recorder's max-duration Runnable that fall due in that span.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Records, stops and opens the preview, which plays what the camera was told to write. */
    private Intent record() {
        // The first click starts recording, the second stops it by the user, and the third asks
        // for the preview; the returned Intent carries the output path the recorder was given.
        click(R.id.vcv_record);
        click(R.id.vcv_record);
        click(R.id.vcv_preview_button);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Picks recipients in the contacts picker, as the picker returns them. */
    private void pickRecipients(String recipients) {
        click(R.id.vcv_phone);
        // The phone button starts the picker for a result; the test answers it directly with the
        // newline-separated list the picker returns.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(GSAMultiContactsPickerActivity.INTENT_CONTACTS_RESULTS, recipients));
        Harness.idle();
    }

    @Test
    public void recordingStopsAtTheTimeLimitAndRetakeStartsAgain() {
        startHome();
        click(R.id.fab_compose);
        // The compose page opened the front camera, which is id 1 under setUp's registration.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertEquals("Record", text(R.id.vcv_record));
        // A 15-second limit shows as the starting count.
        assertEquals("00:15", text(R.id.vcv_timer));

        click(R.id.vcv_record);
        assertEquals("Stop", text(R.id.vcv_record));
        // Address buttons hide while recording.
        assertEquals(View.GONE, visibility(R.id.vcv_phone));
        idleFor(5);
        // 15 seconds minus 5 elapsed leaves 10.
        assertEquals("00:10", text(R.id.vcv_timer));
        idleFor(10);
        // Ten more seconds reach 15 in total, so the recorder's duration Runnable stops the
        // capture and its message is toasted.
        assertEquals("Capture stopped - Max duration reached", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.vcv_record));
        assertEquals(View.VISIBLE, visibility(R.id.vcv_send));

        // Retake returns to the not-recording state; a start and a user stop then reach the
        // finished state again.
        click(R.id.vcv_retake);
        assertEquals(View.VISIBLE, visibility(R.id.vcv_record));
        assertEquals(View.GONE, visibility(R.id.vcv_retake));
        click(R.id.vcv_record);
        click(R.id.vcv_record);
        assertEquals(View.VISIBLE, visibility(R.id.vcv_retake));
    }

    @Test
    public void subjectCardsSetTheCardAndItsSettingsPageOpens() {
        startHome();
        click(R.id.fab_compose);
        click(R.id.vcv_caption);
        idleFor(1);
        // The subject chooser has four pages; the previous arrow is hidden on the first page and
        // the next arrow on the last, after three steps forward.
        assertEquals(4, ((android.support.v4.view.ViewPager) home.findViewById(R.id.vp_pager)).getAdapter().getCount());
        assertEquals(View.INVISIBLE, visibility(R.id.iv_prev));
        for (int i = 0; i < 3; i++)
            click(R.id.iv_next);
        assertEquals(View.INVISIBLE, visibility(R.id.iv_next));
        assertEquals(View.VISIBLE, visibility(R.id.iv_prev));

        // Each row holds the pager page, the card view id on that page, the subject the card sets,
        // and the settings fragment class it leads to.
        Object[][] cards = {
                {0, R.id.lv_cast1, "I love you", VideoSettingDefaultFragment.class},
                {1, R.id.lv_cast1, "Feeling hungry", VideoSettingOrderFragment.class},
                {1, R.id.lv_cast3, "Not well", VideoSettingPatientFragment.class},
                {1, R.id.lv_cast4, "Need medicine", VideoSettingPatientFragment.class},
                {0, R.id.lv_cast4, "Visiting card", VideoSettingVisitingcardFragment.class},
                {0, R.id.lv_cast5, "Alarm", VideoSettingAlarmFragment.class},
                {0, R.id.lv_cast6, "Surprise", VideoSettingSurpriseFragment.class},
                {3, R.id.lv_cast2, "Performance feedback for friends", VideoSettingDefaultFragment.class},
        };
        for (Object[] card : cards) {
            // Reopens the chooser whenever the back step left another page showing.
            if (!(home.getCurrentFragment() instanceof ChooseSubjectFragment))
                click(R.id.vcv_caption);
            android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.vp_pager);
            // false jumps without smooth scrolling, so the page's fragment is in place after one
            // idle.
            pager.setCurrentItem((Integer) card[0], false);
            Harness.idle();
            ((ChooseSubjectFragment.PageAdapter) pager.getAdapter()).getItem((Integer) card[0])
                    .getView().findViewById((Integer) card[1]).performClick();
            Harness.idle();
            assertEquals(card[2], home.getVideoSettingInfo().getSubject());
            click(R.id.vcv_setting);
            // The settings button opens the page for the card's type; lv_back then leaves it.
            assertEquals(card[3], home.getCurrentFragment().getClass());
            click(R.id.lv_back);
        }
    }

    private void openSettings(int type) {
        // Sets the type directly instead of through a card, so each page can be reached by number:
        // 1 delivery, 2 patient, 3 visiting card, 4 alarm, 5 surprise, 0 default.
        home.getVideoSettingInfo().setType(type);
        click(R.id.vcv_setting);
    }

    private void type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    @Test
    public void eachSettingsPageSavesWhatCaptureAndSendRead() {
        startHome();
        click(R.id.fab_compose);

        openSettings(1);
        type(R.id.ev_name, "Eve");
        type(R.id.ev_mobile, "555 0101");
        type(R.id.ev_address, "1 Main St");
        click(R.id.lv_save);
        // The saved text puts the address first, whatever order the fields were filled in.
        assertEquals("Delivery address: 1 Main St\nName: Eve\nMobile No: 555 0101", home.getAdditionalString());

        openSettings(2);
        type(R.id.ev_name, "Pat");
        type(R.id.ev_medical_history, "Flu");
        click(R.id.lv_save);
        assertEquals("Patient name: Pat\nMedical History of last report if any: Flu", home.getAdditionalString());

        openSettings(3);
        type(R.id.ev_company, "Acme");
        click(R.id.lv_save);
        // The visiting card page is checked through its stored company setting.
        assertEquals("Acme", PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_COMPANY));

        openSettings(4);
        type(R.id.ev_alarmtext, "Wake up");
        TimePicker time = (TimePicker) home.findViewById(R.id.timePicker);
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        click(R.id.rdo_thursday);
        ((CheckBox) home.findViewById(R.id.chk_weekly)).setChecked(true);
        click(R.id.lv_save);
        // Alarm time is stored as minutes after midnight: 7 * 60 + 30 = 450.
        assertEquals(450, PrefManager.readPrefInt(ConstData.PREF_VIDEO_SETTING_ALARM_TIME));
        // Thursday is index 3, counting Monday as 0; Sunday below is 6.
        assertEquals(3, PrefManager.readPrefInt(ConstData.PREF_VIDEO_SETTING_ALARM_WEEK_INDEX));
        assertTrue(PrefManager.readPrefBoolean(ConstData.PREF_VIDEO_SETTING_ALARM_WEEKLY));
        assertEquals("Alarm text: Wake up", home.getAdditionalString());
        // Reopening the page reloads the stored time into the picker.
        openSettings(4);
        time = (TimePicker) home.findViewById(R.id.timePicker);
        assertEquals(450, time.getCurrentHour() * 60 + time.getCurrentMinute());
        click(R.id.lv_back);

        openSettings(5);
        type(R.id.ev_hint, "Look up");
        time = (TimePicker) home.findViewById(R.id.timePicker);
        time.setCurrentHour(18);
        time.setCurrentMinute(5);
        click(R.id.rdo_sunday);
        click(R.id.lv_save);
        // 18 * 60 + 5 = 1085 minutes.
        assertEquals(18 * 60 + 5, PrefManager.readPrefInt(ConstData.PREF_VIDEO_SETTING_SURPRISE_TIME));
        assertEquals(6, PrefManager.readPrefInt(ConstData.PREF_VIDEO_SETTING_SURPRISE_WEEK_INDEX));
        openSettings(5);
        assertEquals(18, (int) ((TimePicker) home.findViewById(R.id.timePicker)).getCurrentHour());
        assertTrue(((android.widget.RadioButton) home.findViewById(R.id.rdo_sunday)).isChecked());
        click(R.id.lv_back);

        openSettings(0);
        // Medium quality is preselected on the default page.
        assertTrue(((android.widget.RadioButton) home.findViewById(R.id.rdo_medium)).isChecked());
        type(R.id.ev_name, "Zed");
        click(R.id.rdo_low);
        click(R.id.rdo_1080p);
        ((CheckBox) home.findViewById(R.id.chk_backcamera)).setChecked(true);
        click(R.id.lv_save);
        // 2 is LOW's position in CaptureQuality and RES_1080P's position in CaptureResolution.
        assertEquals(2, PrefManager.readPrefInt(ConstData.PREF_VIDEO_SETTING_DEFAULT_QUALITY));
        assertEquals(2, PrefManager.readPrefInt(ConstData.PREF_VIDEO_SETTING_DEFAULT_RESOLUTION));
        assertEquals("Name: Zed", home.getAdditionalString());
        // The capture page that the save returned to opened the back camera.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void sendingOverlaysTheCaptionMergesTheMusicAndUploadsToEachRecipient() throws Exception {
        startHome();
        click(R.id.fab_compose);
        openSettings(0);
        // The music picker asks with ACTION_GET_CONTENT; the test answers with a content URI
        // backed by a 3-second 880 Hz AAC tone made by ffmpeg.
        click(R.id.lv_pick_music);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File music = new File(System.getProperty("java.io.tmpdir"), "music.m4a");
        Harness.ffmpeg("-f", "lavfi", "-i", "sine=frequency=880", "-t", "3", "-c:a", "aac", music.getPath());
        Uri song = Uri.parse("content://media/external/audio/media/7");
        shadowOf(home.getContentResolver()).registerInputStream(song, new FileInputStream(music));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(song));
        Harness.idle();
        // A picked song ticks the music box.
        assertTrue(((CheckBox) home.findViewById(R.id.chk_music)).isChecked());
        click(R.id.lv_save);
        // A Visiting card, whose lines hold tab-separated parts.
        openSettings(3);
        type(R.id.ev_address, "4 Quay St, Hull");
        type(R.id.ev_phone, "01482 300111");
        click(R.id.lv_save);

        Intent preview = record();
        // The preview carries the caption Hi and a background music path named bkgnd_music.
        assertEquals("Hi", preview.getStringExtra(PreviewMediaActivity.INTENT_CAPTION));
        assertTrue(preview.getStringExtra(PreviewMediaActivity.INTENT_AUDIO_URL).endsWith("bkgnd_music"));
        // The path the recorder was given is overwritten below with an ffmpeg clip: one second of
        // 640x360 grey at 10 fps with a sine track.
        String recording = preview.getStringExtra(PreviewMediaActivity.INTENT_VIDEO_URL);
        // The camera wrote a plain grey clip.
        Harness.ffmpeg("-f", "lavfi", "-i", "color=c=gray:size=640x360:rate=10", "-f", "lavfi", "-i", "sine",
                "-t", "1", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", recording);
        // Two recipients, a phone number and an email, as the picker returns them.
        pickRecipients("555 0199\nfriend@example.com");
        assertEquals("To: 555 0199, friend@example.com", text(R.id.vcv_to));
        click(R.id.vcv_send);
        // The test waits until the sent list holds the one video before checking the outcome.
        Harness.waitUntil(() -> SentFragment.getVideoList().size() == 1);
        assertEquals("Sending video success", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.GOTOPAGE_INBOX, home.getCurrentPageIndex());

        ServerInterface server = ServiceGenerator.createService(ServerInterface.class);
        // The server lists the video under the phone number in +1 form and under the email, and
        // the subject it stored is Hi.
        List<GetVideoResponse> byMobile = server.getVideo("", "+15550199").execute().body();
        assertEquals(1, byMobile.size());
        assertEquals("Hi", byMobile.get(0).getSubject());
        assertEquals(1, server.getVideo("friend@example.com", "").execute().body().size());

        File uploaded = new File(System.getProperty("java.io.tmpdir"), "uploaded.mp4");
        // Downloads the uploaded file from the S3 URL the server reports.
        try (InputStream in = new URL(byMobile.get(0).getS3url()).openStream()) {
            Files.copy(in, uploaded.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // A whole mp4 with a picture and a sound track, as long as the clip.
        Harness.ffmpeg("-v", "error", "-xerror", "-i", uploaded.getPath(), "-map", "0:v:0", "-map", "0:a:0", "-f", "null", "-");
        // The card's text box at the bottom left is as wide as its widest line, the address and the
        // phone side by side: it darkens the grey up to x = 282 of 640 (either part alone would
        // end before x = 150), so its bottom row at x = 250 is darker than the plain grey.
        File frame = new File(System.getProperty("java.io.tmpdir"), "frame.gray");
        // Decodes the first frame as 8-bit grey, one byte per pixel in rows of 640.
        Harness.ffmpeg("-i", uploaded.getPath(), "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "gray", frame.getPath());
        byte[] pixels = Files.readAllBytes(frame.toPath());
        // Pixel (x, y) sits at y * 640 + x, so the plain-grey sample is byte 128600 and the box
        // sample is byte 217850.
        assertTrue((pixels[200 * 640 + 600] & 0xff) - (pixels[340 * 640 + 250] & 0xff) > 30);
    }

    @Test
    public void aRecordingWithNoSubjectIsSentAsItIs() throws Exception {
        startHome();
        click(R.id.fab_compose);
        // With the subject cleared, the asserts below check that the recording goes out and its
        // file is kept.
        home.getVideoSettingInfo().setSubject("");
        String recording = record().getStringExtra(PreviewMediaActivity.INTENT_VIDEO_URL);
        // A ready-made video from the harness replaces the recorder's output.
        Files.copy(Harness.video().toPath(), new File(recording).toPath(), StandardCopyOption.REPLACE_EXISTING);
        pickRecipients("friend@example.com");
        click(R.id.vcv_send);
        // Waits for either outcome toast, then requires success.
        Harness.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Sending video"));
        assertEquals("Sending video success", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(recording).exists());
    }

    @Test
    public void aBrokenRecordingIsNotSentAndIsDeleted() throws Exception {
        startHome();
        click(R.id.fab_compose);
        // Sending before any recipient is picked stops at a toast.
        click(R.id.vcv_send);
        assertEquals("Please select contact address you are going to send!", ShadowToast.getTextOfLatestToast());

        String recording = record().getStringExtra(PreviewMediaActivity.INTENT_VIDEO_URL);
        // Plain text in place of the recording makes the send fail.
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write("not a video".getBytes());
        }
        pickRecipients("friend@example.com");
        click(R.id.vcv_send);
        Harness.waitUntil(() -> "Sending video failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SentFragment.getVideoList().isEmpty());
        // The failed recording is deleted and nothing is listed as sent, yet the app still moves
        // to the inbox page.
        assertFalse(new File(recording).exists());
        assertEquals(HomeActivity.GOTOPAGE_INBOX, home.getCurrentPageIndex());
    }

    /** The device's address book. */
    public static class Contacts extends ContentProvider {
        /**
         * Rows are id, name, phone and email; Ben has no email and Cy no phone, so the phone
         * picker lists Ann and Ben and the email picker lists Ann and Cy.
         */
        private static final Object[][] PEOPLE = {
                {"1", "Ann Lee", "555 1234", "ann@example.com"},
                {"2", "Ben Ode", "555 9876", ""},
                {"3", "Cy Tran", "", "cy@example.com"},
        };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The contact list reports HAS_PHONE_NUMBER as 0 when the phone is empty, and
            // LOOKUP_KEY as key followed by the id.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (Object[] person : PEOPLE)
                    cursor.addRow(new Object[]{person[0], person[1], "key" + person[0], person[2].equals("") ? "0" : "1"});
                return cursor;
            }
            // Any other URI is treated as the email table; the first selection argument is the
            // 1-based contact id, so 2 reads Ben Ode's row.
            boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            MatrixCursor cursor = new MatrixCursor(new String[]{phones
                    ? ContactsContract.CommonDataKinds.Phone.NUMBER : ContactsContract.CommonDataKinds.Email.DATA});
            Object value = PEOPLE[Integer.parseInt(args[0]) - 1][phones ? 2 : 3];
            // An empty field yields an empty cursor, not a blank row.
            if (!value.equals(""))
                cursor.addRow(new Object[]{value});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Waits for the background work queued so far, which AsyncTask runs one at a time. */
    private static void drainAsyncTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind the earlier tasks, so it runs after them; await returns
        // false after 30 seconds, and the assert then fails.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void theContactsPickerSearchesSelectsAllAndReturnsTheChosenNumbers() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        startHome();
        // Lets any AsyncTask work queued while starting home finish before the picker is used.
        drainAsyncTasks();
        click(R.id.fab_compose);
        click(R.id.vcv_phone);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        GSAMultiContactsPickerActivity picker =
                Robolectric.buildActivity(GSAMultiContactsPickerActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lst_contacts);
        CheckBox selectAll = (CheckBox) picker.findViewById(R.id.chk_select);
        // Only Ann and Ben have phone numbers, and Done is hidden while nothing is selected.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, picker.findViewById(R.id.lv_done).getVisibility());

        ((EditText) picker.findViewById(R.id.ev_search)).setText("AN");
        // The search ignores case: AN matches Ann Lee only.
        assertEquals(1, list.getAdapter().getCount());
        selectAll.setChecked(true);
        assertEquals("   1/1 selected", selectAll.getText().toString());
        ((EditText) picker.findViewById(R.id.ev_search)).setText("");
        // Clearing the search keeps Ann selected out of two and unticks select all.
        assertEquals("   1/2 selected", selectAll.getText().toString());
        assertFalse(selectAll.isChecked());
        // populateItems lays out the list rows so row 1, Ben, can be clicked; selecting him makes
        // 2 of 2 and ticks select all again.
        shadowOf(list).populateItems();
        list.getChildAt(1).performClick();
        assertTrue(selectAll.isChecked());

        picker.findViewById(R.id.lv_done).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result Intent is handed to home as its activity result.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Harness.idle();
        // Chosen numbers are stored one per line under capture_to and shown comma-joined.
        assertEquals("555 1234\n555 9876", PrefManager.readPrefString("capture_to"));
        assertEquals("To: 555 1234, 555 9876", text(R.id.vcv_to));

        click(R.id.vcv_email);
        picker = Robolectric.buildActivity(GSAMultiContactsPickerActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ListView emails = (ListView) picker.findViewById(R.id.lst_contacts);
        // The email picker lists Ann, then Cy.
        assertEquals(2, emails.getAdapter().getCount());
        assertEquals("Ann Lee", ((com.dalvitia.model.ContactsItem) emails.getAdapter().getItem(0)).getName());
        assertEquals("Cy Tran", ((com.dalvitia.model.ContactsItem) emails.getAdapter().getItem(1)).getName());
    }

    @Test
    public void thePreviewPlayerShowsCaptionsOfCapturesAndReplaysFromItsMark() throws Exception {
        // Every media source reports a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent capture = new Intent(RuntimeEnvironment.getApplication(), PreviewMediaActivity.class)
                .putExtra(PreviewMediaActivity.INTENT_VIDEO_URL, Harness.video().getPath())
                .putExtra(PreviewMediaActivity.INTENT_AUDIO_URL, "/sdcard/DalviTia/song.m4a")
                .putExtra(PreviewMediaActivity.INTENT_CAPTION, "Hi")
                .putExtra(PreviewMediaActivity.INTENT_ADDITIONAL, "Name: Eve");
        ActivityController<PreviewMediaActivity> controller = Robolectric.buildActivity(PreviewMediaActivity.class, capture).setup();
        PreviewMediaActivity player = controller.get();
        android.widget.VideoView video = (android.widget.VideoView) player.findViewById(R.id.vv_video);
        // The video view plays the capture path exactly as given.
        assertEquals(Harness.video().getPath(), shadowOf(video).getVideoURIString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.tv_caption).getVisibility());
        assertEquals("Name: Eve", ((TextView) player.findViewById(R.id.tv_additional)).getText().toString());

        // The device prepares, plays and finishes the video.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        video.pause();
        // Completion shows the mark pane; tapping mark hides it and starts the video again.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, player.findViewById(R.id.lv_mark_pane).getVisibility());
        player.findViewById(R.id.iv_mark).performClick();
        assertEquals(View.GONE, player.findViewById(R.id.lv_mark_pane).getVisibility());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // The audio player is read from a private field so its state can be checked after the
        // activity is torn down; END means it was released.
        MediaPlayer audio = ReflectionHelpers.getField(player, "mediaAudio");
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());

        // A surprise preview copies the same extras but hides the caption, and tapping mark after
        // completion leaves the pane showing.
        Intent surprise = new Intent(capture).putExtra(PreviewMediaActivity.INTENT_PREVIEW,
                PreviewMediaActivity.PREVIEW_TYPE_SURPRISE);
        player = Robolectric.buildActivity(PreviewMediaActivity.class, surprise).setup().get();
        assertEquals(View.GONE, player.findViewById(R.id.tv_caption).getVisibility());
        shadowOf((android.widget.VideoView) player.findViewById(R.id.vv_video)).getOnCompletionListener().onCompletion(null);
        player.findViewById(R.id.iv_mark).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.lv_mark_pane).getVisibility());
    }
}
