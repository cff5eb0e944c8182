/*
 * Drives one camera through preview and recording. The constructor opens the camera through the
 * CameraWrapper and starts the preview once the holder's surface is valid. toggleRecording
 * switches between starting and stopping a MediaRecorder that writes to the fixed output path, and
 * results go back through VideoRecorderInterface callbacks. A recording ends by a user toggle, by
 * a Handler timer at the maximum duration, or by the recorder's file-size event, each through
 * stopRecording.
 */
package com.valnofen.landscapevideocapture.recorder;

import android.media.MediaRecorder;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.dalvitia.application.DalvitiaApplication;
import com.valnofen.landscapevideocapture.CLog;
import com.valnofen.landscapevideocapture.camera.CameraWrapper;
import com.valnofen.landscapevideocapture.configuration.CaptureConfiguration;

import java.io.IOException;

/**
 * Shows the camera's preview and records it with a MediaRecorder into one output file. Once
 * releaseAllResources has run, the recorder cannot be used again.
 */
public class VideoRecorder implements SurfaceHolder.Callback, MediaRecorder.OnInfoListener {

    private static final String TAG = "VideoRecorder";

    private final VideoRecorderInterface mRecorderInterface;
    private final CaptureConfiguration mCaptureConfiguration;
    private final String mOutputPath;
    private final SurfaceHolder mPreviewHolder;
    private CameraWrapper mCameraWrapper;
    private MediaRecorder mRecorder = null;
    private boolean mRecording = false;
    private int mOrientationRecorded = Surface.ROTATION_0;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the recorder, so the
     * duration timer runs there.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mMaxDurationReached = new Runnable() {
        @Override
        public void run() {
            stopRecording("Capture stopped - Max duration reached");
        }
    };

    public VideoRecorder(VideoRecorderInterface recorderInterface, CaptureConfiguration captureConfiguration,
                         String outputPath, CameraWrapper cameraWrapper, SurfaceHolder previewHolder,
                         boolean backCamera) {
        mRecorderInterface = recorderInterface;
        mCaptureConfiguration = captureConfiguration;
        mOutputPath = outputPath;
        mCameraWrapper = cameraWrapper;
        mPreviewHolder = previewHolder;

        // On failure the error goes to the callback and the constructor returns before registering
        // for surface events, so no preview is started.
        try {
            mCameraWrapper.openCamera();
        } catch (RuntimeException e) {
            CLog.d(TAG, "Failed to open the " + (backCamera ? "back" : "front") + " camera: " + e.getMessage());
            mRecorderInterface.onRecordingFailed("Unable to open camera");
            return;
        }
        // Registered even when the surface already exists, so a recreated surface restarts the
        // preview through surfaceCreated.
        mPreviewHolder.addCallback(this);
        if (mPreviewHolder.getSurface() != null && mPreviewHolder.getSurface().isValid()) {
            startPreview();
        }
    }

    /**
     * The display rotation when the last recording started.
     */
    public int getOrientationRecorded() {
        return mOrientationRecorded;
    }

    public void toggleRecording() throws AlreadyUsedException {
        if (mCameraWrapper == null) {
            throw new AlreadyUsedException();
        }
        if (mRecording) {
            stopRecording(null);
        } else {
            startRecording();
        }
    }

    private void startRecording() {
        // Taken at every start before any recorder setup, so it changes even when that start then
        // fails.
        mOrientationRecorded = DalvitiaApplication.getHomeActivity().getCurrentOrientation();
        try {
            // The camera must be unlocked before MediaRecorder.setCamera so the recorder can take
            // it over.
            mCameraWrapper.prepareCameraForRecording();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCameraWrapper.getCamera());
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // sizes, then output file, then prepare and start; calls out of order throw
            // IllegalStateException, which the catch below handles.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setVideoSize(mCaptureConfiguration.getVideoWidth(), mCaptureConfiguration.getVideoHeight());
            mRecorder.setVideoEncodingBitRate(mCaptureConfiguration.getVideoBitrate());
            // Only a positive limit is passed; -1 or 0 leave the file size unbounded.
            if (mCaptureConfiguration.getMaxCaptureFileSize() > 0) {
                mRecorder.setMaxFileSize(mCaptureConfiguration.getMaxCaptureFileSize());
            }
            mRecorder.setOnInfoListener(this);
            mRecorder.setOutputFile(mOutputPath);
            mRecorder.setPreviewDisplay(mPreviewHolder.getSurface());
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            CLog.d(TAG, "Failed to start recording: " + e.getMessage());
            // A failed start leaves mRecording false and no timer posted, so the next toggle tries
            // to start again.
            releaseRecorder();
            mRecorderInterface.onRecordingFailed("Unable to record video");
            return;
        }
        mRecording = true;
        // The duration limit is enforced by this posted Runnable, not by the recorder; a 15-second
        // limit posts it 15000 ms out.
        if (mCaptureConfiguration.getMaxCaptureDuration() > 0) {
            mHandler.postDelayed(mMaxDurationReached, mCaptureConfiguration.getMaxCaptureDuration());
        }
        mRecorderInterface.onRecordingStarted();
    }

    /**
     * Does nothing unless recording; message, when not null, tells why the recording stopped.
     */
    public void stopRecording(String message) {
        if (!mRecording) {
            return;
        }
        // Cleared first and the timer removed, so a second stop from the timer or the info event
        // returns early.
        mRecording = false;
        mHandler.removeCallbacks(mMaxDurationReached);
        try {
            // MediaRecorder.stop throws RuntimeException when nothing valid was recorded, such as
            // a stop right after start; then only onRecordingStopped is called, not
            // onRecordingSuccess.
            mRecorder.stop();
            mRecorderInterface.onRecordingSuccess();
        } catch (RuntimeException e) {
            CLog.d(TAG, "Failed to stop recording: " + e.getMessage());
        }
        releaseRecorder();
        mRecorderInterface.onRecordingStopped(message);
    }

    public void releaseAllResources() {
        // Releases the recorder and camera and unregisters from the surface; clearing
        // mCameraWrapper makes later toggles throw AlreadyUsedException and keeps surfaceCreated
        // from restarting the preview.
        releaseRecorder();
        if (mCameraWrapper != null) {
            mCameraWrapper.releaseCamera();
            mCameraWrapper = null;
        }
        mPreviewHolder.removeCallback(this);
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void startPreview() {
        try {
            mCameraWrapper.startPreview(mPreviewHolder);
        } catch (IOException | RuntimeException e) {
            CLog.d(TAG, "Failed to start the preview: " + e.getMessage());
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stopRecording("Capture stopped - Max file size reached");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCameraWrapper != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
