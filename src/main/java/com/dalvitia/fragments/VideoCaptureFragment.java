/*
 * Records a clip with VideoRecorder, or in VIDEOCAPTURE_TYPE_FORWARD mode takes the selected inbox
 * item's downloaded file as the finished clip, and lets the user pick recipients, preview, retake
 * and send. Setup, resume and retake all rebuild the recorder by calling
 * initializeCaptureConfiguration and then initializeRecordingUI; the order matters because the
 * recorder is built from the configuration and output path that the first call sets. Sending
 * creates an FfmpegController and posts MESSAGE_VIDEO_PROCESSING to HANDLER_SENDVIDEO. The handler
 * chains caption overlay, music merge and upload, each stage posting the next message with the
 * current file path in obj. mVideoRecorded and mVideoFilePath are the shared state and are saved
 * in the instance-state bundle.
 */
package com.dalvitia.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valnofen.landscapevideocapture.CLog;
import com.valnofen.landscapevideocapture.camera.CameraWrapper;
import com.valnofen.landscapevideocapture.camera.NativeCamera;
import com.valnofen.landscapevideocapture.configuration.CaptureConfiguration;
import com.valnofen.landscapevideocapture.configuration.PredefinedCaptureConfigurations;
import com.valnofen.landscapevideocapture.recorder.AlreadyUsedException;
import com.valnofen.landscapevideocapture.recorder.VideoRecorder;
import com.valnofen.landscapevideocapture.recorder.VideoRecorderInterface;
import com.valnofen.landscapevideocapture.view.RecordingButtonInterface;
import com.valnofen.landscapevideocapture.view.VideoCaptureView;
import com.dalvitia.GSAMultiContactsPickerActivity;
import com.dalvitia.HomeActivity;
import com.dalvitia.PreviewMediaActivity;
import com.dalvitia.R;
import com.dalvitia.application.DalvitiaApplication;
import com.dalvitia.model.ConstData;
import com.dalvitia.model.VideoSettingInfo;
import com.dalvitia.utils.BitmapHelper;
import com.dalvitia.utils.BusyHelper;
import com.dalvitia.utils.FileHelper;
import com.dalvitia.utils.PrefManager;
import com.dalvitia.utils.ToastHelper;
import com.dalvitia.utils.WakeLocker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.welnorel.android.Clip;
import org.welnorel.android.FfmpegController;
import org.welnorel.android.ShellUtils;
import org.welnorel.android.filters.DrawTextVideoFilter;

/**
 * Capture screen that records a clip, or shows an inbox video when the capture type is 2, then
 * sends it through a caption, music and upload pipeline driven by HANDLER_SENDVIDEO.
 */
