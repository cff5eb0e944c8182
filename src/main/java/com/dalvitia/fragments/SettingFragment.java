/*
 * Lets the user pick which categories are on and keeps each choice in preferences through
 * PrefManager. On view creation it finds eleven checkboxes, sets the save button's handler and
 * loads the stored values. initialize reads each flag with true as its default, so a category
 * never saved starts checked. Choices are written only when save runs from the button, so a box
 * toggled without saving shows its stored value again on the next initialize.
 */
package com.dalvitia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.dalvitia.R;
import com.dalvitia.utils.PrefManager;

public class SettingFragment extends BaseFragment {
    /**
     * One box per category; each pairs with a single preference key used both in initialize and in
     * save.
     */
    private CheckBox chkTalentShowcase;
    private CheckBox chkJobSearch;
    private CheckBox chkMatrimonial;
    private CheckBox chkSellers;
    private CheckBox chkLookingFor;
    private CheckBox chkOthers;
    private CheckBox chkSports;
    private CheckBox chkEducation;
    private CheckBox chkHealth;
    private CheckBox chkMusic;
    private CheckBox chkDance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chkTalentShowcase = ((CheckBox)view.findViewById(R.id.chk_talent_showcase));
        chkJobSearch = ((CheckBox)view.findViewById(R.id.chk_job_search));
        chkMatrimonial = ((CheckBox)view.findViewById(R.id.chk_matrimonial));
        chkSellers = ((CheckBox)view.findViewById(R.id.chk_sellers));
        chkLookingFor = ((CheckBox)view.findViewById(R.id.chk_looking_for));
        chkOthers = ((CheckBox)view.findViewById(R.id.chk_others));
        chkSports = ((CheckBox)view.findViewById(R.id.chk_sports));
        chkEducation = ((CheckBox)view.findViewById(R.id.chk_education));
        chkHealth = ((CheckBox)view.findViewById(R.id.chk_health));
        chkMusic = ((CheckBox)view.findViewById(R.id.chk_music));
        chkDance = ((CheckBox)view.findViewById(R.id.chk_dance));

        // Saving is tied to this button alone; ticking a box writes nothing.
        view.findViewById(R.id.lv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // Must come after the lookups above, since initialize sets every box.
        initialize();
    }

    @Override
    public void initialize() {
        // The default of true means a fresh install shows every category checked.
        chkTalentShowcase.setChecked(PrefManager.readPrefBoolean("setting_talent_showcase", true));
        chkJobSearch.setChecked(PrefManager.readPrefBoolean("setting_job_search", true));
        chkMatrimonial.setChecked(PrefManager.readPrefBoolean("setting_matrimonial", true));
        chkSellers.setChecked(PrefManager.readPrefBoolean("setting_sellers", true));
        // This box's key is "setting_looking_for_something", longer than its field name; save must
        // use the same key or the choice would not load back.
        chkLookingFor.setChecked(PrefManager.readPrefBoolean("setting_looking_for_something", true));
        chkOthers.setChecked(PrefManager.readPrefBoolean("setting_others", true));
        chkSports.setChecked(PrefManager.readPrefBoolean("setting_sports", true));
        chkEducation.setChecked(PrefManager.readPrefBoolean("setting_education", true));
        chkHealth.setChecked(PrefManager.readPrefBoolean("setting_health", true));
        chkMusic.setChecked(PrefManager.readPrefBoolean("setting_music", true));
        chkDance.setChecked(PrefManager.readPrefBoolean("setting_dance", true));
    }

    /**
     * Writes all eleven flags each time, whether or not a box changed.
     */
    private void save() {
        PrefManager.savePrefBoolean("setting_talent_showcase", chkTalentShowcase.isChecked());
        PrefManager.savePrefBoolean("setting_job_search", chkJobSearch.isChecked());
        PrefManager.savePrefBoolean("setting_matrimonial", chkMatrimonial.isChecked());
        PrefManager.savePrefBoolean("setting_sellers", chkSellers.isChecked());
        PrefManager.savePrefBoolean("setting_looking_for_something", chkLookingFor.isChecked());
        PrefManager.savePrefBoolean("setting_others", chkOthers.isChecked());
        PrefManager.savePrefBoolean("setting_sports", chkSports.isChecked());
        PrefManager.savePrefBoolean("setting_education", chkEducation.isChecked());
        PrefManager.savePrefBoolean("setting_health", chkHealth.isChecked());
        PrefManager.savePrefBoolean("setting_music", chkMusic.isChecked());
        PrefManager.savePrefBoolean("setting_dance", chkDance.isChecked());

        // Shown after every write is done, as the user's sign that the choices were stored.
        Toast.makeText(getHomeActivity(), "Setting values are saved!", Toast.LENGTH_LONG).show();
    }
}
