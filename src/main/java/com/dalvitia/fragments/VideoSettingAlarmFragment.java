/*
 * Edits the alarm settings for a video: message text, time of day, weekday and a weekly flag, all
 * kept in PrefManager. onViewCreated binds the views and wires the save button before initialize
 * loads the stored values into them. Saving writes the values back and leaves through back
 * navigation. Time is stored as minutes since midnight, and the weekday as an index into
 * WEEK_RADIO_IDS.
 */
package com.dalvitia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.dalvitia.R;
import com.dalvitia.utils.PrefManager;

public class VideoSettingAlarmFragment extends BaseFragment {

    /**
     * The array order defines the stored index, from 0 for Monday to 6 for Sunday. initialize and
     * getWeekIndexFrom both convert through this array.
     */
    private int[] WEEK_RADIO_IDS = {
        R.id.rdo_monday,
        R.id.rdo_tuesday,
        R.id.rdo_wednesday,
        R.id.rdo_thursday,
        R.id.rdo_friday,
        R.id.rdo_saturday,
        R.id.rdo_sunday};

    private EditText evAlarmText;
    private TimePicker timePicker;
    private RadioGroup rgWeeks;
    private CheckBox chkWeekly;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videosetting_alarm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        evAlarmText = (EditText) view.findViewById(R.id.ev_alarmtext);
        timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        rgWeeks = (RadioGroup) view.findViewById(R.id.rg_weeks);
        chkWeekly = (CheckBox) view.findViewById(R.id.chk_weekly);

        view.findViewById(R.id.lv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // initialize needs the four views bound above.
        initialize();
    }

    @Override
    public void initialize() {
        evAlarmText.setText(PrefManager.readPrefString("video_setting_alarm_text"));
        // Noon by default, as sendVideoToServer reads it.
        int time = PrefManager.readPrefInt("video_setting_alarm_time", 720);
        // Example: 750 minutes gives hour 12 and minute 30.
        timePicker.setCurrentHour(time / 60);
        timePicker.setCurrentMinute(time % 60);
        rgWeeks.check(WEEK_RADIO_IDS[PrefManager.readPrefInt("video_setting_alarm_week_index")]);
        chkWeekly.setChecked(PrefManager.readPrefBoolean("video_setting_alarm_weekly"));
    }

    private void save() {
        PrefManager.savePrefString("video_setting_alarm_text", evAlarmText.getText().toString());
        // Stored as hour*60 + minute, so 14:05 becomes 845.
        PrefManager.savePrefInt("video_setting_alarm_time",
                timePicker.getCurrentHour()*60 + timePicker.getCurrentMinute());
        PrefManager.savePrefInt("video_setting_alarm_week_index",
                getWeekIndexFrom(rgWeeks.getCheckedRadioButtonId()));
        PrefManager.savePrefBoolean("video_setting_alarm_weekly", chkWeekly.isChecked());

        getHomeActivity().onBackPressed();
    }

    /**
     * Returns the checked button's position, or 0 (Monday) when no id matches, including the -1
     * RadioGroup reports when nothing is checked.
     */
    private int getWeekIndexFrom(int rdoButtonID) {
        for (int i=0; i<WEEK_RADIO_IDS.length; i++) {
            if (WEEK_RADIO_IDS[i] == rdoButtonID)
                return i;
        }
        return 0;
    }
}
