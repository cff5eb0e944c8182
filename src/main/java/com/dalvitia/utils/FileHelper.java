/*
 * Builds new file paths under a fixed external storage folder for sent or received videos and for
 * thumbnails, named by the current time, and copies streams into files. Both path builders create
 * missing folders one level at a time and pass the timed name through getAvoidedOverrideFilePath,
 * so the returned path never names a file that already exists when checked.
 */
package com.dalvitia.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileHelper {

    public static String getOutputVideoFilePath(boolean bSent) {
        String szBasePath = "/sdcard/DalviTia";
        File folderBasePath = new File(szBasePath);
        // mkdir creates only the last folder in the path, so each parent is made before its child;
        // a failed mkdir is not reported.
        if (!folderBasePath.exists()) folderBasePath.mkdir();

        szBasePath += "/Camera";
        File f = new File(szBasePath);
        if (!f.exists()) f.mkdir();

        if (bSent) {
            szBasePath = szBasePath + "/Sent";
        } else {
            szBasePath = szBasePath + "/Received";
        }

        f = new File(szBasePath);
        if (!f.exists()) f.mkdir();

        // The name changes only once per second; two calls within the same second get the same
        // base name and rely on the numbering in getAvoidedOverrideFilePath.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String szFilePath = f + File.separator + "VIDEO_" + timeStamp + ".mp4";
        File mediaFile = new File(getAvoidedOverrideFilePath(szFilePath));
        return mediaFile.getAbsolutePath();
    }

    public static String getThumbnailFilePath() {
        String szBasePath = "/sdcard/DalviTia";
        File folderBasePath = new File(szBasePath);
        if (!folderBasePath.exists()) folderBasePath.mkdir();

        szBasePath += "/Thumbnails";
        File f = new File(szBasePath);
        if (!f.exists()) f.mkdir();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String szFilePath = f + File.separator + "Thumb_" + timeStamp + ".png";
        File mediaFile = new File(getAvoidedOverrideFilePath(szFilePath));
        return mediaFile.getAbsolutePath();
    }

    /**
     * Writes everything the stream gives into the file; the caller closes the stream.
     */
    public static void saveStream(InputStream in, String szFilePath) throws IOException {
        try (OutputStream out = new FileOutputStream(szFilePath)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at end of stream; only the count bytes read each time are written,
            // so a short final read writes no stale buffer bytes.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    public static String getAvoidedOverrideFilePath(String szFilePath) {
        File f = new File(szFilePath);
        if (f.exists()) {
            // The number goes before the extension, so VIDEO_1.mp4 becomes VIDEO_1(1).mp4.
            int nDot = szFilePath.lastIndexOf('.');
            String szName = szFilePath.substring(0, nDot), szExtension = szFilePath.substring(nDot);
            int nCount = 1;
            // Numbers are tried from 1 upward until a free name appears: if VIDEO_1.mp4 and
            // VIDEO_1(1).mp4 both exist, the result is VIDEO_1(2).mp4.
            while (true) {
                String szCheckFilePath = String.format("%s(%d)%s", szName, nCount, szExtension);
                f = new File(szCheckFilePath);
                if (!f.exists()) break;
                nCount++;
            }
            szFilePath = String.format("%s(%d)%s", szName, nCount, szExtension);
        }
        return szFilePath;
    }
}
