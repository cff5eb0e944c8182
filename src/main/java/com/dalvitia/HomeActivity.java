/*
 * Runs the app's main screen: a side drawer with Inbox, Sent, Nice and Setting pages, plus a flow
 * into video capture and its subject and setting pages, each shown by swapping one new fragment
 * into frag_Container. onCreate loads the inbox and sent lists from DBHelper, schedules alarms for
 * inbox items, wires the toolbar and drawer clicks, then opens Inbox. gotoPage is the single route
 * for page changes; it then calls refreshControls to fit the toolbar and compose button to the new
 * page index. Static fields hold state the fragments share: capture type, VideoSettingInfo,
 * DBHelper and the current fragment. Sending reads recipients and settings from PrefManager,
 * uploads through DalvitiaHttpHelper and, on success, adds a new item to the Sent list and
 * database.
 */
package com.dalvitia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalvitia.application.DalvitiaApplication;
import com.dalvitia.dbhelper.DBHelper;
import com.dalvitia.fragments.BaseFragment;
import com.dalvitia.fragments.ChooseSubjectFragment;
import com.dalvitia.fragments.InboxFragment;
import com.dalvitia.fragments.NiceFragment;
import com.dalvitia.fragments.SentFragment;
import com.dalvitia.fragments.SettingFragment;
import com.dalvitia.fragments.VideoCaptureFragment;
import com.dalvitia.fragments.VideoSettingAlarmFragment;
import com.dalvitia.fragments.VideoSettingDefaultFragment;
import com.dalvitia.fragments.VideoSettingOrderFragment;
import com.dalvitia.fragments.VideoSettingPatientFragment;
import com.dalvitia.fragments.VideoSettingSurpriseFragment;
import com.dalvitia.fragments.VideoSettingVisitingcardFragment;
import com.dalvitia.http_retrofit.request.VideoInfoRequest;
import com.dalvitia.http_retrofit.response.SendVideoResponse;
import com.dalvitia.model.ConstData;
import com.dalvitia.model.VideoItem;
import com.dalvitia.model.VideoSettingInfo;
import com.dalvitia.pushnotifications.GcmRegister;
import com.dalvitia.utils.AlarmService;
import com.dalvitia.utils.BitmapHelper;
import com.dalvitia.utils.BusyHelper;
import com.dalvitia.utils.FileHelper;
import com.dalvitia.utils.HashKeyHelper;
import com.dalvitia.utils.DalvitiaHttpHelper;
import com.dalvitia.utils.PrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import me.leolin.shortcutbadger.ShortcutBadger;

public class HomeActivity extends AppCompatActivity {

    /**
     * Holds a Surface.ROTATION_* value taken from the device sensor by the orientation listener
     * built in onCreate, not from the display's own rotation.
     */
    private int currentOrientation = Surface.ROTATION_0;

    public int getCurrentOrientation() {
        return currentOrientation;
    }

    /**
     * Each page index is also the position of that page's tag in fragmentTags and its case in
     * createFragment. The numeric order matters too: refreshControls shows search and compose only
     * below GOTOPAGE_SETTING and the back arrow only above it, and gotoPage picks the slide
     * direction by comparing indexes.
     */
    public final static int GOTOPAGE_INBOX = 0;
    public final static int GOTOPAGE_SENT = 1;
    public final static int GOTOPAGE_NICE = 2;
    public final static int GOTOPAGE_SETTING = 3;
    public final static int GOTOPAGE_VIDEO_CAPTURE = 4;
    public final static int GOTOPAGE_CHOOSE_SUBJECT = 5;

    /**
     * Set by gotoVideoCapturePage: REPLY fills the recipient and a "Re:" subject from the selected
     * item, FORWARD gives a "Fwd:" subject, and DEFAULT gives neither.
     */
    public final static int VIDEOCAPTURE_TYPE_DEFAULT = 0;
    public final static int VIDEOCAPTURE_TYPE_REPLY = 1;
    public final static int VIDEOCAPTURE_TYPE_FORWARD = 2;

    /**
     * Static, so fragments can read it without a reference to the activity; it outlives any one
     * activity instance.
     */
    private static int g_nVideoCaptureType = VIDEOCAPTURE_TYPE_DEFAULT;

    public static int getVideoCaptureType() {
        return g_nVideoCaptureType;
    }

    public static void setVideoCaptureType(int videoCaptureType) {
        g_nVideoCaptureType = videoCaptureType;
    }

    /**
     * One shared instance, reset by resetByDefault each time gotoVideoCapturePage opens the
     * capture page. Its type chooses the page gotoVideoSettingPage opens and the preference keys
     * hasAdditionalString and getAdditionalString read.
     */
    private static VideoSettingInfo g_videoSettingInfo = new VideoSettingInfo();

    /**
     * Setting page indexes 6 to 11 follow CHOOSE_SUBJECT; all are above GOTOPAGE_SETTING, so
     * refreshControls gives them the back arrow and the "Video Setting" title.
     */
    public final static int GOTOPAGE_VIDEO_SETTING_DEFAULT = 6;
    public final static int GOTOPAGE_VIDEO_SETTING_ORDER = 7;
    public final static int GOTOPAGE_VIDEO_SETTING_PATIENT = 8;
    public final static int GOTOPAGE_VIDEO_SETTING_VISITING_CARD = 9;
    public final static int GOTOPAGE_VIDEO_SETTING_ALARM = 10;
    public final static int GOTOPAGE_VIDEO_SETTING_SURPRISE = 11;

    public static VideoSettingInfo getVideoSettingInfo() {
        return g_videoSettingInfo;
    }

