/*
 * A two-card subject page. Tapping a card writes its subject, a 45-second maximum duration, a time
 * limit of 22 and the default type into the HomeActivity's VideoSettingInfo, then goes back. Cards
 * and buttons are gathered in parallel lists whose indexes match lstSubjectStrings.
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

public class FeedbackSubjectPage extends SubjectPage {
    /**
     * Index 0 and 1 match the lv_cast1 and lv_cast2 buttons.
     */
    private static final String[] lstSubjectStrings = new String[] {
            "Teachers and tutors can say feedback for student and send to regards",
            "Performance feedback for friends"
    };

    private ArrayList<View> lstCardViews = new ArrayList<>();
    private ArrayList<View> lstButtonViews = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subjectpage_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lstCardViews.clear();
        lstCardViews.add(view.findViewById(R.id.cv_cast1));
        lstCardViews.add(view.findViewById(R.id.cv_cast2));

        lstButtonViews.clear();
        lstButtonViews.add(view.findViewById(R.id.lv_cast1));
        lstButtonViews.add(view.findViewById(R.id.lv_cast2));
        for(int index=0;index<lstButtonViews.size();index++) {
            // Each listener captures its own copy of the index for looking up the subject.
            final int finalIndex = index;
            lstButtonViews.get(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHomeActivity().getVideoSettingInfo().setSubject(lstSubjectStrings[finalIndex]);
                    getHomeActivity().getVideoSettingInfo().setMaxDuration(45);
                    // A fixed 22 rather than a value derived from the maximum. Integer division 45
                    // / 2 would also give 22.
                    getHomeActivity().getVideoSettingInfo().setTimeLimit(22);
                    getHomeActivity().getVideoSettingInfo().setType(VideoSettingInfo.TYPE_DEFAULT);
                    getHomeActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void animateControls(boolean bDelay) {
        // Each of the two cards starts its own animation from getRandomCardAnimation.
        for(int i=0;i<lstCardViews.size();i++) {
            lstCardViews.get(i).startAnimation(getRandomCardAnimation(bDelay));
        }
    }
}
