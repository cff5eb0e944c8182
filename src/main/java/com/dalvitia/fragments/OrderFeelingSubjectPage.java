/*
 * Shows four request cards, and tapping one fills the home activity's shared video settings before
 * returning. The tap records a subject, a maximum duration, a time limit and a type, then calls
 * back. The first two cards get 30 and the order type; the last two get 45 and the patient type.
 * The view lists are filled in onViewCreated and must exist before animateControls runs.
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

public class OrderFeelingSubjectPage extends SubjectPage {
    /**
     * Index i here pairs with card i and button i below, so order matters.
     */
    private static final String[] lstSubjectStrings = { "Feeling hungry", "Ration over?", "Not well", "Need medicine" };
    private ArrayList<View> lstCardViews = new ArrayList<>();
    private ArrayList<View> lstButtonViews = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subjectpage_order_feeling, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared first so a recreated view replaces the old views instead of adding to them.
        lstCardViews.clear();
        lstCardViews.add(view.findViewById(R.id.cv_cast1));
        lstCardViews.add(view.findViewById(R.id.cv_cast2));
        lstCardViews.add(view.findViewById(R.id.cv_cast3));
        lstCardViews.add(view.findViewById(R.id.cv_cast4));

        lstButtonViews.clear();
        lstButtonViews.add(view.findViewById(R.id.lv_cast1));
        lstButtonViews.add(view.findViewById(R.id.lv_cast2));
        lstButtonViews.add(view.findViewById(R.id.lv_cast3));
        lstButtonViews.add(view.findViewById(R.id.lv_cast4));
        for (int i = 0; i < 4; i ++) {
            final int finalI = i;
            lstButtonViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getHomeActivity().getVideoSettingInfo().setSubject(lstSubjectStrings[finalI]);
                    getHomeActivity().getVideoSettingInfo().setMaxDuration(finalI<2 ? 30 : 45);
                    // The time limit is half the maximum just set; for card 0 that is 30, giving
                    // 15.
                    getHomeActivity().getVideoSettingInfo().setTimeLimit(getHomeActivity().getVideoSettingInfo().getMaxDuration()/2);

                    getHomeActivity().getVideoSettingInfo().setType(finalI<2 ? VideoSettingInfo.TYPE_ORDER : VideoSettingInfo.TYPE_PATIENT);

                    // Goes back only after every setting is written, so the previous screen reads
                    // complete values.
                    getHomeActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void animateControls(boolean bDelay) {
        // Needs the four cards from onViewCreated; an empty list would throw here.
        for (int i = 0; i < 4; i ++) {
            lstCardViews.get(i).startAnimation(getRandomCardAnimation(bDelay));
        }
    }
}