    /**
     * -1 means no page shown yet; gotoPage then skips the transition animation.
     * mSavedRootPageIndex keeps the page that was showing when capture opened, so leaving capture
     * returns there.
     */
    private int mCurrentPageIndex = -1;
    private int mSavedRootPageIndex = -1;
    /**
     * Static and replaced on every page change; the search watcher, the send button and the push
     * handler all call into whatever fragment it holds.
     */
    private static BaseFragment mCurrentFragment = null;

    public int getCurrentPageIndex () {
        return mCurrentPageIndex;
    }
    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    private DrawerLayout dlMain;
    private NavigationView navView;
    private View navInbox;
    private View navSent;
    private View navNice;
    private View navSetting;

    private TextView tvTitle;
    private EditText evSearch;
    private View lvToggleDrawer;
    private View lvBack;
    private View lvSearch;
    private View lvSend;

    private TextView tvName;
    private TextView tvInboxBadge;

    private FloatingActionButton fabCompose;

    /**
     * Created in onCreate; getDBHelper returns null before the first onCreate runs.
     */
    private static DBHelper g_dbHelper = null;

    public static DBHelper getDBHelper() {
        return g_dbHelper;
    }

    /**
     * Order must match the GOTOPAGE_ values because gotoPage indexes this array by page index,
     * e.g. GOTOPAGE_CHOOSE_SUBJECT (5) takes ChooseSubjectFragment's name. An index above 11
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] fragmentTags = {
            InboxFragment.class.getName(),
            SentFragment.class.getName(),
            NiceFragment.class.getName(),
            SettingFragment.class.getName(),
            VideoCaptureFragment.class.getName(),
            ChooseSubjectFragment.class.getName(),
            VideoSettingDefaultFragment.class.getName(),
            VideoSettingOrderFragment.class.getName(),
            VideoSettingPatientFragment.class.getName(),
            VideoSettingVisitingcardFragment.class.getName(),
            VideoSettingAlarmFragment.class.getName(),
            VideoSettingSurpriseFragment.class.getName()
    };

    /**
     * Set by the first back press on a root page and cleared by a delayed runnable 2000 ms later;
     * a second press inside that window finishes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;

    private SimpleOrientationListener mOrientationListener = null;

    /**
     * Base listener with an empty callback; onCreate overrides it anonymously. It is an inner
     * (non-static) class, so that override can write this activity's currentOrientation.
     */
    public abstract class SimpleOrientationListener extends OrientationEventListener {
        public SimpleOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        DalvitiaApplication.getApp();
        // Registers this instance as the app's home activity; pushes and other code reach the
        // activity through DalvitiaApplication.getHomeActivity().
        DalvitiaApplication.setHomeActivity(this);

        // Must exist before the next lines, which read the stored inbox and sent videos into the
        // static lists the fragments own, so those lists are filled before any fragment is
        // created.
        g_dbHelper = new DBHelper(this);
        GSAMultiContactsPickerActivity.readContactsInfo();
        getDBHelper().readVideoList("Inbox", InboxFragment.getVideoList());
        getDBHelper().readVideoList("Sent", SentFragment.getVideoList());
        // Every inbox item is offered for scheduling; registerAlarmService skips items that are
        // not alarm or surprise cards or have no downloaded file path.
        for (VideoItem item : InboxFragment.getVideoList())
            registerAlarmService(item);

        dlMain = (DrawerLayout) findViewById(R.id.drawer_layout);
        navView = (NavigationView) findViewById(R.id.nav_view);
        tvName = (TextView) navView.findViewById(R.id.tv_name);
        navInbox = navView.findViewById(R.id.nav_inbox);
        tvInboxBadge = (TextView) navView.findViewById(R.id.tv_inbox_badge);
        navSent = navView.findViewById(R.id.nav_sent);
        navNice = navView.findViewById(R.id.nav_nice);
        navSetting = navView.findViewById(R.id.nav_setting);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        evSearch = (EditText) findViewById(R.id.ev_search);
        lvToggleDrawer = findViewById(R.id.lv_toggle_drawer);
        lvBack = findViewById(R.id.lv_back);
        lvSearch = findViewById(R.id.lv_search);
        lvSend = findViewById(R.id.lv_send);

        // The drawer header shows the name saved under the "username" preference.
        tvName.setText(PrefManager.readPrefString("username"));

