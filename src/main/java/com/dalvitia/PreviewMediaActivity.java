/*
 * Plays a video full screen, with an optional separate audio file from a local path played
 * alongside it. The caption and the additional text appear only for the video-capture preview
 * type. A busy indicator stays up until the video is prepared. Playback then starts automatically,
 * or stays paused at a position restored after the activity is recreated. When the video ends, the
 * mark pane appears and tapping the mark plays again, except in the surprise type, where it only
 * shows the pane. A wake lock is taken in onCreate and released in onPause, and the audio player
 * is released in onDestroy.
 */
package com.dalvitia;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalvitia.utils.BusyHelper;
import com.dalvitia.utils.WakeLocker;

import java.io.File;

public class PreviewMediaActivity extends Activity {
    public static final String INTENT_PREVIEW = "intent_preview";
    public static final String INTENT_VIDEO_URL = "intent_video_url";
    public static final String INTENT_AUDIO_URL = "intent_audio_url";
    public static final String INTENT_CAPTION = "intent_caption";
    public static final String INTENT_ADDITIONAL = "intent_additional";

    /**
     * Values for the INTENT_PREVIEW extra. Video capture is the default when the extra is absent.
     */
    public static final int PREVIEW_TYPE_VIDEOCAPTURE = 0;
    public static final int PREVIEW_TYPE_INBOX = 1;
    public static final int PREVIEW_TYPE_SURPRISE = 2;

    private View lvMarkPane = null;
    private ImageView ivMark = null;
    private VideoView vvVideo = null;
    private TextView tvCaption = null;
    private TextView tvAdditional = null;

    private MediaPlayer mediaAudio = null;
    /**
     * Set from saved state. A non-zero videoPos makes onPrepared seek and pause instead of
     * starting playback.
     */
    private int videoPos = 0, audioPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview_media);

        WakeLocker.acquire(this);

        final int previewType = getIntent().getIntExtra(INTENT_PREVIEW, PREVIEW_TYPE_VIDEOCAPTURE);
        final String strVideo = getIntent().getStringExtra(INTENT_VIDEO_URL);
        final String strAudio = getIntent().getStringExtra(INTENT_AUDIO_URL);
        final String strCaption = getIntent().getStringExtra(INTENT_CAPTION);
        final String strAdditional = getIntent().getStringExtra(INTENT_ADDITIONAL);

        // Log.e throws if strVideo is null, so callers must always pass INTENT_VIDEO_URL.
        Log.e("Preview video ", strVideo);
        if (mediaAudio == null && strAudio != null && !strAudio.isEmpty()) {
            // Builds the player from a file path. If create returns null, the preview runs without
            // audio.
            mediaAudio = MediaPlayer.create(this, Uri.fromFile(new File(strAudio)));
            if (mediaAudio != null)
                mediaAudio.seekTo(0);
        }

        vvVideo = (VideoView) findViewById(R.id.vv_video);

        tvCaption = (TextView) findViewById(R.id.tv_caption);
        // The caption is shown only for the video-capture type and only when its text is
        // non-empty. The additional text below follows the same rule.
        tvCaption.setVisibility(previewType == PREVIEW_TYPE_VIDEOCAPTURE ? View.VISIBLE : View.GONE);
        if (strCaption != null) {
            tvCaption.setText(strCaption);
            if (strCaption.isEmpty())
                tvCaption.setVisibility(View.GONE);
        } else
            tvCaption.setVisibility(View.GONE);

        tvAdditional = (TextView) findViewById(R.id.tv_additional);
        tvAdditional.setVisibility(previewType != PREVIEW_TYPE_VIDEOCAPTURE ? View.GONE : View.VISIBLE);
        if (strAdditional != null) {
            tvAdditional.setText(strAdditional);
            if (strAdditional.isEmpty())
                tvAdditional.setVisibility(View.GONE);
        } else
            tvAdditional.setVisibility(View.GONE);

        lvMarkPane = findViewById(R.id.lv_mark_pane);
        ivMark = (ImageView) findViewById(R.id.iv_mark);
        ivMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback controls are attached again for non-capture types, because onCompletion
                // removes them.
                if (previewType != PREVIEW_TYPE_VIDEOCAPTURE) {
                    MediaController mediaController = new MediaController(PreviewMediaActivity.this);
                    mediaController.show();
                    vvVideo.setMediaController(mediaController);
                }
                if (previewType == PREVIEW_TYPE_SURPRISE)
                    lvMarkPane.setVisibility(View.VISIBLE);
                else {
                    lvMarkPane.setVisibility(View.GONE);
                    // Resumes the video and restarts the audio from the beginning so the two start
                    // together.
                    vvVideo.start();
                    if (mediaAudio != null) {
                        mediaAudio.seekTo(0);
                        mediaAudio.start();
                    }
                }
            }
        });

        BusyHelper.show(this, "Loading...", true);

        try {
            vvVideo.setVideoURI(Uri.parse(strVideo));
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        vvVideo.requestFocus();

        // Only non-capture types get on-screen playback controls.
        if (previewType != PREVIEW_TYPE_VIDEOCAPTURE) {
            MediaController mediaController = new MediaController(this);
            mediaController.show();
            vvVideo.setMediaController(mediaController);
        }

        vvVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                BusyHelper.hide();

                // The busy indicator is hidden here. Start or pause depends on whether a restored
                // position exists, with the audio following the video.
                vvVideo.seekTo(videoPos);
                if (videoPos == 0) {
                    vvVideo.start();
                    if (mediaAudio != null)
                        mediaAudio.start();
                } else {
                    vvVideo.pause();
                    if (mediaAudio != null)
                        mediaAudio.pause();
                }
            }
        });

        vvVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Shows the mark pane for replay and removes the controls, so the audio stops with
                // the video.
                lvMarkPane.setVisibility(View.VISIBLE);
                vvVideo.setMediaController(null);
                if (mediaAudio != null)
                    mediaAudio.pause();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys are read back in onRestoreInstanceState. Both players are paused after their
        // positions are saved.
        savedInstanceState.putInt("VideoPosition", vvVideo.getCurrentPosition());
        if (mediaAudio != null)
            savedInstanceState.putInt("AudioPosition", mediaAudio.getCurrentPosition());

        vvVideo.pause();
        if (mediaAudio != null)
            mediaAudio.pause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is absent, which leads to normal autoplay.
        videoPos = savedInstanceState.getInt("VideoPosition");
        vvVideo.seekTo(videoPos);
        if (mediaAudio != null) {
            audioPos = savedInstanceState.getInt("AudioPosition");
            mediaAudio.seekTo(audioPos);
        }
    }

    @Override
    protected void onPause() {
        vvVideo.pause();
        if (mediaAudio != null)
            mediaAudio.pause();

        // Pairs with the acquire in onCreate.
        WakeLocker.release();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the audio player. The VideoView manages its own player.
        if (mediaAudio != null)
            mediaAudio.release();
        super.onDestroy();
    }
}
