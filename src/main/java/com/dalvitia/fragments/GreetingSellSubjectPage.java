/*
 * A subject-picker page offering six preset subjects on cards. Tapping a card's button writes that
 * subject, fixed limits and the default type into the home activity's shared video settings, then
 * goes back. animateControls replays a random animation from the base class on every card.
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

public class GreetingSellSubjectPage extends SubjectPage {
    /**
     * Position matters: entry i is the subject for button lv_cast(i+1), e.g. index 3 is "Show
     * product". The length must match the six buttons below or a tap indexes past the end.
     */
    private final static String[] lstSubjectStrings = {"Happy birthday", "Best of luck", "Happy new year", "Show product", "Show demo", "Buy or rent"};
    private ArrayList<View> lstCardViews = new ArrayList<>();
    private ArrayList<View> lstButtonViews = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subjectpage_greeting_sell, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cleared first because onViewCreated runs again whenever the view is rebuilt; without
        // this the lists would keep the old, detached views.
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

        for (int index = 0; index < lstButtonViews.size(); index++) {
            // Effectively final copy of the loop index, so each anonymous listener keeps its own
            // position.
            final int finalIndex = index;
            lstButtonViews.get(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHomeActivity().getVideoSettingInfo().setSubject(lstSubjectStrings[finalIndex]);
                    // Every preset writes the same limits (30 and 15) and the default type,
                    // overwriting whatever an earlier choice stored.
                    getHomeActivity().getVideoSettingInfo().setMaxDuration(30);
                    getHomeActivity().getVideoSettingInfo().setTimeLimit(15);
                    getHomeActivity().getVideoSettingInfo().setType(VideoSettingInfo.TYPE_DEFAULT);
                    getHomeActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void animateControls(boolean bDelay) {
        for (int i = 0; i < lstCardViews.size(); i++) {
            // Each card gets its own animation object, with bDelay passed through.
            lstCardViews.get(i).startAnimation(getRandomCardAnimation(bDelay));
        }
    }
}
