/*
 * Holds the fixed choices a CaptureConfiguration is built from: three landscape frame sizes and
 * three quality levels that scale the bit rate.
 */
package com.valnofen.landscapevideocapture.configuration;

public class PredefinedCaptureConfigurations {

    /**
     * Landscape frame sizes.
     */
    public enum CaptureResolution {
        RES_480P(640, 480),
        RES_720P(1280, 720),
        RES_1080P(1920, 1080);

        public final int width;
        public final int height;

        CaptureResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Encoded bits per pixel of a frame each second.
     */
    public enum CaptureQuality {
        /**
         * Each step down halves the bit rate: 1080p gives 16,588,800 bit/s at HIGH and 4,147,200
         * at LOW.
         */
        HIGH(8),
        MEDIUM(4),
        LOW(2);

        public final int bitsPerPixel;

        CaptureQuality(int bitsPerPixel) {
            this.bitsPerPixel = bitsPerPixel;
        }
    }
}
