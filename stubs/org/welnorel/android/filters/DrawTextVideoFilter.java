// Replacement for the ffmpeg wrapper's DrawTextVideoFilter (outside code that cannot be had
// here): it builds an ffmpeg drawtext filter.
package org.welnorel.android.filters;

import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class DrawTextVideoFilter {

    /**
     * The caption goes at the top, centred, and the additional lines at the bottom left, in the
     * given font. The frame is turned so that the text stands upright for the rotation the clip
     * was recorded in, and turned back after. Each text is handed to ffmpeg in a file, so no
     * character of it needs escaping; a tab goes as spaces, since drawtext lays the text after a
     * tab over the line's start.
     */
    public static String getFilterString(String caption, String additional, File fontFile, int orientation) {
        String font = "fontfile='" + fontFile.getAbsolutePath() + "':expansion=none:fontcolor=white:box=1:boxcolor=black@0.5";
        String filter = "drawtext=" + font + ":textfile='" + writeTextFile(caption)
                + "':fontsize=h/12:x=(w-text_w)/2:y=h/20";
        if (additional != null && !additional.isEmpty()) {
            filter += ",drawtext=" + font + ":textfile='" + writeTextFile(additional)
                    + "':fontsize=h/24:x=w/20:y=h-text_h-h/20";
        }

        switch (orientation) {
            case Surface.ROTATION_90:
                return "transpose=1," + filter + ",transpose=2";
            case Surface.ROTATION_180:
                return "hflip,vflip," + filter + ",hflip,vflip";
            case Surface.ROTATION_270:
                return "transpose=2," + filter + ",transpose=1";
            default:
                return filter;
        }
    }

    private static String writeTextFile(String text) {
        try {
            File textFile = File.createTempFile("drawtext", ".txt");
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(textFile), "UTF-8")) {
                writer.write(text.replace("\t", "    "));
            }
            return textFile.getAbsolutePath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
