package com.dalvitia.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

    /**
     * A frame of the video, or null when none can be read.
     */
    public static Bitmap getVideoThumbnail(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Release runs on both paths; a failure there is only logged.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the video gave a frame and the PNG file was written.
     */
    public static boolean saveVideoThumbnail(String videoPath, String pngPath) {
        Bitmap thumbnail = getVideoThumbnail(videoPath);
        if (thumbnail == null)
            return false;
        try (FileOutputStream out = new FileOutputStream(pngPath)) {
            // PNG is lossless, so the quality value 100 has no effect.
            return thumbnail.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // Covers failure to open or write the PNG path.
            return false;
        }
    }
}
