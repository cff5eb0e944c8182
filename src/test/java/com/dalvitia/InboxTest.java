/*
 * Exercises the inbox and the pages next to it end to end. Harness.sendVideo uploads the test clip
 * as another user, and HomeActivity then fetches the list from the server and downloads each file.
 * The tests check rows, the unread badge, playback results and the seen notice, reply, forward and
 * delete, refetching, search, thumbnails, likes, the Nice page, button layout and the sent list.
 * setUp only signs a user up. Each test queues its uploads first and calls startHome afterwards,
 * so the first fetch sees them. InboxFragment's static video list outlives the activity, and
 * serverKeys asks the server directly what it still lists for the user.
 */
package com.dalvitia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvitia.dbhelper.DBHelper;
import com.dalvitia.fragments.InboxFragment;
import com.dalvitia.http_retrofit.ServerInterface;
import com.dalvitia.http_retrofit.ServiceGenerator;
import com.dalvitia.http_retrofit.response.GetVideoResponse;
import com.dalvitia.model.VideoItem;
import com.dalvitia.utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /**
     * The user's email. It is the recipient address for uploads and the key for queries to the
     * server.
     */
    private String email;
    /**
     * Kept so that a test can drive the activity to destroy and start a new one.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The username comes from a separate unique() call, so it differs from this email's
        // prefix.
        email = Harness.unique("eve") + "@example.com";
        Harness.signedUp(Harness.unique("eve"), email, "+15550400");
    }

    /**
     * Called only after a test's uploads, so the fetch that start-up triggers already finds them.
     */
    private void startHome() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        Harness.idle();
    }

    private ListView list() {
        ListView list = (ListView) home.findViewById(R.id.lst_videos);
        // populateItems lays out the adapter's rows, so getChildAt returns views. Calling list()
        // again after a change lays them out anew.
        shadowOf(list).populateItems();
        return list;
    }

    private View row(int position) {
        return list().getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * An item counts as downloaded once its file path is non-empty. The wait demands exactly count
     * such items, so one too many would also time out.
     */
    private void waitForDownloads(final int count) {
        Harness.waitUntil(() -> {
            int downloaded = 0;
            for (VideoItem item : InboxFragment.getVideoList())
                if (!item.getDownloadedFilePath().isEmpty())
                    downloaded++;
            return downloaded == count;
        });
    }

    @Test
    public void inboxFetchesDownloadsBadgesAndPlaysWithASeenNotice() throws Exception {
        // Signup keeps the mobile number as typed; a sender addresses it without the spaces.
        PrefManager.savePrefString("mobile", "+1555 0401");
        // The returned hash key is checked later against the server's seen record. Card type 0
        // without delete-after-view is a plain video.
        String key = Harness.sendVideo("alice", "+15550401", "Hello", 0, false);
        startHome();
        waitForDownloads(1);

        VideoItem item = InboxFragment.getVideoList().get(0);
        // The downloaded file must match the uploaded clip byte for byte.
        assertArrayEquals(Files.readAllBytes(Harness.video().toPath()),
                Files.readAllBytes(new File(item.getDownloadedFilePath()).toPath()));
        assertEquals("alice", text(row(0), R.id.tv_name));
        assertEquals("Hello", text(row(0), R.id.tv_subject));
        TextView badge = (TextView) home.findViewById(R.id.tv_inbox_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // One unseen video gives a badge reading "1".
        assertEquals("1", badge.getText().toString());

        row(0).performClick();
        // Tapping a row starts PreviewMediaActivity for a result with the local file's path.
        // Returning RESULT_OK is what makes the app send the seen notice.
        Intent play = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PreviewMediaActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(item.getDownloadedFilePath(), play.getStringExtra(PreviewMediaActivity.INTENT_VIDEO_URL));
        shadowOf(home).receiveResult(play, Activity.RESULT_OK, null);
        Harness.waitUntil(() -> Harness.SERVER.isSeenBy(key, email));
        assertEquals(View.GONE, badge.getVisibility());
        // Once seen, the server lists no video for this email and the stored mobile.
        assertTrue(serverKeys().isEmpty());
    }

    @Test
    public void aSelectedVideoIsRepliedToForwardedAndDeletedWithAServerNotice() throws Exception {
        Harness.sendVideo("alice", email, "First", 0, false);
        String key = Harness.sendVideo("bob", email, "Second", 0, false);
        startHome();
        waitForDownloads(2);
        // Bob's video was sent second and is listed first.
        assertEquals("bob", text(row(0), R.id.tv_name));

        home.findViewById(R.id.lv_reply).performClick();
        // Reply with nothing selected only shows a warning toast.
        assertEquals(home.getString(R.string.warning_select_videoitem), ShadowToast.getTextOfLatestToast());

        // A long click selects the row that the action buttons act on.
        row(0).performLongClick();
        home.findViewById(R.id.lv_reply).performClick();
        Harness.idle();
        assertEquals(HomeActivity.GOTOPAGE_VIDEO_CAPTURE, home.getCurrentPageIndex());
        // Reply addresses the sender's email, which sendVideo built as from + "@example.com", and
        // prefixes the subject with "Re: ".
        assertEquals("bob@example.com", PrefManager.readPrefString("capture_to"));
        assertEquals("Re: Second", home.getVideoSettingInfo().getSubject());
        home.onBackPressed();

        row(0).performLongClick();
        home.findViewById(R.id.lv_forward).performClick();
        Harness.idle();
        // Forward leaves the recipient empty and shows the send button at once.
        assertEquals(HomeActivity.VIDEOCAPTURE_TYPE_FORWARD, HomeActivity.getVideoCaptureType());
        assertEquals("", PrefManager.readPrefString("capture_to"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.vcv_send).getVisibility());
        home.findViewById(R.id.vcv_retake).performClick();
        // Retaking on a forward must not delete the downloaded file that is being forwarded.
        assertTrue(new File(InboxFragment.getSelectedItem().getDownloadedFilePath()).exists());
        home.onBackPressed();

        row(0).performLongClick();
        home.findViewById(R.id.lv_bin).performClick();
        Harness.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        assertEquals(1, InboxFragment.getVideoList().size());
        assertEquals("alice", text(row(0), R.id.tv_name));
        // The server list drops from 2 to 1, and the key that is gone is Bob's.
        Harness.waitUntil(() -> serverKeys().size() == 1);
        assertFalse(serverKeys().contains(key));
    }

    /**
     * Reads the stored mobile each time it is called, so a test that changes the preference
     * queries with the new value.
     */
    private List<String> serverKeys() throws Exception {
        List<String> keys = new ArrayList<>();
        for (GetVideoResponse video : ServiceGenerator.createService(ServerInterface.class)
                .getVideo(email, PrefManager.readPrefString("mobile")).execute().body())
            keys.add(video.getFileHashKey());
        return keys;
    }

    @Test
    public void aDeleteAfterViewVideoGoesOnceSeen() throws Exception {
        // The last argument asks for the video to be deleted once the recipient has seen it.
        String key = Harness.sendVideo("cat", email, "Once", 0, true);
        startHome();
        waitForDownloads(1);
        File file = new File(InboxFragment.getVideoList().get(0).getDownloadedFilePath());

        row(0).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Harness.waitUntil(() -> Harness.SERVER.isSeenBy(key, email));
        assertEquals("Deleting video as sender requested", ShadowToast.getTextOfLatestToast());
        // Once seen, the video leaves the list, its local file and the server, and a toast
        // explains why.
        assertTrue(InboxFragment.getVideoList().isEmpty());
        assertFalse(file.exists());
        assertTrue(serverKeys().isEmpty());
    }

    @Test
    public void aFetchAgainAddsNoKnownVideoAndSearchFilters() throws Exception {
        Harness.sendVideo("dora", email, "Lunch", 0, false);
        Harness.sendVideo("finn", email, "Dinner", 0, false);
        startHome();
        waitForDownloads(2);

        Harness.sendVideo("gwen", email, "Snack", 0, false);
        // Refetching adds only the new upload: three items, not five, so known keys are skipped.
        home.getCurrentFragment().initialize();
        waitForDownloads(3);
        assertEquals(3, InboxFragment.getVideoList().size());

        home.findViewById(R.id.lv_search).performClick();
        ((EditText) home.findViewById(R.id.ev_search)).setText(" LUN ");
        // The query " LUN " matches only "Lunch", so search trims spaces and ignores case.
        Harness.idle();
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("dora", text(row(0), R.id.tv_name));
    }

    @Test
    public void aThumbnailIsMadeFromTheDownloadedVideo() throws Exception {
        Harness.sendVideo("gil", email, "Look", 0, false);
        startHome();
        waitForDownloads(1);
        VideoItem item = InboxFragment.getVideoList().get(0);
        // Right after download there is no thumbnail yet.
        assertEquals("", item.getThumbnailFilePath());

        // The device's decoder gives the file's first frame.
        ShadowMediaMetadataRetriever.addFrame(item.getDownloadedFilePath(), 1,
                Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888));
        // Redrawing the rows makes the thumbnail from the frame registered for this file.
        home.getCurrentFragment().search("");
        assertTrue(new File(item.getThumbnailFilePath()).exists());
        View shown = row(0);
        // The play mark shows once a thumbnail exists.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.iv_playmark).getVisibility());

        // The row, reused for a video with no thumbnail, shows the placeholder again.
        assertTrue(new File(item.getThumbnailFilePath()).delete());
        // Passing the old row as convertView reuses it. With the file deleted, the image must fall
        // back to the placeholder.
        list().getAdapter().getView(0, shown, list());
        ImageView thumb = (ImageView) shown.findViewById(R.id.iv_thumb);
        assertEquals(R.drawable.thumb_placeholder, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aLikedVideoIsKeptAndListedOnTheNicePage() throws Exception {
        Harness.sendVideo("hana", email, "Smile", 0, false);
        Harness.sendVideo("ivan", email, "Road trip", 0, false);
        startHome();
        waitForDownloads(2);

        row(0).findViewById(R.id.ib_liked).performClick();
        row(1).findViewById(R.id.ib_liked).performClick();
        assertTrue(InboxFragment.getVideoList().get(0).isLiked());
        home.gotoPage(HomeActivity.GOTOPAGE_NICE);
        // Both liked videos show on the Nice page.
        assertEquals(2, list().getAdapter().getCount());

        // Typing filters the page as it goes.
        home.findViewById(R.id.lv_search).performClick();
        EditText search = (EditText) home.findViewById(R.id.ev_search);
        search.setText("trip");
        assertEquals(1, list().getAdapter().getCount());
        assertEquals("ivan", text(row(0), R.id.tv_name));
        // Rows on the Nice page hide the time.
        assertEquals(View.GONE, row(0).findViewById(R.id.tv_comm_time).getVisibility());
        search.setText("zzz");
        // No match shows the empty message instead of rows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_empty_message).getVisibility());
        search.setText("");
        assertEquals(2, list().getAdapter().getCount());

        // Back on the inbox after a restart, the likes are read from the database.
        controller.pause().stop().destroy();
        // The static list would otherwise survive the restart. Clearing it proves that the two
        // items and their likes come back from the database, before any download finishes.
        InboxFragment.getVideoList().clear();
        startHome();
        assertEquals(2, InboxFragment.getVideoList().size());
        assertTrue(InboxFragment.getVideoList().get(0).isLiked());
        assertTrue(InboxFragment.getVideoList().get(1).isLiked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theInboxButtonsStandOnOneLineAt360dp() {
        startHome();
        for (int id : new int[]{R.id.lv_reply, R.id.lv_reply_all, R.id.lv_forward, R.id.lv_bin}) {
            Button button = (Button) home.findViewById(id);
            assertEquals(1, button.getLineCount());
            // Every button must sit on the same row as reply.
            assertEquals(home.findViewById(R.id.lv_reply).getTop(), button.getTop());
        }
    }

    @Test
    public void theSentListSearchesAndPlays() {
        VideoItem sent = new VideoItem();
        sent.setFileHashKey("sent-1");
        sent.setName("me");
        sent.setSubject("Holiday");
        sent.setDownloadedFilePath("/sdcard/DalviTia/Camera/Sent/holiday.mp4");
        // commTime is in seconds: now minus 3 × 3600 = 10800 seconds, which the row shows as "3
        // hours ago".
        sent.setCommTime((int) (System.currentTimeMillis() / 1000) - 3 * 3600);
        // The item goes straight into the database's "Sent" table, with no server involved.
        new DBHelper(RuntimeEnvironment.getApplication()).addVideo("Sent", sent);
        startHome();
        home.gotoPage(HomeActivity.GOTOPAGE_SENT);
        assertEquals("3 hours ago", text(row(0), R.id.tv_comm_time));

        home.findViewById(R.id.lv_search).performClick();
        ((EditText) home.findViewById(R.id.ev_search)).setText("beach");
        // "beach" matches nothing, so the empty message shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_empty_message).getVisibility());
        ((EditText) home.findViewById(R.id.ev_search)).setText("holi");
        // After "holi" the only row is "Holiday". Tapping it starts a preview of the local path in
        // inbox preview mode.
        row(0).performClick();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(sent.getDownloadedFilePath(), play.getStringExtra(PreviewMediaActivity.INTENT_VIDEO_URL));
        assertEquals(PreviewMediaActivity.PREVIEW_TYPE_INBOX, play.getIntExtra(PreviewMediaActivity.INTENT_PREVIEW, -1));
    }
}
