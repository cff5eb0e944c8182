/*
 * Turns a chosen resolution and quality, plus optional limits, into the numbers MediaRecorder
 * takes: frame width and height, bit rate, and limits in milliseconds and bytes. The no-argument
 * form gives 480p at medium quality with no limits.
 */
package com.valnofen.landscapevideocapture.configuration;

import com.valnofen.landscapevideocapture.configuration.PredefinedCaptureConfigurations.CaptureQuality;
import com.valnofen.landscapevideocapture.configuration.PredefinedCaptureConfigurations.CaptureResolution;

/**
 * What the recorder records: frame size, bit rate and the limits, where -1 means no limit.
 */
public class CaptureConfiguration {

    private static final int NO_LIMIT = -1;

    private final CaptureResolution mResolution;
    private final CaptureQuality mQuality;
    private final int mMaxDurationSeconds;
    private final int mMaxFileSizeMb;

    public CaptureConfiguration() {
        this(CaptureResolution.RES_480P, CaptureQuality.MEDIUM, NO_LIMIT, NO_LIMIT);
    }

    public CaptureConfiguration(CaptureResolution resolution, CaptureQuality quality,
                                int maxDurationSeconds, int maxFileSizeMb) {
        mResolution = resolution;
        mQuality = quality;
        mMaxDurationSeconds = maxDurationSeconds;
        mMaxFileSizeMb = maxFileSizeMb;
    }

    public int getVideoWidth() {
        return mResolution.width;
    }

    public int getVideoHeight() {
        return mResolution.height;
    }

    public int getVideoBitrate() {
        // Bits per second are pixels per frame times the quality's factor: 480p at MEDIUM gives
        // 640 * 480 * 4 = 1,228,800.
        return mResolution.width * mResolution.height * mQuality.bitsPerPixel;
    }

    /**
     * In milliseconds; -1 when there is no limit.
     */
    public int getMaxCaptureDuration() {
        return mMaxDurationSeconds == NO_LIMIT ? NO_LIMIT : mMaxDurationSeconds * 1000;
    }

    /**
     * In bytes; -1 when there is no limit.
     */
    public long getMaxCaptureFileSize() {
        // The 1024L factors make the product a long, so 10 MB becomes 10,485,760 bytes and large
        // sizes do not wrap around int.
        return mMaxFileSizeMb == NO_LIMIT ? NO_LIMIT : mMaxFileSizeMb * 1024L * 1024L;
    }
}
