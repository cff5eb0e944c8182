/*
 * onViewCreated binds the hint, sender, time picker and weekday group, then initialize fills them
 * from PrefManager. save writes them back and leaves through onBackPressed. The time is kept as
 * minutes since midnight and the day as an index into WEEK_RADIO_IDS.
 */
package com.dalvitia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import com.dalvitia.R;
import com.dalvitia.model.ConstData;
import com.dalvitia.utils.PrefManager;

/**
 * Edits the surprise card: the hint, the sender, and the weekday and time at which it opens.
 */
public class VideoSettingSurpriseFragment extends BaseFragment {

    /**
     * The order sets the stored index: 0 is Monday through 6 for Sunday.
     */
    private int[] WEEK_RADIO_IDS = {
        R.id.rdo_monday,
        R.id.rdo_tuesday,
        R.id.rdo_wednesday,
        R.id.rdo_thursday,
        R.id.rdo_friday,
        R.id.rdo_saturday,
        R.id.rdo_sunday};

    private EditText evHint;
    private EditText evFrom;
    private TimePicker timePicker;
    private RadioGroup rgWeeks;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_videosetting_surprise, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        evHint = (EditText) view.findViewById(R.id.ev_hint);
        evFrom = (EditText) view.findViewById(R.id.ev_from);
        timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        rgWeeks = (RadioGroup) view.findViewById(R.id.rg_weeks);

        view.findViewById(R.id.lv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        initialize();
    }

    @Override
    public void initialize() {
        evHint.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_SURPRISE_HINT));
        evFrom.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_SURPRISE_FROM));
        // Noon by default, as sendVideoToServer reads it.
        int time = PrefManager.readPrefInt(ConstData.PREF_VIDEO_SETTING_SURPRISE_TIME, 720);
        // The minutes split into hour and minute: 720 gives 12:00, and 1050 gives 17 and 30. save
        // reverses it, so 17:30 is stored as 17*60+30 = 1050.
        timePicker.setCurrentHour(time / 60);
        timePicker.setCurrentMinute(time % 60);
        // The stored index goes straight into the array, so it must lie from 0 to 6. save keeps it
        // there through getWeekIndexFrom.
        rgWeeks.check(WEEK_RADIO_IDS[PrefManager.readPrefInt(ConstData.PREF_VIDEO_SETTING_SURPRISE_WEEK_INDEX)]);
    }

    private void save() {
        PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_SURPRISE_HINT, evHint.getText().toString());
        PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_SURPRISE_FROM, evFrom.getText().toString());
        // Stored as minutes since midnight.
        PrefManager.savePrefInt(ConstData.PREF_VIDEO_SETTING_SURPRISE_TIME,
                timePicker.getCurrentHour()*60 + timePicker.getCurrentMinute());
        PrefManager.savePrefInt(ConstData.PREF_VIDEO_SETTING_SURPRISE_WEEK_INDEX,
                getWeekIndexFrom(rgWeeks.getCheckedRadioButtonId()));

        // Going back closes this screen once all values are saved.
        getHomeActivity().onBackPressed();
    }

    /**
     * This returns the checked day's position, for example 4 for rdo_friday. With nothing checked
     * the id is -1, and the result is 0 (Monday).
     */
    private int getWeekIndexFrom(int rdoButtonID) {
        for (int i=0; i<WEEK_RADIO_IDS.length; i++) {
            if (WEEK_RADIO_IDS[i] == rdoButtonID)
                return i;
        }
        return 0;
    }
}
