/*
 * onViewCreated binds the name and medical-history fields and the save button, then initialize
 * fills the fields from PrefManager. save stores both strings as typed, with no checks, and
 * returns through the home activity's onBackPressed.
 */
package com.dalvitia.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvitia.R;
import com.dalvitia.model.ConstData;
import com.dalvitia.utils.PrefManager;

/**
 * Edits the patient card: the patient's name and the medical history added to the video.
 */
public class VideoSettingPatientFragment extends BaseFragment {

	private EditText evName;
	private EditText evMedicalHistory;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_videosetting_patient, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		evName = (EditText)view.findViewById(R.id.ev_name);
		evMedicalHistory = (EditText)view.findViewById(R.id.ev_medical_history);

		view.findViewById(R.id.lv_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		// initialize must follow the findViewById calls, since it writes into the fields they set.
		initialize();
	}

	@Override
	public void initialize() {
		evName.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_PATIENT_NAME));
		evMedicalHistory.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_PATIENT_MEDICAL));
	}

	private void save() {
		PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_PATIENT_NAME, evName.getText().toString());
		PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_PATIENT_MEDICAL, evMedicalHistory.getText().toString());

		// Going back closes this screen once both values are saved.
		getHomeActivity().onBackPressed();
	}

}