        // Each click first clears the text, which fires the watcher so the current fragment
        // searches for "". It then either slides the field in and hides the title, or starts the
        // slide-out and hides the field at once, restoring the title.
        lvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evSearch.setText("");
                if (evSearch.getVisibility() != View.VISIBLE) {
                    tvTitle.setVisibility(View.GONE);
                    evSearch.setVisibility(View.VISIBLE);
                    Animation ani = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.move_in_left);
                    ani.setDuration(200);
                    evSearch.startAnimation(ani);
                } else {
                    Animation ani = AnimationUtils.loadAnimation(HomeActivity.this, R.anim.move_out_right);
                    ani.setDuration(200);
                    evSearch.startAnimation(ani);
                    evSearch.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.VISIBLE);
                }
            }
        });


        // Every text change passes the whole current text to the current fragment's search;
        // fragments can also read the text later through getSearchText.
        evSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mCurrentFragment.search(evSearch.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Drawer entries navigate and then close the drawer; if the page is already showing,
        // gotoPage does nothing but the drawer still closes.
        navInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPage(GOTOPAGE_INBOX);
                dlMain.closeDrawer(GravityCompat.START);
            }
        });

        navSent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPage(GOTOPAGE_SENT);
                dlMain.closeDrawer(GravityCompat.START);
            }
        });

        navNice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPage(GOTOPAGE_NICE);
                dlMain.closeDrawer(GravityCompat.START);
            }
        });

        navSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPage(GOTOPAGE_SETTING);
                dlMain.closeDrawer(GravityCompat.START);
            }
        });

        lvToggleDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlMain.isDrawerOpen(GravityCompat.START))
                    dlMain.closeDrawer(GravityCompat.START);
                else
                    dlMain.openDrawer(GravityCompat.START);
            }
        });

        // The toolbar back arrow shares all of onBackPressed's rules with the hardware back key.
        lvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // gotoPage hides lvSend on every page change, so it is visible only after
        // showSendButton(true); the handler casts the current fragment to VideoCaptureFragment.
        lvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoCaptureFragment)mCurrentFragment).onSendButtonClicked();
            }
        });

        // Compose always starts a fresh default capture with no selected item, so "capture_to" is
        // cleared and the subject reset.
        fabCompose = (FloatingActionButton)findViewById(R.id.fab_compose);
        fabCompose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoVideoCapturePage(VIDEOCAPTURE_TYPE_DEFAULT, null);
            }
        });

        // The sensor gives degrees 0 to 359, or -1 when unknown. Bands of 60 degrees map to
        // rotations: under 30 or from 330 up (and -1) give ROTATION_0, 60-119 ROTATION_270,
        // 150-209 ROTATION_180, 240-299 ROTATION_90. Angles in the gaps (30-59, 120-149, 210-239,
        // 300-329) keep the previous value, so a device held near a boundary does not flip back
        // and forth. Example: 75 gives ROTATION_270, 45 leaves whatever was set.
        mOrientationListener = new SimpleOrientationListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation < 330 && orientation >= 30) {
                    if (orientation >= 60 && orientation < 120) {
                        currentOrientation = Surface.ROTATION_270;
                    } else if (orientation >= 150 && orientation < 210) {
                        currentOrientation = Surface.ROTATION_180;
                    } else if (orientation >= 240 && orientation < 300) {
                        currentOrientation = Surface.ROTATION_90;
                    }
                } else {
                    currentOrientation = Surface.ROTATION_0;
                }
            }
        };
        // Enabled here and disabled in onDestroy, so it runs for the activity's whole lifetime.
        mOrientationListener.enable();
        // A registration failure is only printed; startup goes on.
        try {
            GcmRegister.register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Opens Inbox first, with no animation since the previous index is -1; it must come before
        // the alarm block below, which calls into mCurrentFragment.
        gotoPage(GOTOPAGE_INBOX);

        // When launched from an alarm, the intent carries a VideoItem as JSON under
        // INTENT_ALARM_VIDEO_ITEM; it is parsed with Gson and handed to the Inbox fragment to
        // preview. A missing or empty extra skips this.
        String alarmVideoItemJsonString = "";
        if (getIntent().hasExtra(INTENT_ALARM_VIDEO_ITEM)) {
            alarmVideoItemJsonString = getIntent().getStringExtra(INTENT_ALARM_VIDEO_ITEM);
        }
        if (alarmVideoItemJsonString != null && !alarmVideoItemJsonString.isEmpty()) {
            Gson gson = new Gson();
            VideoItem alarmVideoItem = gson.fromJson(alarmVideoItemJsonString, VideoItem.class);
            mCurrentFragment.setPreviewVideoItem(alarmVideoItem, false);
        }

    }

    @Override
    protected void onDestroy () {
        // Pushes and alarms then take their no-activity paths instead of using this one.
        if (DalvitiaApplication.getHomeActivity() == this)
            DalvitiaApplication.setHomeActivity(null);
        mOrientationListener.disable();
        super.onDestroy();
    }

    /**
     * An open drawer is closed first. Otherwise capture returns to the saved root page, and
     * subject and setting pages return to capture. Other pages need two presses within 2 seconds
     * to exit.
     */
    @Override
    public void onBackPressed() {
        if (dlMain.isDrawerOpen(GravityCompat.START)) {
            dlMain.closeDrawer(GravityCompat.START);
        } else {
            switch (mCurrentPageIndex) {
                case GOTOPAGE_VIDEO_CAPTURE: {
                    gotoPage(mSavedRootPageIndex);
                    break;
                }
                case GOTOPAGE_VIDEO_SETTING_DEFAULT: case GOTOPAGE_VIDEO_SETTING_ORDER:
                case GOTOPAGE_VIDEO_SETTING_PATIENT: case GOTOPAGE_VIDEO_SETTING_VISITING_CARD:
                case GOTOPAGE_VIDEO_SETTING_ALARM: case GOTOPAGE_VIDEO_SETTING_SURPRISE: {
                    // gotoPage(GOTOPAGE_VIDEO_CAPTURE) overwrites mSavedRootPageIndex with the
                    // page being left, so it is saved and restored. Example: Inbox (0) to capture
                    // (saved 0), then order settings (7), then back: gotoPage sets saved to 7, the
                    // restore puts 0 back, and the next back goes to Inbox.
                    int nSavedRootPageIndex = mSavedRootPageIndex;
                    gotoPage(GOTOPAGE_VIDEO_CAPTURE);
                    mSavedRootPageIndex = nSavedRootPageIndex;
                    break;
                }
                case GOTOPAGE_CHOOSE_SUBJECT: {
                    int nSavedRootPageIndex = mSavedRootPageIndex;
                    gotoPage(GOTOPAGE_VIDEO_CAPTURE);
                    mSavedRootPageIndex = nSavedRootPageIndex;
                    break;
                }
                default: {
                    if (doubleBackToExitPressedOnce) {
                        finish();
                        return;
                    }
                    this.doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, R.string.quit_message, Toast.LENGTH_SHORT).show();

                    // A Handler built here posts to the main thread, so the flag is cleared there
                    // after 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                    break;
                }
            }
        }
    }

    //region page navigations

    public void gotoVideoCapturePage(int nVideoCaptureType, VideoItem selectedItem) {
        // Only replies fill the recipient from the selected item, so selectedItem must not be null
        // for VIDEOCAPTURE_TYPE_REPLY. Other capture types clear "capture_to".
        if(nVideoCaptureType == VIDEOCAPTURE_TYPE_REPLY){
            PrefManager.savePrefString("capture_to", selectedItem.getAddress());
        }
        else{
            PrefManager.savePrefString("capture_to", "");
        }
        setVideoCaptureType(nVideoCaptureType);
        // Settings are reset before the prefix is applied, so "Re:" or "Fwd:" replaces the default
        // subject. With no selected item, or the default type, the reset subject stays. Example:
        // replying to "Lunch" gives "Re: Lunch"; forwarding "Re: Lunch" gives "Fwd: Re: Lunch".
        g_videoSettingInfo.resetByDefault();
        if (selectedItem != null) {
            switch (nVideoCaptureType) {
                case VIDEOCAPTURE_TYPE_REPLY: {
                    g_videoSettingInfo.setSubject(String.format("Re: %s", selectedItem.getSubject()));
                    break;
                }
                case VIDEOCAPTURE_TYPE_FORWARD: {
                    g_videoSettingInfo.setSubject(String.format("Fwd: %s", selectedItem.getSubject()));
                    break;
                }
            }
        }
        gotoPage(GOTOPAGE_VIDEO_CAPTURE);
    }

    public void gotoVideoSettingPage() {
        // The settings type picks the page; any type not listed opens the default setting page.
        switch (g_videoSettingInfo.getType()) {
            case VideoSettingInfo.TYPE_DEFAULT:
            default: {
                gotoPage(GOTOPAGE_VIDEO_SETTING_DEFAULT);
                break;
            }
            case VideoSettingInfo.TYPE_ORDER: {
                gotoPage(GOTOPAGE_VIDEO_SETTING_ORDER);
                break;
            }
            case VideoSettingInfo.TYPE_PATIENT: {
                gotoPage(GOTOPAGE_VIDEO_SETTING_PATIENT);
                break;
            }
            case VideoSettingInfo.TYPE_VISITING_CARD: {
                gotoPage(GOTOPAGE_VIDEO_SETTING_VISITING_CARD);
                break;
            }
            case VideoSettingInfo.TYPE_ALARM: {
                gotoPage(GOTOPAGE_VIDEO_SETTING_ALARM);
                break;
            }
            case VideoSettingInfo.TYPE_SURPRISE: {
                gotoPage(GOTOPAGE_VIDEO_SETTING_SURPRISE);
                break;
            }
        }
    }

    public void gotoPage(int nPageIndex) {
        // Navigating to the page already showing is a no-op, so repeated clicks do not rebuild the
        // fragment.
        if (mCurrentPageIndex != nPageIndex) {

            // Records the page left on entering capture, including when returning from a setting
            // page; onBackPressed restores the value in that case.
            if (nPageIndex == GOTOPAGE_VIDEO_CAPTURE) {
                mSavedRootPageIndex = mCurrentPageIndex;
            }

            // The send button is hidden on every page change; a page that needs it calls
            // showSendButton.
            lvSend.setVisibility(View.GONE);

            int nPrevPageIndex = mCurrentPageIndex;
            mCurrentPageIndex = nPageIndex;
            // A new fragment is created on every change; earlier fragments are never looked up
            // again by tag.
            mCurrentFragment = createFragment(nPageIndex);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Any move into or out of capture fades. Otherwise a move to a higher index uses the
            // *_left pair and a move to a lower index uses the *_right pair; e.g. Inbox (0) to
            // Setting (3) uses *_left.
            if (nPrevPageIndex >= 0) {
                if (nPrevPageIndex == GOTOPAGE_VIDEO_CAPTURE || nPageIndex == GOTOPAGE_VIDEO_CAPTURE) {
                    transaction.setCustomAnimations(R.anim.move_in_fade, R.anim.move_out_fade);
                } else if (nPrevPageIndex < nPageIndex) {
                    transaction.setCustomAnimations(R.anim.move_in_left, R.anim.move_out_left);
                } else {
                    transaction.setCustomAnimations(R.anim.move_in_right, R.anim.move_out_right);
                }
            }

            transaction.replace(R.id.frag_Container, mCurrentFragment, fragmentTags[nPageIndex]);
            transaction.commit();

            // Runs the commit now, so the new fragment is attached before refreshControls and
            // before callers such as onCreate or the push handler call into mCurrentFragment.
            getSupportFragmentManager().executePendingTransactions();

            refreshControls();
        }
    }

    private BaseFragment createFragment(int nPageIndex) {
        // Returns null for any index outside 0 to 11.
        BaseFragment newFragment = null;
        switch (nPageIndex) {
            case GOTOPAGE_INBOX: {
                newFragment = new InboxFragment();
                break;
            }
            case GOTOPAGE_SENT: {
                newFragment = new SentFragment();
                break;
            }
            case GOTOPAGE_NICE: {
                newFragment = new NiceFragment();
                break;
            }
            case GOTOPAGE_SETTING: {
                newFragment = new SettingFragment();
                break;
            }
            case GOTOPAGE_VIDEO_CAPTURE: {
                newFragment = new VideoCaptureFragment();
                break;
            }
            case GOTOPAGE_CHOOSE_SUBJECT: {
                newFragment = new ChooseSubjectFragment();
                break;
            }
            case GOTOPAGE_VIDEO_SETTING_DEFAULT: {
                newFragment = new VideoSettingDefaultFragment();
                break;
            }
            case GOTOPAGE_VIDEO_SETTING_ORDER: {
                newFragment = new VideoSettingOrderFragment();
                break;
            }
            case GOTOPAGE_VIDEO_SETTING_PATIENT: {
                newFragment = new VideoSettingPatientFragment();
                break;
            }
            case GOTOPAGE_VIDEO_SETTING_VISITING_CARD: {
                newFragment = new VideoSettingVisitingcardFragment();
                break;
            }
            case GOTOPAGE_VIDEO_SETTING_ALARM: {
                newFragment = new VideoSettingAlarmFragment();
                break;
            }
            case GOTOPAGE_VIDEO_SETTING_SURPRISE: {
                newFragment = new VideoSettingSurpriseFragment();
                break;
            }
        }
        return newFragment;
    }

    private void refreshControls() {
        // INVISIBLE rather than GONE keeps the button's layout space on pages 3 and above.
        fabCompose.setVisibility(mCurrentPageIndex < GOTOPAGE_SETTING ? View.VISIBLE : View.INVISIBLE);

        // The bottom margin is in dp and converted to pixels: 80 dp on Inbox, 16 dp elsewhere; at
        // density 2.0, 80 dp becomes 160 px.
        int bottomMargin = 16;
        if (mCurrentPageIndex == GOTOPAGE_INBOX) {
            bottomMargin = 80;
        }
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) fabCompose.getLayoutParams();
        layoutParams.bottomMargin = (int)(bottomMargin*getResources().getDisplayMetrics().density);
        fabCompose.requestLayout();

        // Every page change collapses the search field; any text left in it stays, but
        // getSearchText returns "" while it is hidden.
        tvTitle.setVisibility(View.VISIBLE);
        evSearch.setVisibility(View.GONE);
        // Search shows on pages 0 to 2, the drawer toggle on 0 to 3, and the back arrow only above
        // 3, so every page has either the toggle or the back arrow.
        lvSearch.setVisibility(mCurrentPageIndex < GOTOPAGE_SETTING ? View.VISIBLE : View.INVISIBLE);
        lvToggleDrawer.setVisibility(mCurrentPageIndex <= GOTOPAGE_SETTING ? View.VISIBLE : View.GONE);
        lvBack.setVisibility(mCurrentPageIndex > GOTOPAGE_SETTING ? View.VISIBLE : View.GONE);

        switch(mCurrentPageIndex) {
            case GOTOPAGE_INBOX: {
                tvTitle.setText( "Inbox");
                break;
            }
            case GOTOPAGE_SENT: {
                tvTitle.setText("Sent");
                break;
            }
            case GOTOPAGE_NICE: {
                tvTitle.setText("Nice");
                break;
            }
            case GOTOPAGE_SETTING: {
                tvTitle.setText("Setting");
                break;
            }
            case GOTOPAGE_VIDEO_CAPTURE: {
                tvTitle.setText(this.getString(R.string.app_name));
                break;
            }
            case GOTOPAGE_CHOOSE_SUBJECT: {
                tvTitle.setText("Subject");
                break;
            }
            case GOTOPAGE_VIDEO_SETTING_DEFAULT:
            case GOTOPAGE_VIDEO_SETTING_ORDER:
            case GOTOPAGE_VIDEO_SETTING_PATIENT:
            case GOTOPAGE_VIDEO_SETTING_VISITING_CARD:
            case GOTOPAGE_VIDEO_SETTING_ALARM:
            case GOTOPAGE_VIDEO_SETTING_SURPRISE: {
                tvTitle.setText("Video Setting");
                break;
            }
            default: {
                tvTitle.setText("");
            }
        }
    }
    //endregion

    //region inbox badge

    public void refreshInboxBadge() {
        // Uses InboxFragment's count of highlighted items.
        refreshInboxBadge(InboxFragment.getHighlightedItemCount());
    }

    public void refreshInboxBadge(int count) {
        // The badge hides at zero or below but its text is still updated; ShortcutBadger puts the
        // same count on the launcher icon.
        tvInboxBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        tvInboxBadge.setText(String.format("%d", count));
        ShortcutBadger.applyCount(DalvitiaApplication.getApp(), count);
    }
    //endregion

    //region searchtext

    public String getSearchText() {
        // Returns "" while the search field is hidden, even if it holds text, and also when called
        // before onCreate has found the view.
        return ((evSearch != null) && (evSearch.getVisibility() == View.VISIBLE)) ? evSearch.getText().toString() : "";
    }
    //endregion

    //region send button

    public void showSendButton(boolean bShow) {
        boolean bShown = lvSend.getVisibility() == View.VISIBLE;
        // Changes visibility only when it differs from the current state.
        if (bShow != bShown) {
            lvSend.setVisibility(!bShow ? View.GONE : View.VISIBLE);
        }
    }
    //endregion

    //region Video Setting Info

    public boolean hasAdditionalString() {
        // Reports whether the current type's preference fields hold any text, using the same keys
        // getAdditionalString formats; a type not listed returns false.
        boolean ret = false;

        switch (getVideoSettingInfo().getType()) {
            case VideoSettingInfo.TYPE_DEFAULT: {
                ret = !PrefManager.readPrefString("video_setting_default_name").isEmpty();
                break;
            }
            case VideoSettingInfo.TYPE_ORDER: {
                ret = !PrefManager.readPrefString("video_setting_order_address").isEmpty() ||
                        !PrefManager.readPrefString("video_setting_order_name").isEmpty() ||
                        !PrefManager.readPrefString("video_setting_order_mobile").isEmpty();
                break;
            }
            case VideoSettingInfo.TYPE_PATIENT: {
                ret = !PrefManager.readPrefString("video_setting_patient_name").isEmpty() ||
                        !PrefManager.readPrefString("video_setting_patient_medical_history").isEmpty();
                break;
            }
            case VideoSettingInfo.TYPE_VISITING_CARD: {
                // A visiting card counts as having text when any one of its eight fields is
                // non-empty.
                ret = hasVisitingCardString();
                break;
            }
            case VideoSettingInfo.TYPE_ALARM: {
                ret = !PrefManager.readPrefString("video_setting_alarm_text").isEmpty();
                break;
            }
            case VideoSettingInfo.TYPE_SURPRISE: {
                ret = !PrefManager.readPrefString("video_setting_surprise_hint").isEmpty() ||
                        !PrefManager.readPrefString("video_setting_surprise_from").isEmpty();
                break;
            }
        }
        return ret;
    }

    public String getAdditionalString() {
        // Builds the text for the current type from preferences, one "Label: value" line per
        // non-empty field, with the final trailing newline removed. Example for an order with only
        // name "A" and mobile "1": "Name: A\nMobile No: 1".
        String ret = "";
        int nType = getVideoSettingInfo().getType();
        // Visiting card and alarm return without an emptiness check: the alarm case gives "Alarm
        // text: " even when its text is empty.
        if (nType == VideoSettingInfo.TYPE_VISITING_CARD)
            ret = getVisitingCardString();
        else if (nType == VideoSettingInfo.TYPE_ALARM)
            ret = "Alarm text: " + PrefManager.readPrefString("video_setting_alarm_text");
        else if (nType == VideoSettingInfo.TYPE_SURPRISE) {
            if (!PrefManager.readPrefString("video_setting_surprise_hint").isEmpty())
                ret += String.format("Surprise hint: %s\n", PrefManager.readPrefString("video_setting_surprise_hint"));
            if (!PrefManager.readPrefString("video_setting_surprise_from").isEmpty())
                ret += String.format("From: %s\n", PrefManager.readPrefString("video_setting_surprise_from"));
            // Drops the single trailing newline left after the last surprise line.
            if (ret.endsWith("\n"))
                ret = ret.substring(0, ret.length() - 1);
        }
        else {
            // The name key depends on the type; address, mobile and history are read for every
            // type but used only by order and patient.
            String name = "";
            switch (nType) {
                case VideoSettingInfo.TYPE_DEFAULT: {
                    name = PrefManager.readPrefString("video_setting_default_name");
                    break;
                }
                case VideoSettingInfo.TYPE_ORDER: {
                    name = PrefManager.readPrefString("video_setting_order_name");
                    break;
                }
                case VideoSettingInfo.TYPE_PATIENT: {
                    name = PrefManager.readPrefString("video_setting_patient_name");
                    break;
                }
            }
            String address = PrefManager.readPrefString("video_setting_order_address");
            String mobile = PrefManager.readPrefString("video_setting_order_mobile");
            String medicalHistory = PrefManager.readPrefString("video_setting_patient_medical_history");
            switch (nType) {
                case VideoSettingInfo.TYPE_DEFAULT: {
                    // The default type yields one line with no trailing newline, or "" when the
                    // name is empty.
                    if (!name.isEmpty()) {
                        ret += String.format("Name: %s", name);
                    } else {
                        ret = "";
                    }
                    break;
                }
                case VideoSettingInfo.TYPE_ORDER: {
                    // Fields are added in a fixed order (address, name, mobile), each ending in a
                    // newline that the trim below removes from the last one.
                    if (!address.isEmpty() || !name.isEmpty() || !mobile.isEmpty()) {
                        if (!address.isEmpty())
                            ret += String.format("Delivery address: %s\n", address);
                        if (!name.isEmpty())
                            ret += String.format("Name: %s\n", name);
                        if (!mobile.isEmpty())
                            ret += String.format("Mobile No: %s\n", mobile);
                    } else {
                        ret = "";
                    }
                    break;
                }
                case VideoSettingInfo.TYPE_PATIENT: {
                    if (!name.isEmpty() || !medicalHistory.isEmpty()) {
                        if (!name.isEmpty())
                            ret += String.format("Patient name: %s\n", name);
                        if (!medicalHistory.isEmpty())
                            ret += String.format("Medical History of last report if any: %s\n", medicalHistory);
                    } else {
                        ret = "";
                    }
                    break;
                }
            }
            // Removes only the last newline, so inner line breaks stay.
            if (ret.endsWith("\n"))
                ret = ret.substring(0, ret.length() - 1);
        }

        return ret;
    }

    private boolean hasVisitingCardString() {
        boolean ret = false;

        // The concatenation is empty only when all eight fields are empty.
        String value = "";
        value += PrefManager.readPrefString("video_setting_visitingcard_company");
        value += PrefManager.readPrefString("video_setting_visitingcard_name");
        value += PrefManager.readPrefString("video_setting_visitingcard_designation");
        value += PrefManager.readPrefString("video_setting_visitingcard_address");
        value += PrefManager.readPrefString("video_setting_visitingcard_phone");
        value += PrefManager.readPrefString("video_setting_visitingcard_email");
        value += PrefManager.readPrefString("video_setting_visitingcard_mobile");
        value += PrefManager.readPrefString("video_setting_visitingcard_website");

        if (!value.isEmpty())
            ret = true;
        return ret;
    }

    private String getVisitingCardString() {
        // Layout is company, blank line, name, designation, blank line, address tab phone, email
        // tab mobile, website; empty fields still leave their separators.
        String ret = "";
        ret += PrefManager.readPrefString("video_setting_visitingcard_company") + "\n\n";
        ret += PrefManager.readPrefString("video_setting_visitingcard_name") + "\n";
        ret += PrefManager.readPrefString("video_setting_visitingcard_designation") + "\n\n";
        ret += PrefManager.readPrefString("video_setting_visitingcard_address") + "\t";
        ret += PrefManager.readPrefString("video_setting_visitingcard_phone") + "\n";
        ret += PrefManager.readPrefString("video_setting_visitingcard_email") + "\t";
        ret += PrefManager.readPrefString("video_setting_visitingcard_mobile") + "\n";
        ret += PrefManager.readPrefString("video_setting_visitingcard_website");
        return ret;
    }
    //endregion

    //region alarm service

    public void registerAlarmService(VideoItem item) {
        Log.d("Register Alarm", "Rigister start!!!");
        // only alarm (4) and surprise (5) cards get scheduled
        if ((item.getCardType() == VideoSettingInfo.TYPE_ALARM ||
                item.getCardType() == VideoSettingInfo.TYPE_SURPRISE) && !item.getDownloadedFilePath().isEmpty()) {
            // The item goes into the intent as JSON under "intent_videoitem" for AlarmService to
            // read.
            Intent myIntent = new Intent(this, AlarmService.class);

            Gson gson = new Gson();
            String videoItemJsonString = gson.toJson(item, VideoItem.class);

            myIntent.putExtra("intent_videoitem", videoItemJsonString);

            AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

            // The request code comes from the item's hash key, so PendingIntents for different
            // items do not replace one another, and registering an item again replaces its alarm.
            PendingIntent pendingIntent = PendingIntent.getService(this, item.getFileHashKey().hashCode(),
                    myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // One week in milliseconds, 604,800,000, fits in an int and is added to the long
            // trigger time below.
            int week = 7 * 24 * 60 * 60 * 1000;
            Calendar now = Calendar.getInstance();
            // alarmTime starts from now, so setting DAY_OF_WEEK moves to that weekday within the
            // calendar's current week, which may be earlier than now.
            Calendar alarmTime = Calendar.getInstance();
            // Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); this maps item.getDay() d to
            // ((d + 1) % 7) + 1, so d = 0 gives Monday (2), d = 5 gives Saturday (7) and d = 6 gives
            // Sunday (1).
            alarmTime.set(Calendar.DAY_OF_WEEK, (item.getDay() + 1) % 7 + 1);
            // getTime is minutes since midnight: 720 gives 12:00 and 90 gives 01:30.
            alarmTime.set(Calendar.HOUR_OF_DAY, item.getTime() / 60);
            alarmTime.set(Calendar.MINUTE, item.getTime() % 60);
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND, 0);
            long triggerTime = alarmTime.getTimeInMillis();

            // A time already past moves one week on. Example: now is Wednesday 13:00 and the item
            // is Monday 12:00; this week's Monday has passed, so the alarm is set for next Monday
            // 12:00.
            if (now.getTimeInMillis() > triggerTime)
                triggerTime += week;
            // Only alarm cards flagged to repeat fire weekly; surprise cards always fire once.
            if ((item.getCardType() == VideoSettingInfo.TYPE_ALARM) && item.isRepeatWeekly())
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, week, pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
    }
    //endregion

    //region send video

    public void sendVideoToServer(final String videoFilePath) {

        // "capture_to" holds one recipient per line. Entries with neither "@" nor "+" are taken as
        // local phone numbers and prefixed with the "country_code" preference, then all spaces are
        // removed. Example: code "+44" and entry "20 7946" become "+44207946". An empty
        // "capture_to" yields one entry holding just the country code.
        String strTo = PrefManager.readPrefString("capture_to");
        String[] contactList = strTo.split("\n");
        ArrayList<String> toContact = new ArrayList<>();
        for (String contact : contactList) {
            if (!contact.contains("@") && !contact.contains("+")) {
                String countryCode = PrefManager.readPrefString("country_code");
                contact = countryCode + contact;
            }
            contact = contact.replace(" ", "");
            toContact.add(contact);
        }

        final VideoInfoRequest videoInfo = new VideoInfoRequest();
        // Each send gets a fresh random hash key, which the server response must echo back.
        videoInfo.setFileHashKey(HashKeyHelper.getRandomString());
        videoInfo.setSubject(getVideoSettingInfo().getSubject());
        videoInfo.setSenderName(PrefManager.readPrefString("username"));
        videoInfo.setEmail(PrefManager.readPrefString("email"));
        videoInfo.setMobile(PrefManager.readPrefString("mobile"));
        videoInfo.setReadReceipt(PrefManager.readPrefBoolean("send_read_receipt", true));
        videoInfo.setDeleteAfterView(PrefManager.readPrefBoolean("send_delete_after_view"));
        videoInfo.setCardType(getVideoSettingInfo().getType());
        // Alarm and surprise cards carry a time (default 720, i.e. 12:00) and a weekday index
        // (default 0) from their own preference keys; only alarms carry the weekly flag.
        if (getVideoSettingInfo().getType() == VideoSettingInfo.TYPE_ALARM) {
            videoInfo.setTime(PrefManager.readPrefInt("video_setting_alarm_time", 720));
            videoInfo.setDay(PrefManager.readPrefInt("video_setting_alarm_week_index", 0));
            videoInfo.setRepeatWeekly(PrefManager.readPrefBoolean("video_setting_alarm_weekly"));
        } else if (getVideoSettingInfo().getType() == VideoSettingInfo.TYPE_SURPRISE) {
            videoInfo.setTime(PrefManager.readPrefInt("video_setting_surprise_time", 720));
            videoInfo.setDay(PrefManager.readPrefInt("video_setting_surprise_week_index", 0));
        }
        Log.e("SendVideo", "Start");

        Gson gson = new Gson();
        String toContactJsonString = gson.toJson(toContact);
        String videoInfoJsonString = gson.toJson(videoInfo, VideoInfoRequest.class);

        // The callback hides the busy indicator and treats the send as successful only when the
        // status is STATUS_SUCCESS and the returned key matches the one sent. Success stores a new
        // Sent item; a failure or a null response deletes the local video file. Every path ends
        // with onBackPressed, leaving capture for the saved root page.
        DalvitiaHttpHelper.UploadFile(toContactJsonString, videoInfoJsonString, videoFilePath,
                new DalvitiaHttpHelper.OnSendVideoResponseListener() {
                    @Override
                    public void onSendVideoResponse(SendVideoResponse response) {
                        BusyHelper.hide();
                        if (response != null) {
                            if (response.getStatus() == ConstData.STATUS_SUCCESS && response.getFilehashkey().equals(videoInfo.getFileHashKey())) {

                                VideoItem newItem = new VideoItem();
                                newItem.setFileHashKey(videoInfo.getFileHashKey());
                                newItem.setVideoUrl(response.getS3url());
                                newItem.setDownloadedFilePath(videoFilePath);

                                newItem.setName(videoInfo.getSenderName());
                                newItem.setSubject(getVideoSettingInfo().getSubject());
                                newItem.setAddress(videoInfo.getEmail());
                                newItem.setReadReciept(videoInfo.isReadReceipt());
                                newItem.setDeleteAfterView(videoInfo.isDeleteAfterView());
                                // Time of sending in whole seconds since the epoch, cast to int.
                                newItem.setCommTime((int) (Calendar.getInstance().getTimeInMillis() / 1000));

                                newItem.setCardType(videoInfo.getCardType());
                                newItem.setTime(videoInfo.getTime());
                                newItem.setDay(videoInfo.getDay());
                                newItem.setRepeatWeekly(videoInfo.isRepeatWeekly());

                                // The thumbnail is made before the item is added to the list and
                                // database, so the stored item carries its thumbnail path.
                                generateThumbnailFile(newItem);
                                // Index 0 puts the new item first in the Sent list.
                                SentFragment.getVideoList().add(0, newItem);
                                getDBHelper().addVideo("Sent", newItem);
                                onBackPressed();
                                Log.e("SendVideo", "Success");
                                Toast.makeText(HomeActivity.this, "Sending video success", Toast.LENGTH_LONG).show();
                            } else {
                                Log.e("SendVideo", "Status is not success");
                                Toast.makeText(HomeActivity.this, "Sending video failed", Toast.LENGTH_LONG).show();
                                try {
                                    File file = new File(videoFilePath);
                                    // The result of delete is ignored.
                                    file.delete();
                                } catch (Exception ex) {

                                }
                                onBackPressed();
                            }
                        } else {
                            Toast.makeText(HomeActivity.this, "Sending video failed", Toast.LENGTH_LONG).show();
                            Log.e("SendVideo", "Response == null");
                            try {
                                File file = new File(videoFilePath);
                                file.delete();
                            } catch (Exception ex) {

                            }
                            onBackPressed();
                        }
                    }
                }
        );

    }

    public static void generateThumbnailFile(VideoItem item) {
        // The thumbnail path is set on the item only when saveVideoThumbnail reports success;
        // otherwise the item keeps its previous value.
        String thumbnailFilePath = FileHelper.getThumbnailFilePath();
        if (BitmapHelper.saveVideoThumbnail(item.getDownloadedFilePath(), thumbnailFilePath)) {
            item.setThumbnailFilePath(thumbnailFilePath);
        }
    }

    /**
     * Intent extra key that onCreate reads to preview a video opened from an alarm.
     */
    public static final String INTENT_ALARM_VIDEO_ITEM = "intent_alarm_video_item";

    //endregion

    //region process push notification
    public void ProcessPushNotification () {
        // Posting a message moves the work onto the handler's thread, so this can be called from
        // any thread.
        HANDLER_PROCESS_PUSHNOTIFICATION.sendEmptyMessage(0);
    }

    /**
     * Created during activity construction on the main thread; a Handler built without a Looper
     * binds to that thread, so handleMessage runs there.
     */
    private final Handler HANDLER_PROCESS_PUSHNOTIFICATION = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Goes through DalvitiaApplication's registered activity rather than this instance. If
            // Inbox is showing, its fragment is initialized again; otherwise gotoPage opens a new
            // Inbox fragment.
            if (DalvitiaApplication.getHomeActivity().getCurrentPageIndex() == GOTOPAGE_INBOX) {
                DalvitiaApplication.getHomeActivity().getCurrentFragment().initialize();
            } else {
                DalvitiaApplication.getHomeActivity().gotoPage(HomeActivity.GOTOPAGE_INBOX);
            }
        }
    };
    //endregion

}
