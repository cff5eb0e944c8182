/*
 * Drives the home screen under Robolectric: drawer navigation, the search toggle, compose and
 * back, double back to exit, saved category settings, the orientation sensor's listener across the
 * activity's life, and the extra text each card type adds. Each test starts from setUp, which
 * signs up a fresh user through Harness and builds a resumed HomeActivity. The helpers click a
 * view and then drain the main looper, so work posted by the click has run before the test checks
 * titles, visibilities or the current fragment.
 */
package com.dalvitia;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvitia.fragments.ChooseSubjectFragment;
import com.dalvitia.fragments.SentFragment;
import com.dalvitia.fragments.VideoCaptureFragment;
import com.dalvitia.fragments.VideoSettingDefaultFragment;
import com.dalvitia.utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The activity built in setUp. The helpers all read from it, and each test gets a new one.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Each unique() call gives a different name, so the username and the email prefix differ
        // from each other and from every other test's.
        Harness.signedUp(Harness.unique("dan"), Harness.unique("dan") + "@example.com", "+15550300");
        // setup() carries the activity through create, start and resume. idle() then runs whatever
        // those steps posted.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Harness.idle();
    }

    /**
     * Idling after the click lets handlers posted by the click finish before the caller asserts.
     */
    private void click(int id) {
        home.findViewById(id).performClick();
        Harness.idle();
    }

    /**
     * The toolbar title is how these tests tell which page is showing.
     */
    private String title() {
        return ((TextView) home.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Opens the drawer, picks a page, and lets the drawer settle (it never animates here). */
    private void navigate(int navId) {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        click(R.id.lv_toggle_drawer);
        // Without settling, isDrawerOpen would still report the state from before the click.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        click(navId);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * Moves the looper clock on by one second, lets the drawer's scroller reach its end through
     * computeScroll, and then runs anything that posted.
     */
    private static void settle(DrawerLayout drawer) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        Harness.idle();
    }

    @Test
    public void aClosedHomeScreenStopsListeningToTheOrientationSensor() {
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        // The home from setUp was built before any accelerometer existed, so the single listener
        // counted below belongs to the controller's activity alone.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // After the whole teardown, no listener may be left registered.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void drawerPagesSearchComposeBackAndDoubleBackExit() {
        // The inbox is the page shown after start-up.
        assertEquals("Inbox", title());
        navigate(R.id.nav_sent);
        assertEquals("Sent", title());
        assertTrue(home.getCurrentFragment() instanceof SentFragment);

        click(R.id.lv_search);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ev_search).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_title).getVisibility());
        click(R.id.lv_search);
        assertEquals(View.GONE, home.findViewById(R.id.ev_search).getVisibility());

        // Composing hides the fab as INVISIBLE, not GONE, and shows a back button. The title
        // becomes the app name until back restores the page's own title.
        click(R.id.fab_compose);
        assertEquals(home.getString(R.string.app_name), title());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lv_back).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.fab_compose).getVisibility());
        click(R.id.lv_back);
        assertEquals("Sent", title());

        // The first back only shows the quit toast. After 2100 ms the window has passed, so the
        // second back starts over and the third, which comes straight after it, finishes the
        // activity.
        home.onBackPressed();
        assertEquals(home.getString(R.string.quit_message), ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void categorySettingsAreSavedAndShownAgain() {
        navigate(R.id.nav_setting);
        assertEquals("Setting", title());
        CheckBox music = (CheckBox) home.findViewById(R.id.chk_music);
        // The music category starts out checked when nothing has been saved.
        assertTrue(music.isChecked());
        music.setChecked(false);
        click(R.id.lv_save);
        assertEquals("Setting values are saved!", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefManager.readPrefBoolean("setting_music", true));

        // Leaving the page and coming back rebuilds the checkboxes from preferences. Dance was
        // never touched, so it keeps its default.
        home.gotoPage(HomeActivity.GOTOPAGE_INBOX);
        home.gotoPage(HomeActivity.GOTOPAGE_SETTING);
        assertFalse(((CheckBox) home.findViewById(R.id.chk_music)).isChecked());
        assertTrue(((CheckBox) home.findViewById(R.id.chk_dance)).isChecked());
    }

    @Test
    public void backFromSettingsAndSubjectPagesKeepsTheRootPage() {
        // Each back pops one level: settings returns to capture, subject returns to capture, and
        // capture returns to the Sent root page.
        navigate(R.id.nav_sent);
        click(R.id.fab_compose);
        click(R.id.vcv_setting);
        assertTrue(home.getCurrentFragment() instanceof VideoSettingDefaultFragment);
        click(R.id.lv_back);
        assertTrue(home.getCurrentFragment() instanceof VideoCaptureFragment);
        click(R.id.vcv_caption);
        assertTrue(home.getCurrentFragment() instanceof ChooseSubjectFragment);
        click(R.id.lv_back);
        assertTrue(home.getCurrentFragment() instanceof VideoCaptureFragment);
        click(R.id.lv_back);
        assertEquals("Sent", title());
    }

    @Test
    public void additionalStringFollowsTheCardType() {
        // Type 0 reports no additional string until a default name is saved.
        home.getVideoSettingInfo().setType(0);
        assertFalse(home.hasAdditionalString());
        PrefManager.savePrefString("video_setting_default_name", "Eve");
        assertEquals("Name: Eve", home.getAdditionalString());

        home.getVideoSettingInfo().setType(1);
        PrefManager.savePrefString("video_setting_order_name", "Eve");
        PrefManager.savePrefString("video_setting_order_address", "1 Main St");
        assertTrue(home.hasAdditionalString());
        // For type 1 the delivery address line comes before the name line.
        assertEquals("Delivery address: 1 Main St\nName: Eve", home.getAdditionalString());

        home.getVideoSettingInfo().setType(2);
        assertFalse(home.hasAdditionalString());
        // With no medical history saved, type 2 yields an empty string. Only a saved value brings
        // in the label.
        assertEquals("", home.getAdditionalString());
        PrefManager.savePrefString("video_setting_patient_medical_history", "None");
        assertEquals("Medical History of last report if any: None", home.getAdditionalString());

        home.getVideoSettingInfo().setType(3);
        assertFalse(home.hasAdditionalString());
        PrefManager.savePrefString("video_setting_visitingcard_company", "Acme");
        PrefManager.savePrefString("video_setting_visitingcard_website", "acme.example");
        assertTrue(home.hasAdditionalString());
        // Only company and website are set here, so the empty fields leave their newline and tab
        // separators between the two values.
        assertEquals("Acme\n\n\n\n\n\t\n\t\nacme.example", home.getAdditionalString());

        home.getVideoSettingInfo().setType(4);
        assertFalse(home.hasAdditionalString());
        PrefManager.savePrefString("video_setting_alarm_text", "Wake up");
        assertEquals("Alarm text: Wake up", home.getAdditionalString());

        home.getVideoSettingInfo().setType(5);
        PrefManager.savePrefString("video_setting_surprise_from", "Sam");
        assertTrue(home.hasAdditionalString());
        // trim() is needed because the surprise text carries extra whitespace around "From: Sam".
        assertEquals("From: Sam", home.getAdditionalString().trim());
    }
}
