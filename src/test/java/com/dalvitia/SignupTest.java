/*
 * Drives the signup screens with Robolectric against the test server. The tests cover the six-step
 * flow end to end, each step's toast for an empty field, refusal of a taken username, the
 * one-screen form that saves preferences only after registering, and the location autocomplete
 * list. Fields are typed by view id, and every click is followed by Harness.idle. next() builds
 * whatever activity a step started from its recorded intent, so steps chain without a real
 * activity stack. Replies that come later are awaited with Harness.waitUntil.
 */
package com.dalvitia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvitia.utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {

    @Before
    public void setUp() {
        // The SIM country is set before each test; the stepwise test expects it to become "+1" in
        // the country code field.
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("us");
        Harness.idle();
    }

    /** The activity that the given one started, as Android would start it. */
    private static Activity next(Activity activity) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // intent can be taken once; it gives null when nothing was started, and the next line then
        // throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The new activity is given the intent itself, so any extras the previous step put in it
        // are carried along.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // performClick runs the click handler at once; Harness.idle follows so that work the
        // handler posted runs before the test checks anything.
        activity.findViewById(id).performClick();
        Harness.idle();
    }

    @Test
    public void stepwiseSignupRegistersAndOpensHome() throws Exception {
        // The server refuses a known name under another email, so each run needs a fresh name.
        String username = Harness.unique("ann");
        Activity step = Robolectric.setupActivity(Signup1Activity.class);
        // The first step has no field to fill, and Next alone moves on.
        click(step, R.id.lv_next);
        step = next(step);
        type(step, R.id.ev_email, "ann@example.com");
        click(step, R.id.lv_next);
        step = next(step);
        type(step, R.id.ev_username, username);
        click(step, R.id.lv_next);
        step = next(step);
        // "+1" comes from the "us" SIM country set in setUp.
        assertEquals("+1", ((EditText) step.findViewById(R.id.ev_country_code)).getText().toString());
        type(step, R.id.ev_country_code, "+44");
        // The saved mobile asserted below, "+447700900", is the country code and the number joined
        // with nothing between them.
        type(step, R.id.ev_mobile, "7700900");
        click(step, R.id.lv_next);
        step = next(step);
        // Back on the mobile step, the typed country code and number are kept as they were.
        step.onBackPressed();
        // This works because going back starts the mobile step again with a new intent, which
        // next() picks up.
        step = next(step);
        click(step, R.id.lv_next);
        step = next(step);
        // The gender preference asserted as true at the end is the result of choosing female.
        click(step, R.id.rdo_female);
        click(step, R.id.lv_next);
        step = next(step);
        type(step, R.id.ev_location, "Paris, France");
        // Registration answers later, so the test waits for the step to finish rather than
        // checking right after the click.
        click(step, R.id.lv_done);

        final Activity last = step;
        Harness.waitUntil(() -> last.isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(last).getNextStartedActivity().getComponent().getClassName());
        assertEquals("+447700900", PrefManager.readPrefString("mobile"));
        assertTrue(PrefManager.readPrefBoolean("gender"));
    }

    @Test
    public void eachStepRefusesAnEmptyField() {
        // Each step is set up on its own, with nothing typed on earlier steps.
        Activity step = Robolectric.setupActivity(Signup2Activity.class);
        click(step, R.id.lv_next);
        assertEquals("Please input email!", ShadowToast.getTextOfLatestToast());
        // A text without an at sign fails the format check, which has a toast of its own.
        type(step, R.id.ev_email, "ann.example.com");
        click(step, R.id.lv_next);
        assertEquals("Please input correct email!", ShadowToast.getTextOfLatestToast());

        step = Robolectric.setupActivity(Signup3Activity.class);
        click(step, R.id.lv_next);
        assertEquals("Please input username!", ShadowToast.getTextOfLatestToast());

        step = Robolectric.setupActivity(Signup4Activity.class);
        click(step, R.id.lv_next);
        assertEquals("Please input mobile number!", ShadowToast.getTextOfLatestToast());
        // The mobile number is still empty, yet the toast now names the country code, so the
        // country code is checked before the mobile number.
        type(step, R.id.ev_country_code, "");
        click(step, R.id.lv_next);
        assertEquals("Please input country code!", ShadowToast.getTextOfLatestToast());

        step = Robolectric.setupActivity(Signup6Activity.class);
        click(step, R.id.lv_done);
        assertEquals("Please input location!", ShadowToast.getTextOfLatestToast());
        // A refused step starts no activity.
        assertTrue(shadowOf(step).getNextStartedActivity() == null);
    }

    @Test
    public void aTakenUsernameIsRefused() throws Exception {
        String username = Harness.unique("bob");
        Harness.signedUp(username, "bob@example.com", "+15550101");
        PrefManager.savePrefString("email", "other@example.com");
        Activity step = Robolectric.setupActivity(Signup6Activity.class);
        type(step, R.id.ev_location, "Rome, Italy");
        click(step, R.id.lv_done);

        // The refusal comes back after a server round trip, hence the wait for a toast.
        Harness.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Username already exist. Please set any other name.", ShadowToast.getTextOfLatestToast());
        // The step stays open after the refusal, so another name can be chosen.
        assertTrue(!step.isFinishing());
    }

    @Test
    public void oneScreenSignupSavesTheUserOnlyOnceRegistered() throws Exception {
        Activity signup = Robolectric.setupActivity(SignupActivity.class);
        String username = Harness.unique("cid");
        type(signup, R.id.ev_username, username);
        type(signup, R.id.ev_email, "cid@example.com");
        // The form checks its fields in turn: with username and email typed it asks for the mobile
        // number, then for the location.
        click(signup, R.id.lv_signup);
        assertEquals("Please input mobile number!", ShadowToast.getTextOfLatestToast());
        type(signup, R.id.ev_mobile, "+15550102");
        click(signup, R.id.lv_signup);
        assertEquals("Please input location!", ShadowToast.getTextOfLatestToast());
        // A refused form must leave the username preference unset, and an unset preference reads
        // back as "".
        assertEquals("", PrefManager.readPrefString("username"));

        type(signup, R.id.ev_location, "Tokyo, Japan");
        click(signup, R.id.lv_signup);
        Harness.waitUntil(signup::isFinishing);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(username, PrefManager.readPrefString("username"));
        assertEquals("Tokyo, Japan", PrefManager.readPrefString("location"));
    }

    @Test
    public void locationSuggestionsComeFromThePlacesServiceAndFillTheField() {
        // Both screens use the same location field id and must behave the same way.
        for (Class<? extends Activity> screen : new Class[]{Signup6Activity.class, SignupActivity.class}) {
            Activity activity = Robolectric.setupActivity(screen);
            final AutoCompleteTextView location = (AutoCompleteTextView) activity.findViewById(R.id.ev_location);
            location.requestFocus();
            // The mixed-case input "cA" must still find places, because the server compares
            // lower-cased text by substring; the server's place list gives 4 matches.
            location.setText("cA");
            // The suggestions arrive from the server after a delay, so the test waits until the
            // adapter holds any.
            Harness.waitUntil(() -> location.getAdapter().getCount() > 0);
            assertEquals(4, location.getAdapter().getCount());

            // Robolectric's windows never turn visible, so the host opens and lays out the list.
            location.showDropDown();
            ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
            // Measuring with 0, which is MeasureSpec.UNSPECIFIED, and laying out at 400 by 800
            // makes the list create its row views; without it getChildAt(1) would be null.
            list.measure(0, 0);
            list.layout(0, 0, 400, 800);
            // Position 1 is the second suggestion in the order the server returned them, and
            // clicking it must put that place's description into the field.
            list.performItemClick(list.getChildAt(1), 1, 1);
            Harness.idle();
            assertEquals("Cape Town, South Africa", location.getText().toString());
        }
    }
}
