/*
 * onViewCreated binds the views and wires the pick-music and save buttons, then calls initialize
 * to fill them with stored values. Name, quality, resolution and camera live in PrefManager. The
 * music flag and path live on the home activity's shared VideoSettingInfo. Picking music copies
 * the chosen audio into a cache file and turns music on. Save writes everything back and leaves
 * through onBackPressed.
 */
package com.dalvitia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dalvitia.R;
import com.dalvitia.model.ConstData;
import com.dalvitia.model.VideoSettingInfo;
import com.dalvitia.utils.FileHelper;
import com.dalvitia.utils.PrefManager;

import java.io.File;
import java.io.InputStream;

/**
 * Edits the default card's name, the capture quality, resolution and camera, and the background
 * music that the preview plays and the send pipeline merges into the video.
 */
public class VideoSettingDefaultFragment extends BaseFragment {

	/**
	 * Order sets the stored index: 0 high, 1 medium, 2 low.
	 */
	private int[] QUALITY_RADIO_IDS = {R.id.rdo_high, R.id.rdo_medium, R.id.rdo_low};

	/**
	 * Order sets the stored index: 0 480p, 1 720p, 2 1080p.
	 */
	private int[] RESOLUTION_RADIO_IDS = {R.id.rdo_480p, R.id.rdo_720p, R.id.rdo_1080p};

	/**
	 * These views are set in onViewCreated and are null before it, so initialize and save must not
	 * run earlier.
	 */
	private EditText evName;
	private RadioGroup rgQuality;
	private RadioGroup rgResolution;
	private CheckBox chkBackCamera;
	private CheckBox chkMusic;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_videosetting_default, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		evName = (EditText)view.findViewById(R.id.ev_name);
		rgQuality = (RadioGroup)view.findViewById(R.id.rg_quality);
		rgResolution = (RadioGroup)view.findViewById(R.id.rg_resolution);
		chkBackCamera = (CheckBox)view.findViewById(R.id.chk_backcamera);
		chkMusic = (CheckBox)view.findViewById(R.id.chk_music);

		view.findViewById(R.id.lv_pick_music).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("audio/*");
				startActivityForResult(intent, ConstData.REQUEST_PICK_SONG);
			}
		});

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
		evName.setText(PrefManager.readPrefString(ConstData.PREF_VIDEO_SETTING_DEFAULT_NAME));
		// Medium quality and 480p by default, as generateCaptureConfiguration reads them.
		rgQuality.check(QUALITY_RADIO_IDS[PrefManager.readPrefInt(ConstData.PREF_VIDEO_SETTING_DEFAULT_QUALITY, 1)]);
		// The stored index goes straight into the array, so it must lie from 0 to 2. save keeps it
		// there by storing only getIndexFrom results.
		rgResolution.check(RESOLUTION_RADIO_IDS[PrefManager.readPrefInt(ConstData.PREF_VIDEO_SETTING_DEFAULT_RESOLUTION)]);
		chkBackCamera.setChecked(PrefManager.readPrefBoolean(ConstData.PREF_VIDEO_SETTING_DEFAULT_BACKCAMERA));
		// The music checkbox follows the shared VideoSettingInfo rather than prefs, so it shows
		// this session's choice.
		chkMusic.setChecked(getHomeActivity().getVideoSettingInfo().isBkgndMusicFlag());
	}

	private void save() {
		PrefManager.savePrefString(ConstData.PREF_VIDEO_SETTING_DEFAULT_NAME, evName.getText().toString());
		// With no button checked, quality falls back to 1 (medium) and resolution to 0 (480p), the
		// same defaults initialize reads. With rdo_720p checked, 1 is stored.
		PrefManager.savePrefInt(ConstData.PREF_VIDEO_SETTING_DEFAULT_QUALITY,
				getIndexFrom(QUALITY_RADIO_IDS, rgQuality.getCheckedRadioButtonId(), 1));
		PrefManager.savePrefInt(ConstData.PREF_VIDEO_SETTING_DEFAULT_RESOLUTION,
				getIndexFrom(RESOLUTION_RADIO_IDS, rgResolution.getCheckedRadioButtonId(), 0));
		PrefManager.savePrefBoolean(ConstData.PREF_VIDEO_SETTING_DEFAULT_BACKCAMERA, chkBackCamera.isChecked());
		// Only the flag is written here; the music path is set when a song is picked.
		getHomeActivity().getVideoSettingInfo().setBkgndMusicFlag(chkMusic.isChecked());

		// Going back closes this screen once the values are saved.
		getHomeActivity().onBackPressed();
	}

	/**
	 * The picked song is copied into the cache, so the player and ffmpeg can read it as a file.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ConstData.REQUEST_PICK_SONG && resultCode == Activity.RESULT_OK && data != null) {
			// Every pick uses the same cache file name, so only one background song is kept.
			File musicFile = new File(getActivity().getCacheDir(), "bkgnd_music");
			// A failure in opening or copying lands in the catch before the path and flag are set,
			// so a bad pick leaves the earlier music setting untouched.
			try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
				FileHelper.saveStream(in, musicFile.getAbsolutePath());
				VideoSettingInfo videoSettingInfo = getHomeActivity().getVideoSettingInfo();
				videoSettingInfo.setBkgndMusicPath(musicFile.getAbsolutePath());
				videoSettingInfo.setBkgndMusicFlag(true);
				chkMusic.setChecked(true);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Can't read the music file", Toast.LENGTH_LONG).show();
			}
		}
		// The base class still receives every result, including requests this fragment does not
		// handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns defaultIndex when no button is checked.
	 */
	private int getIndexFrom(int[] radioIds, int rdoButtonID, int defaultIndex) {
		// This is a linear search over the ids. RadioGroup reports -1 when nothing is checked, and
		// no id matches that. With rdo_1080p checked, it returns 2.
		for (int i = 0; i < radioIds.length; i++) {
			if (radioIds[i] == rdoButtonID)
				return i;
		}
		return defaultIndex;
	}
}
