/*
 * A subject page with six cards. Tapping one writes the matching subject, a 30-second maximum
 * duration, a time limit of half that, and a type into the HomeActivity's shared VideoSettingInfo,
 * then goes back. Index i of the card list, the button list, lstSubjectStrings and
 * getVideoSettingTypeFromIndex all refer to the same card.
 */
package com.dalvitia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvitia.R;
import com.dalvitia.model.VideoSettingInfo;

import java.util.ArrayList;

public class EmotionalActSubjectPage extends SubjectPage {
    /**
     * Index order follows the lv_cast1 to lv_cast6 buttons added in onViewCreated.
     */
    private static final String[] lstSubjectStrings = new String[] {
            "I love you", "Missing you", "Happy birthday", "Visiting card", "Alarm", "Surprise"
    };

    private ArrayList<View> lstCardViews = new ArrayList<>();
    private ArrayList<View> lstButtonViews = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subjectpage_emotional_act, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lists are cleared first so that a recreated view does not append a second set of
        // views.
        lstCardViews.clear();
        lstCardViews.add(view.findViewById(R.id.cv_cast1));
        lstCardViews.add(view.findViewById(R.id.cv_cast2));
        lstCardViews.add(view.findViewById(R.id.cv_cast3));
        lstCardViews.add(view.findViewById(R.id.cv_cast4));
        lstCardViews.add(view.findViewById(R.id.cv_cast5));
        lstCardViews.add(view.findViewById(R.id.cv_cast6));

        lstButtonViews.clear();
        lstButtonViews.add(view.findViewById(R.id.lv_cast1));
        lstButtonViews.add(view.findViewById(R.id.lv_cast2));
        lstButtonViews.add(view.findViewById(R.id.lv_cast3));
        lstButtonViews.add(view.findViewById(R.id.lv_cast4));
        lstButtonViews.add(view.findViewById(R.id.lv_cast5));
        lstButtonViews.add(view.findViewById(R.id.lv_cast6));
        for(int index=0;index<lstButtonViews.size();index++) {
            // Each listener captures its own copy of the index, since the loop variable cannot be
            // used inside the anonymous class.
            final int finalIndex = index;
            lstButtonViews.get(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHomeActivity().getVideoSettingInfo().setSubject(lstSubjectStrings[finalIndex]);
                    getHomeActivity().getVideoSettingInfo().setMaxDuration(30);
                    // The limit comes from the maximum just set: 30 / 2 = 15.
                    getHomeActivity().getVideoSettingInfo().setTimeLimit(getHomeActivity().getVideoSettingInfo().getMaxDuration() / 2);
                    getHomeActivity().getVideoSettingInfo().setType(getVideoSettingTypeFromIndex(finalIndex));
                    // The settings are written before going back, so whatever reads
                    // VideoSettingInfo next sees the new subject.
                    getHomeActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void animateControls(boolean bDelay) {
        // Each card gets its own animation from getRandomCardAnimation, with bDelay passed through
        // unchanged.
        for(int i=0;i<lstCardViews.size();i++) {
            lstCardViews.get(i).startAnimation(getRandomCardAnimation(bDelay));
        }
    }

    /**
     * Cards 3, 4 and 5 get special types. Cards 0 to 2, and any other index, get TYPE_DEFAULT.
     */
    private int getVideoSettingTypeFromIndex(int index) {
        switch (index) {
            case 3:
                return VideoSettingInfo.TYPE_VISITING_CARD;

            case 4:
                return VideoSettingInfo.TYPE_ALARM;

            case 5:
                return VideoSettingInfo.TYPE_SURPRISE;

            case 0:
            case 1:
            case 2:
            default:
                return VideoSettingInfo.TYPE_DEFAULT;
        }
    }
}
