/*
 * onViewCreated binds the name, mobile and address fields and the save button, then initialize
 * fills the fields from PrefManager. save writes the three strings back exactly as typed, empty
 * ones included, and leaves through the home activity's onBackPressed.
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
 * Edits the order card: the name, mobile number and delivery address added to the video.
 */
public class VideoSettingOrderFragment extends BaseFragment {

	/**
	 * These fields are set in onViewCreated and are null until then.
	 */
	private EditText evName;
	private EditText evMobile;
	private EditText evAddress;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_videosetting_order, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		evName = (EditText)view.findViewById(R.id.ev_name);
		evMobile = (EditText)view.findViewById(R.id.ev_mobile);
		evAddress = (EditText)view.findViewById(R.id.ev_address);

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
		evName.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_ORDER_NAME));
		evMobile.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_ORDER_MOBILE));
		evAddress.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_ORDER_ADDRESS));
	}

	private void save() {
		PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_ORDER_NAME, evName.getText().toString());
		PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_ORDER_MOBILE, evMobile.getText().toString());
		PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_ORDER_ADDRESS, evAddress.getText().toString());

		// Going back closes this screen once all three values are saved.
		getHomeActivity().onBackPressed();
	}

}
