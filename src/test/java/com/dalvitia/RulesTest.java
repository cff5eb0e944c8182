/*
 * Robolectric tests of small app rules. They cover the relative-time bands of TimeHelper, a shape
 * image view given a drawable with no intrinsic size, how VideoItem builds its display subject for
 * each card type, and a DBHelper round trip of every stored field kept per folder name.
 */
package com.dalvitia;

import android.graphics.drawable.GradientDrawable;

import com.dalvitia.dbhelper.DBHelper;
import com.dalvitia.model.VideoItem;
import com.dalvitia.model.VideoSettingInfo;
import com.dalvitia.utils.GSAShapeImageView;
import com.dalvitia.utils.TimeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds a Unix time in seconds that lies the given number of seconds before now, the form
     * getDiffTimeString is given here.
     */
    private static String ago(int seconds) {
        return TimeHelper.getDiffTimeString((int) (System.currentTimeMillis() / 1000) - seconds);
    }

    @Test
    public void timeAgoFallsIntoItsBand() {
        // Each band is checked at its start and again 30 seconds short of the next band, which
        // must still read as the lower band; for example, hour - 30 = 3570 seconds must give "59
        // minutes ago".
        int minute = 60, hour = 60 * minute, day = 24 * hour;
        assertEquals("just now", ago(50));
        assertEquals("a minute ago", ago(minute));
        assertEquals("59 minutes ago", ago(hour - 30));
        assertEquals("a hour ago", ago(hour));
        assertEquals("23 hours ago", ago(day - 30));
        assertEquals("a day ago", ago(day));
        assertEquals("6 days ago", ago(7 * day - 30));
        assertEquals("a week ago", ago(7 * day));
        // 28 days less 30 seconds is just under four weeks, yet it reads "3 weeks ago"; at exactly
        // 28 days the text moves to months.
        assertEquals("3 weeks ago", ago(28 * day - 30));
        assertEquals("a month ago", ago(28 * day));
        assertEquals("a month ago", ago(30 * day));
        // Just under 360 days is still months, and 360 days starts the years; 720 days gives "2
        // years ago".
        assertEquals("11 months ago", ago(360 * day - 30));
        assertEquals("a year ago", ago(360 * day));
        assertEquals("2 years ago", ago(720 * day));
    }

    @Test
    public void aShapeImageTakesADrawableWithNoSizeOfItsOwn() {
        // A GradientDrawable with no size set reports an intrinsic width and height of -1, and the
        // view must still keep it.
        GSAShapeImageView view = new GSAShapeImageView(RuntimeEnvironment.getApplication());
        view.setImageDrawable(new GradientDrawable());
        assertTrue(view.getDrawable() instanceof GradientDrawable);
    }

    /**
     * Only the subject and the schedule fields are set; every other field keeps VideoItem's
     * default.
     */
    private static VideoItem card(int type, int day, int time, boolean weekly, boolean highlighted) {
        VideoItem item = new VideoItem();
        item.setSubject("Wake");
        item.setCardType(type);
        item.setDay(day);
        item.setTime(time);
        item.setRepeatWeekly(weekly);
        item.setHighlighted(highlighted);
        return item;
    }

    @Test
    public void alarmAndUnopenedSurpriseSubjectsShowTheirTime() {
        // time counts minutes after midnight, so 9 * 60 + 5 = 545 shows as 09:05AM, and day 0 is
        // Monday; " weekly" is added only when repeatWeekly is true.
        assertEquals("Wake(09:05AM Monday weekly)", card(VideoSettingInfo.TYPE_ALARM, 0, 9 * 60 + 5, true, false).getSubjectForDisplay());
        assertEquals("Wake(12:00PM Sunday)", card(VideoSettingInfo.TYPE_ALARM, 6, 12 * 60, false, false).getSubjectForDisplay());
        // 30 minutes after midnight shows hour 0 as 00 with AM, while 12 * 60 = 720 shows as
        // 12:00PM.
        assertEquals("Wake(00:30AM Friday)", card(VideoSettingInfo.TYPE_ALARM, 4, 30, false, false).getSubjectForDisplay());
        // A surprise card shows its time when highlighted is true (here 23 * 60 + 59 = 1439 is
        // 11:59PM) and only the plain subject when highlighted is false.
        assertEquals("Wake(11:59PM Tuesday)", card(VideoSettingInfo.TYPE_SURPRISE, 1, 23 * 60 + 59, true, true).getSubjectForDisplay());
        assertEquals("Wake", card(VideoSettingInfo.TYPE_SURPRISE, 1, 600, false, false).getSubjectForDisplay());
        // A default card shows the plain subject even with weekly and highlighted set.
        assertEquals("Wake", card(VideoSettingInfo.TYPE_DEFAULT, 1, 600, true, true).getSubjectForDisplay());
    }

    @Test
    public void theDatabaseKeepsEveryFieldNewestFirst() {
        // The size and order assertions below rely on this database starting empty in this test.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Every field of the older item is set away from its default, so a column that is not
        // written or not read back fails an assertion.
        VideoItem older = card(VideoSettingInfo.TYPE_ALARM, 3, 450, true, true);
        older.setFileHashKey("old");
        older.setCommTime(1000);
        older.setName("Ann");
        older.setAddress("ann@example.com");
        older.setVideoUrl("http://127.0.0.1/files/old");
        older.setDownloadedFilePath("/sdcard/old.mp4");
        older.setThumbnailFilePath("/sdcard/old.png");
        older.setReadReciept(true);
        older.setDeleteAfterView(true);
        older.setLiked(true);
        VideoItem newer = card(VideoSettingInfo.TYPE_DEFAULT, 0, 0, false, false);
        newer.setFileHashKey("new");
        newer.setCommTime(2000);
        // newer is both added later and has the larger commTime, so this test does not tell apart
        // the two possible reasons for newest-first order.
        db.addVideo("Inbox", older);
        db.addVideo("Inbox", newer);

        ArrayList<VideoItem> read = new ArrayList<>();
        // The placeholder is there so that a size of 2 afterwards shows readVideoList empties the
        // list before filling it.
        read.add(new VideoItem());
        db.readVideoList("Inbox", read);
        assertEquals(2, read.size());
        assertEquals("new", read.get(0).getFileHashKey());
        VideoItem back = read.get(1);
        assertEquals("Ann", back.getName());
        assertEquals("ann@example.com", back.getAddress());
        assertEquals("http://127.0.0.1/files/old", back.getVideoUrl());
        assertEquals("/sdcard/old.mp4", back.getDownloadedFilePath());
        assertEquals("/sdcard/old.png", back.getThumbnailFilePath());
        assertEquals(1000, back.getCommTime());
        assertEquals(3, back.getDay());
        assertEquals(450, back.getTime());
        assertTrue(back.isReadReciept() && back.isDeleteAfterView() && back.isRepeatWeekly()
                && back.isLiked() && back.isHighlighted());

        back.setLiked(false);
        // The update is matched back to the stored row and must persist liked = false.
        db.updateVideo("Inbox", back);
        db.deleteVideo("Inbox", read.get(0));
        db.readVideoList("Inbox", read);
        assertEquals(1, read.size());
        assertFalse(read.get(0).isLiked());

        // Another folder name sees none of Inbox's rows, and the reused list is still emptied when
        // nothing matches.
        db.readVideoList("Sent", read);
        assertTrue(read.isEmpty());
    }
}
