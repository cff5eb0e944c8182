/*
 * Builds the capture screen from a layout and switches it between three states, not recording,
 * recording and finished, by showing and hiding the preview, thumbnail, record, finished and
 * address buttons. Clicks on any button are forwarded by view id to the single
 * RecordingButtonInterface, if one is set. While recording, a self-reposting Handler Runnable
 * refreshes the timer once a second from the elapsed real time stamped at start. The recipient
 * line is rebuilt from the capture_to setting.
 */
package com.valnofen.landscapevideocapture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvitia.R;
import com.dalvitia.utils.PrefManager;

import java.util.Locale;

/**
 * The capture screen: camera preview, recording timer, recipients, and one button for each
 * RecordingButtonInterface callback. It shows three states: not recording, recording and
 * finished.
 */
public class VideoCaptureView extends FrameLayout implements View.OnClickListener {

    private final SurfaceView mSurfaceView;
    private final ImageView mThumbnailView;
    private final TextView mTimerText;
    private final TextView mToText;
    private final Button mRecordButton;
    private final View mRetakeButton;
    private final View mPreviewButton;
    private final View mSendButton;
    private final View[] mAddressButtons;

    private RecordingButtonInterface mRecordingInterface = null;

    /**
     * In seconds; -1 means no limit.
     */
    private int mTimeLimit = -1;
    /**
     * Elapsed-realtime stamp of the current recording's start; the timer derives seconds from it
     * instead of counting ticks, so a late tick does not drift the count.
     */
    private long mRecordingStartTime = 0;

    private final Handler mTimerHandler = new Handler();
    /**
     * Reposts itself every 1000 ms until stopTimer removes it.
     */
    private final Runnable mTimerTick = new Runnable() {
        @Override
        public void run() {
            updateTimerText();
            mTimerHandler.postDelayed(this, 1000);
        }
    };

    public VideoCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_capture, this);

        mSurfaceView = (SurfaceView) findViewById(R.id.vcv_preview);
        mThumbnailView = (ImageView) findViewById(R.id.vcv_thumbnail);
        mTimerText = (TextView) findViewById(R.id.vcv_timer);
        mToText = (TextView) findViewById(R.id.vcv_to);
        mRecordButton = (Button) findViewById(R.id.vcv_record);
        mRetakeButton = findViewById(R.id.vcv_retake);
        mPreviewButton = findViewById(R.id.vcv_preview_button);
        mSendButton = findViewById(R.id.vcv_send);
        // Phone, email, caption and setting buttons, shown and hidden together as one group.
        mAddressButtons = new View[]{findViewById(R.id.vcv_phone), findViewById(R.id.vcv_email),
                findViewById(R.id.vcv_caption), findViewById(R.id.vcv_setting)};

        for (View button : new View[]{mRecordButton, mRetakeButton, mPreviewButton, mSendButton}) {
            button.setOnClickListener(this);
        }
        for (View button : mAddressButtons) {
            button.setOnClickListener(this);
        }
    }

    public void setTimeLimit(int seconds) {
        mTimeLimit = seconds;
    }

    public SurfaceHolder getPreviewSurfaceHolder() {
        return mSurfaceView.getHolder();
    }

    public void setRecordingButtonInterface(RecordingButtonInterface recordingInterface) {
        mRecordingInterface = recordingInterface;
    }

    @Override
    public void onClick(View v) {
        // Clicks before an interface is set are dropped.
        if (mRecordingInterface == null) {
            return;
        }
        int id = v.getId();
        // Each of the eight ids maps to exactly one callback; any other id does nothing.
        if (id == R.id.vcv_record) {
            mRecordingInterface.onRecordButtonClicked();
        } else if (id == R.id.vcv_retake) {
            mRecordingInterface.onRetakeButtonClicked();
        } else if (id == R.id.vcv_preview_button) {
            mRecordingInterface.onPreviewButtonClicked();
        } else if (id == R.id.vcv_send) {
            mRecordingInterface.onSendButtonClicked();
        } else if (id == R.id.vcv_phone) {
            mRecordingInterface.onPhoneButtonClicked();
        } else if (id == R.id.vcv_email) {
            mRecordingInterface.onEmailButtonClicked();
        } else if (id == R.id.vcv_caption) {
            mRecordingInterface.onCaptionButtonClicked();
        } else if (id == R.id.vcv_setting) {
            mRecordingInterface.onSettingButtonClicked();
        }
    }

    public void updateUINotRecording() {
        stopTimer();
        mSurfaceView.setVisibility(View.VISIBLE);
        mThumbnailView.setVisibility(View.GONE);
        mRecordButton.setText("Record");
        mRecordButton.setVisibility(View.VISIBLE);
        setFinishedButtonsVisibility(View.GONE);
        setAddressButtonsVisibility(View.VISIBLE);
        // The limit is shown as the starting count, so 15 shows 00:15; with no positive limit the
        // timer is blank.
        mTimerText.setText(mTimeLimit > 0 ? formatSeconds(mTimeLimit) : "");
        refreshToString();
    }

    public void updateUIRecordingOngoing() {
        mRecordButton.setText("Stop");
        setFinishedButtonsVisibility(View.GONE);
        setAddressButtonsVisibility(View.GONE);
        // The start stamp is set before the first tick, which is posted at once so 00:15 or 00:00
        // shows without waiting a second; removing first keeps a single tick chain if this is
        // called twice.
        mRecordingStartTime = SystemClock.elapsedRealtime();
        mTimerHandler.removeCallbacks(mTimerTick);
        mTimerHandler.post(mTimerTick);
    }

    /**
     * Shows the recorded video's thumbnail, or the placeholder when there is none.
     */
    public void updateUIRecordingFinished(Bitmap thumbnail) {
        // The finished state stops the timer but leaves its last text on screen.
        stopTimer();
        if (thumbnail != null) {
            mThumbnailView.setImageBitmap(thumbnail);
        } else {
            mThumbnailView.setImageResource(R.drawable.thumb_placeholder);
        }
        mThumbnailView.setVisibility(View.VISIBLE);
        mSurfaceView.setVisibility(View.GONE);
        mRecordButton.setVisibility(View.GONE);
        setFinishedButtonsVisibility(View.VISIBLE);
        setAddressButtonsVisibility(View.VISIBLE);
        refreshToString();
    }

    public void stopTimer() {
        mTimerHandler.removeCallbacks(mTimerTick);
    }

    public void refreshToString() {
        String to = PrefManager.readPrefString("capture_to");
        mToText.setText(to.isEmpty() ? "" : "To: " + to.replace("\n", ", "));
    }

    /**
     * Counts down to the time limit, or counts up when there is none.
     */
    private void updateTimerText() {
        // With a 15-second limit, 5 s elapsed shows 00:10, and after 16 s Math.max holds it at
        // 00:00; a limit of 0 or -1 counts up instead.
        int elapsed = (int) ((SystemClock.elapsedRealtime() - mRecordingStartTime) / 1000);
        mTimerText.setText(formatSeconds(mTimeLimit > 0 ? Math.max(0, mTimeLimit - elapsed) : elapsed));
    }

    private static String formatSeconds(int seconds) {
        // Minutes and seconds, zero-padded: 75 gives 01:15; Locale.US keeps the digits ASCII
        // whatever the device locale.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void setFinishedButtonsVisibility(int visibility) {
        mRetakeButton.setVisibility(visibility);
        mPreviewButton.setVisibility(visibility);
        mSendButton.setVisibility(visibility);
    }

    private void setAddressButtonsVisibility(int visibility) {
        for (View button : mAddressButtons) {
            button.setVisibility(visibility);
        }
    }
}
