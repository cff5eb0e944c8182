/*
 * Edits eight visiting-card text fields and keeps them as string preferences through PrefManager.
 * onCreateView only inflates the layout. onViewCreated binds the EditText fields, wires the save
 * button and then calls initialize, which fills each field from its preference key. save writes
 * each field back under the same key and then leaves the screen through the home activity's back
 * handling. initialize needs the fields bound first, so it must stay after the findViewById calls.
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

public class VideoSettingVisitingcardFragment extends BaseFragment {

	private EditText evCompany;
	private EditText evName;
	private EditText evDesignation;
	private EditText evEmail;
	private EditText evAddress;
	private EditText evPhone;
	private EditText evMobile;
	private EditText evWebsite;
	
	public VideoSettingVisitingcardFragment() {
		super();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false for attachToRoot leaves adding the returned view to container to the
		// fragment framework, which does that itself after this method returns.
		return inflater.inflate(R.layout.fragment_videosetting_visitingcard, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		evCompany = (EditText)view.findViewById(R.id.ev_company);
		evName = (EditText)view.findViewById(R.id.ev_name);
		evDesignation = (EditText)view.findViewById(R.id.ev_designation);
		evEmail = (EditText)view.findViewById(R.id.ev_email);
		evAddress = (EditText)view.findViewById(R.id.ev_address);
		evPhone = (EditText)view.findViewById(R.id.ev_phone);
		evMobile = (EditText)view.findViewById(R.id.ev_mobile);
		evWebsite = (EditText)view.findViewById(R.id.ev_website);
		
		// The click only triggers save; every write and the navigation away happen there.
		view.findViewById(R.id.lv_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		
		// initialize calls setText on every field, so it has to run after all eight findViewById
		// assignments above or it would hit null references.
		initialize();
	}

	/**
	 * Overrides BaseFragment's hook and repopulates every field from storage, so any unsaved text
	 * the user typed is replaced by the stored values.
	 */
	@Override
	public void initialize() {
		evCompany.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_COMPANY));
		evName.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_NAME));
		evDesignation.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_DESIGNATION));
		evEmail.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_EMAIL));
		evAddress.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_ADDRESS));
		evPhone.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_PHONE));
		evMobile.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_MOBILE));
		evWebsite.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_WEBSITE));
	}
	
	/**
	 * Each key here matches the key read in initialize, so values round-trip; text is stored as
	 * typed, and a blank field stores an empty string.
	 */
	private void save() {
		
		PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_COMPANY, evCompany.getText().toString());
		PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_NAME, evName.getText().toString());
		PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_DESIGNATION, evDesignation.getText().toString());
		PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_EMAIL, evEmail.getText().toString());
		PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_ADDRESS, evAddress.getText().toString());
		PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_PHONE, evPhone.getText().toString());
		PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_MOBILE, evMobile.getText().toString());
		PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_VISITINGCARD_WEBSITE, evWebsite.getText().toString());
		
		// Leaving happens only after all eight writes have been issued, so the screen is not
		// closed with some fields still unsaved.
		getHomeActivity().onBackPressed();
	}

}