public class VideoCaptureFragment extends BaseFragment
        implements RecordingButtonInterface, VideoRecorderInterface {

    /**
     * One message code per pipeline stage: PROCESSING starts captioning, VIDEO_FINISHED starts the
     * music merge and AUDIO_FINISHED starts the upload. The obj of every message carries the path
     * of the file produced so far.
     */
    public static final int MESSAGE_VIDEO_PROCESSING = 2000;
    public static final int MESSAGE_VIDEO_FINISHED = 2001;
    public static final int MESSAGE_AUDIO_FINISHED = 2002;

    /**
     * Bundle keys written by onSaveInstanceState and read back by generateOutputFile and
     * generateVideoRecorded.
     */
    protected static final String SAVED_OUTPUT_FILENAME =
            "com.valnofen.savedoutputfilename";

    private static final String SAVED_RECORDED_BOOLEAN =
            "com.valnofen.savedrecordedboolean";

    private CaptureConfiguration mCaptureConfiguration;

    private VideoRecorder mVideoRecorder;
    private VideoCaptureView mVideoCaptureView;

    /**
     * True once a clip exists to send. It is set by onRecordingSuccess, by forward mode, or from a
     * saved bundle. onResume rebuilds the recorder only while it is false.
     */
    private boolean mVideoRecorded = false;
    /**
     * Path of the clip being recorded or shown, used for thumbnails, preview, retake deletion and
     * as the first input of the send pipeline.
     */
    private String mVideoFilePath = "";

    /**
     * Replaced on each send by finishCompleted and used by both ffmpeg stages of
     * HANDLER_SENDVIDEO. If temp-file creation throws, it keeps its previous value, which is null
     * before the first send.
     */
    FfmpegController ffmpegController = null;

    /**
     * Debounce flag for onSendButtonClicked. It stays true for 3000 ms after a send starts, so
     * taps in that window are ignored.
     */
    private boolean bPostDelayed = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_videocapture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The matching WakeLocker.release call is in onPause.
        WakeLocker.acquire(getHomeActivity());

        VideoSettingInfo videoSettingInfo = getHomeActivity().getVideoSettingInfo();

        mVideoCaptureView = (VideoCaptureView)view.findViewById(R.id.videocapture_videocaptureview_vcv);
        // When the time-limit flag is off, -1 is passed, the same value
        // generateCaptureConfiguration uses in that case.
        mVideoCaptureView.setTimeLimit(videoSettingInfo.isTimeLimitFlag() ? videoSettingInfo.getTimeLimit() : -1);

        // Warns when a non-default setting type is chosen but no additional string is present. The
        // toast icon follows the type and stays 0 for a type not listed below.
        if (videoSettingInfo.getType() != VideoSettingInfo.TYPE_DEFAULT &&
                !getHomeActivity().hasAdditionalString()) {
            int iconid = 0;
            switch (videoSettingInfo.getType()) {
                case VideoSettingInfo.TYPE_ORDER:
                    iconid = R.drawable.cardicon_food;
                    break;
                case VideoSettingInfo.TYPE_PATIENT:
                    iconid = R.drawable.cardicon_doctor;
                    break;
                case VideoSettingInfo.TYPE_VISITING_CARD:
                    iconid = R.drawable.cardicon_visiting_card;
                    break;
                case VideoSettingInfo.TYPE_ALARM:
                    iconid = R.drawable.cardicon_alarm;
                    break;
                case VideoSettingInfo.TYPE_SURPRISE:
                    iconid = R.drawable.cardicon_surprise;
                    break;
            }
            ToastHelper.showIconToast(getHomeActivity(),
                    iconid, "Video setting empty. Please set before sending the video");
        }

        CLog.toggleLogging(getContext());

        // The configuration and output path must exist before initializeRecordingUI constructs the
        // recorder from them.
        initializeCaptureConfiguration(savedInstanceState);

        initializeRecordingUI();

    }

    /**
     * In forward mode no capture configuration is built, and the clip counts as recorded.
     * Otherwise the configuration comes from preferences, and the flag and path come from the
     * bundle. A null bundle means not recorded and a fresh output path.
     */
    private void initializeCaptureConfiguration(Bundle savedInstanceState) {
        if (getHomeActivity().getVideoCaptureType() == HomeActivity.VIDEOCAPTURE_TYPE_FORWARD) {
            mVideoRecorded = true;
            // InboxFragment must already have a selected item when this screen opens in forward
            // mode.
            mVideoFilePath = InboxFragment.getSelectedItem().getDownloadedFilePath();
        } else {
            mCaptureConfiguration = generateCaptureConfiguration();
            mVideoRecorded = generateVideoRecorded(savedInstanceState);
            mVideoFilePath = generateOutputFile(savedInstanceState);
        }
    }

    /**
     * Builds a new recorder each call, using the same back-camera preference for both the camera
     * wrapper and the recorder. It then shows either the finished state, with a thumbnail taken
     * from mVideoFilePath, or the idle record state.
     */
    private void initializeRecordingUI() {
        boolean bBackCamera = PrefManager.readPrefBoolean("video_setting_default_backcamera");
        mVideoRecorder = new VideoRecorder(this,
                mCaptureConfiguration,
                mVideoFilePath,
                new CameraWrapper(new NativeCamera(), bBackCamera),
                mVideoCaptureView.getPreviewSurfaceHolder(),
                bBackCamera);
        mVideoCaptureView.setRecordingButtonInterface(this);
        if (mVideoRecorded) {
            mVideoCaptureView.updateUIRecordingFinished(BitmapHelper.getVideoThumbnail(mVideoFilePath));
        } else {
            mVideoCaptureView.updateUINotRecording();
        }
    }

    @Override
    public void onPause() {
        if (mVideoRecorder != null) {
            // Any recording in progress is stopped before the recorder's resources are released,
            // so leaving the screen never leaves a capture running.
            mVideoRecorder.stopRecording(null);
        }
        releaseAllResources();
        mVideoCaptureView.stopTimer();

        WakeLocker.release();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only an unfinished capture is rebuilt. Passing null makes initializeCaptureConfiguration
        // create a new output path, which would drop the path of a finished clip.
        if (!mVideoRecorded) {
            releaseAllResources();

            initializeCaptureConfiguration(null);

            initializeRecordingUI();
        }
    }

    @Override
    public void onCaptionButtonClicked() {
        getHomeActivity().gotoPage(HomeActivity.GOTOPAGE_CHOOSE_SUBJECT);
    }

    @Override
    public void onRecordButtonClicked() {
        try {
            // toggleRecording starts or stops recording. AlreadyUsedException is raised once the
            // recorder's resources are released, and here it is only logged.
            mVideoRecorder.toggleRecording();
        } catch (AlreadyUsedException e) {
            CLog.d("VideoCapture_Activity", "Cannot toggle recording after cleaning up all resources");
        }
    }

    @Override
    public void onSendButtonClicked() {
        // capture_to holds the recipient string written by processContactsInfo or setResultData.
        // Sending is refused while it is empty.
        if (PrefManager.readPrefString("capture_to").isEmpty()) {
            Toast.makeText(getHomeActivity(), "Please select contact address you are going to send!", Toast.LENGTH_LONG).show();
        } else {
            // Example: taps at 0 s and 1 s start one send. A tap at 3.5 s can start another,
            // because the runnable clears the flag at 3 s.
            if (!bPostDelayed) {
                bPostDelayed = true;
                finishCompleted();
                // new Handler() binds to the calling thread's looper, which is the main thread for
                // a click callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bPostDelayed = false;
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onRetakeButtonClicked() {
        finishCancelled();
    }

    @Override
    public void onPreviewButtonClicked() {
        // Forward mode previews the inbox file alone. Otherwise the preview also receives the
        // music path when one is set, the caption, and the additional string or "", the same
        // inputs the send pipeline uses.
        Intent intent = new Intent(getHomeActivity(), PreviewMediaActivity.class);
        intent.putExtra("intent_video_url", mVideoFilePath);
        if (getHomeActivity().getVideoCaptureType() == HomeActivity.VIDEOCAPTURE_TYPE_FORWARD) {
            intent.putExtra("intent_preview", PreviewMediaActivity.PREVIEW_TYPE_VIDEOCAPTURE);
        } else {
            if (getHomeActivity().getVideoSettingInfo().hasBkgndMusic()) {
                intent.putExtra("intent_audio_url", getHomeActivity().getVideoSettingInfo().getBkgndMusicPath());
            }
            intent.putExtra("intent_caption", getHomeActivity().getVideoSettingInfo().getSubject());
            intent.putExtra("intent_additional", getHomeActivity().hasAdditionalString() ?
                    getHomeActivity().getAdditionalString() : "");
        }
        startActivity(intent);
    }

    @Override
    public void onSettingButtonClicked() {
        getHomeActivity().gotoVideoSettingPage();
    }

    @Override
    public void onPhoneButtonClicked() {
        // The phone and email pickers open the same activity with a different contacts type. The
        // result returns to onActivityResult under the matching request code.
        Intent i = new Intent(getContext(), GSAMultiContactsPickerActivity.class);
        i.putExtra(GSAMultiContactsPickerActivity.INTENT_CONTACTS_TYPE, GSAMultiContactsPickerActivity.CONTACTS_TYPE_MOBILE);
        startActivityForResult(i, ConstData.REQUEST_PICK_PHONE);
    }

    @Override
    public void onEmailButtonClicked() {
        Intent i = new Intent(getContext(), GSAMultiContactsPickerActivity.class);
        i.putExtra(GSAMultiContactsPickerActivity.INTENT_CONTACTS_TYPE, GSAMultiContactsPickerActivity.CONTACTS_TYPE_EMAIL);
        startActivityForResult(i, ConstData.REQUEST_PICK_EMAIL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed pick stores the picker's result string as the recipients. A cancel only
        // shows a toast naming which picker was cancelled.
        if (requestCode == ConstData.REQUEST_PICK_PHONE || requestCode == ConstData.REQUEST_PICK_EMAIL) {
            if (resultCode == Activity.RESULT_OK) {
                processContactsInfo(data.getStringExtra(GSAMultiContactsPickerActivity.INTENT_CONTACTS_RESULTS));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (requestCode == ConstData.REQUEST_PICK_PHONE)
                    Toast.makeText(getActivity(), "Picking phone number canceled!", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), "Picking email canceled!", Toast.LENGTH_LONG).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces, rather than appends to, the stored recipients, then redraws the recipient text.
     */
    public void processContactsInfo(String contactsInfo) {
        PrefManager.savePrefString("capture_to", contactsInfo);
        mVideoCaptureView.refreshToString();
    }

    /**
     * Reads the picked contact's display name, then queries every Data row with that name. For
     * each row it stores the phone number or email when the MIME type matches the request, or ""
     * when it does not. Each row overwrites capture_to, so the value left is the one from the last
     * row.
     */
    public void setResultData(int requestCode, Intent data) {

        if (requestCode == ConstData.REQUEST_PICK_PHONE || requestCode == ConstData.REQUEST_PICK_EMAIL) {
            Cursor cursor = getHomeActivity().getContentResolver().query(data.getData(), new String[]{Contacts.DISPLAY_NAME}, null, null, null);
            if (cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
                String name = cursor.getString(nameIndex);

                String[] projection = new String[]{Contacts.DISPLAY_NAME, Phone.NUMBER, Phone.MIMETYPE};
                // The first cursor is closed before the variable is reused for the Data query. The
                // final close covers the second cursor, or the first one when it had no row.
                cursor.close();
                cursor = getHomeActivity().getContentResolver().query(
                        Data.CONTENT_URI, projection,
                        Contacts.DISPLAY_NAME + " = ?",
                        new String[]{name}, null);

                if (cursor.moveToFirst()) {
                    int typeIndex = cursor.getColumnIndex(Phone.MIMETYPE);
                    int numberIndex = cursor.getColumnIndex(Phone.NUMBER);

                    do {
                        String type = cursor.getString(typeIndex);
                        if (requestCode == ConstData.REQUEST_PICK_PHONE) {
                            String number = "";

                            if (Phone.CONTENT_ITEM_TYPE.equalsIgnoreCase(type))
                                number = cursor.getString(numberIndex);

                            PrefManager.savePrefString("capture_to", number);
                        } else {
                            String email = "";
                            if (Email.CONTENT_ITEM_TYPE.equalsIgnoreCase(type)) {
                                email = cursor.getString(numberIndex);
                            }
                            PrefManager.savePrefString("capture_to", email);
                        }
                        mVideoCaptureView.refreshToString();
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
    }

    @Override
    public void onRecordingStarted() {
        mVideoCaptureView.updateUIRecordingOngoing();
    }

    @Override
    public void onRecordingStopped(String message) {
        // A non-null message from the recorder is shown as a toast.
        if (message != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
        // The thumbnail is taken from the output path. The recorder is then released, so it has to
        // be rebuilt, for example by a retake, before another recording.
        mVideoCaptureView.updateUIRecordingFinished(BitmapHelper.getVideoThumbnail(mVideoFilePath));
        releaseAllResources();
    }

    @Override
    public void onRecordingSuccess() {
        // Marks the clip as sendable. onResume and onSaveInstanceState both depend on this flag.
        mVideoRecorded = true;
    }

    @Override
    public void onRecordingFailed(String message) {
        finishError(message);
    }

    private void finishCompleted() {
        try {
            // Each send gets a new controller with its own temp file ("fftmp" prefix, "mp4"
            // suffix). The raw clip path then enters the pipeline as the first message.
            ffmpegController = new FfmpegController(getHomeActivity(), File.createTempFile("fftmp", "mp4"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        Message message = new Message();
        message.what = MESSAGE_VIDEO_PROCESSING;
        message.obj = mVideoFilePath;

        HANDLER_SENDVIDEO.sendMessage(message);
    }

    /**
     * Deletes the current clip and sets up a new recorder and output file, so retaking cannot
     * reuse the old path. The inbox video that capture type 2 shows is not this screen's to delete.
     */
    private void finishCancelled() {
        try {
            File file = new File(mVideoFilePath);
            if (getHomeActivity().getVideoCaptureType() != HomeActivity.VIDEOCAPTURE_TYPE_FORWARD)
                file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resources are released before initializeRecordingUI replaces mVideoRecorder; otherwise
        // the old instance would keep them.
        releaseAllResources();
        initializeCaptureConfiguration(null);
        initializeRecordingUI();
    }

    private void finishError(String message) {
    }

    private void releaseAllResources() {
        if (mVideoRecorder != null) {
            mVideoRecorder.releaseAllResources();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored so generateVideoRecorded and generateOutputFile can restore the state after the
        // fragment is recreated.
        savedInstanceState.putBoolean(SAVED_RECORDED_BOOLEAN, mVideoRecorded);
        savedInstanceState.putString(SAVED_OUTPUT_FILENAME, mVideoFilePath);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Maps stored preference indexes to presets. Quality 0/1/2 maps to HIGH/MEDIUM/LOW and
     * defaults to 1. Resolution 0/1/2 maps to 480P/720P/1080P. An index outside 0–2 keeps the
     * initial MEDIUM or 480P. Example: quality 2 with resolution 1 gives LOW at 720P.
     */
    protected CaptureConfiguration generateCaptureConfiguration() {
        PredefinedCaptureConfigurations.CaptureResolution resolution = PredefinedCaptureConfigurations.CaptureResolution.RES_480P;
        PredefinedCaptureConfigurations.CaptureQuality quality = PredefinedCaptureConfigurations.CaptureQuality.MEDIUM;

        switch (PrefManager.readPrefInt("video_setting_default_quality", 1)) {
            case 0:
                quality = PredefinedCaptureConfigurations.CaptureQuality.HIGH;
                break;
            case 1:
                quality = PredefinedCaptureConfigurations.CaptureQuality.MEDIUM;
                break;
            case 2:
                quality = PredefinedCaptureConfigurations.CaptureQuality.LOW;
                break;
        }

        switch (PrefManager.readPrefInt("video_setting_default_resolution")) {
            case 0:
                resolution = PredefinedCaptureConfigurations.CaptureResolution.RES_480P;
                break;
            case 1:
                resolution = PredefinedCaptureConfigurations.CaptureResolution.RES_720P;
                break;
            case 2:
                resolution = PredefinedCaptureConfigurations.CaptureResolution.RES_1080P;
                break;
        }

        // The time limit is used only when the setting's flag is on; otherwise the value stays -1.
        int limit = -1;
        if (getHomeActivity().getVideoSettingInfo().isTimeLimitFlag()) {
            limit = getHomeActivity().getVideoSettingInfo().getTimeLimit();
        }

        CaptureConfiguration returnConfiguration = new CaptureConfiguration(
                resolution,
                quality,
                limit,
                100);
        if (returnConfiguration == null) {
            returnConfiguration = new CaptureConfiguration();
            CLog.d("VideoCapture_Activity", "No captureconfiguration passed - using default configuration");
        }
        return returnConfiguration;
    }

    private boolean generateVideoRecorded(Bundle savedInstanceState) {
        boolean recorded;
        // Without a bundle the clip is always treated as not yet recorded.
        if (savedInstanceState != null) {
            recorded = savedInstanceState.getBoolean(SAVED_RECORDED_BOOLEAN, false);
        } else {
            recorded = false;
        }

        return recorded;
    }

    protected String generateOutputFile(Bundle savedInstanceState) {
        String fileName;
        // A bundle yields the saved path, or null if the key is absent. Without a bundle,
        // FileHelper supplies a new path.
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString(SAVED_OUTPUT_FILENAME);
        } else {
            fileName = FileHelper.getOutputVideoFilePath(true);
        }

        return fileName;
    }

    // Send pipeline: caption overlay, then background music, then upload.
    private Handler HANDLER_SENDVIDEO = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // PROCESSING: with an empty caption the path goes straight to the music stage.
            // Otherwise the caption is drawn in on a background task, and processComplete forwards
            // the "-new.mp4" path.
            if (msg.what == MESSAGE_VIDEO_PROCESSING) {

                // Failure paths hide this indicator. On success it stays up through the hand-off
                // to sendVideoToServer.
                BusyHelper.show(getHomeActivity(), "Sending video...");
                if (getHomeActivity().getVideoSettingInfo().getSubject().isEmpty()) {
                    Message message = new Message();
                    message.what = MESSAGE_VIDEO_FINISHED;
                    message.obj = msg.obj;
                    HANDLER_SENDVIDEO.sendMessage(message);
                } else {
                    final String filename = (String) msg.obj;
                    new AsyncTask<String, Object, Object>() {
                        @Override
                        protected Object doInBackground(String... params) {

                            // String.replace changes every ".mp4" in the path. Example:
                            // /x/clip.mp4 becomes /x/clip-new.mp4.
                            final String outFilename = filename.replace(".mp4", "-new.mp4");
                            Clip in = new Clip(filename);
                            Clip out = new Clip(outFilename);

                            String caption = getHomeActivity().getVideoSettingInfo().getSubject();
                            String addstring = getHomeActivity().getAdditionalString();
                            // The filter string combines the caption, the additional string, the
                            // font copied by getFontPath and the orientation reported by the
                            // recorder.
                            out.videoFilter = DrawTextVideoFilter.getFilterString(caption, addstring,
                                    new File(getFontPath()),
                                    mVideoRecorder.getOrientationRecorded());
                            out.videoCodec = "libx264";

                            try {
                                // processComplete posts the next step; if processVideo throws,
                                // the failure is shown and the busy dialog hidden instead.
                                ffmpegController.processVideo(in, out, true, new ShellUtils.ShellCallback() {
                                    @Override
                                    public void shellOut(String s) {
                                        Log.e("ffmpeg", "MIX> " + s);
                                    }

                                    @Override
                                    public void processComplete(int i) {
                                        Log.e("ffmpeg", "success = %d" + i);
                                        Message message = new Message();
                                        message.what = MESSAGE_VIDEO_FINISHED;
                                        message.obj = outFilename;
                                        HANDLER_SENDVIDEO.sendMessage(message);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // This catch runs on the AsyncTask thread, so the toast and busy
                                // hide are posted to the handler's thread.
                                HANDLER_SENDVIDEO.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DalvitiaApplication.getHomeActivity(), "Sending video failed.", Toast.LENGTH_LONG).show();
                                        BusyHelper.hide();
                                    }
                                });
                            }
                            return null;
                        }
                    }.execute(filename);
                }
            } else if (msg.what == MESSAGE_VIDEO_FINISHED) {
                // VIDEO_FINISHED: without background music the path passes through unchanged.
                // Otherwise the music is merged into the path with "-audio.mp4" appended. Example:
                // /x/clip-new.mp4 becomes /x/clip-new.mp4-audio.mp4.
                if (!getHomeActivity().getVideoSettingInfo().hasBkgndMusic()) {
                    Message message = new Message();
                    message.what = MESSAGE_AUDIO_FINISHED;
                    message.obj = msg.obj;
                    HANDLER_SENDVIDEO.sendMessage(message);
                } else {
                    final String filename = (String) msg.obj;
                    final String outFilename = filename + "-audio.mp4";
                    try {
                        ffmpegController.mergeAudioVideo(filename, getHomeActivity().getVideoSettingInfo().getBkgndMusicPath(),
                                outFilename, new ShellUtils.ShellCallback() {
                                    @Override
                                    public void shellOut(String s) {
                                        Log.e("ffmpeg", "MIX> " + s);
                                    }

                                    @Override
                                    public void processComplete(int i) {
                                        Log.e("ffmpeg", "success = %d" + i);
                                        Message message = new Message();
                                        message.what = MESSAGE_AUDIO_FINISHED;
                                        message.obj = outFilename;
                                        HANDLER_SENDVIDEO.sendMessage(message);
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This branch already runs on the handler's thread, so the toast and busy
                        // hide are called directly.
                        Toast.makeText(DalvitiaApplication.getHomeActivity(), "Sending video failed.", Toast.LENGTH_LONG).show();
                        BusyHelper.hide();
                    }
                }
            } else if (msg.what == MESSAGE_AUDIO_FINISHED) {
                // The path arriving here is the last file produced: the raw clip, the "-new.mp4"
                // caption output, or a "-audio.mp4" merge output.
                String filePath = (String) msg.obj;

                try {
                    // Mapping "-new.mp4" back to ".mp4" finds the raw capture only when the path
                    // ends in the caption name. After a music merge the path contains
                    // "-new.mp4-audio.mp4", so the replace points at "…-audio.mp4" and no longer
                    // matches the raw capture. A path with no caption step is the file to upload.
                    File file = new File(filePath.replace("-new.mp4", ".mp4"));
                    if (filePath.contains("-new.mp4"))
                        file.delete();
                } catch (Exception e) {
                }

                // Uploads whichever file reached this stage. The empty catch above keeps a failed
                // delete from blocking the upload.
                getHomeActivity().sendVideoToServer(filePath);
            }
        }
    };

    /**
     * Copies the bundled font asset into the cache directory once and returns its path. Later
     * calls find the file and skip the copy. A copy failure is rethrown as an unchecked
     * RuntimeException.
     */
    public static String getFontPath() {
        File f = new File(DalvitiaApplication.getHomeActivity().getCacheDir() + "/" + "DroidSans.ttf");
        if (!f.exists())
            try {

                InputStream is = DalvitiaApplication.getHomeActivity().getAssets().open("DroidSans.ttf");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(buffer);
                fos.close();

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        return f.getAbsolutePath();
    }
}
