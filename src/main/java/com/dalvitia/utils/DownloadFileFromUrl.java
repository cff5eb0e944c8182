/*
 * start runs a DownloadTask. doInBackground takes a target path from FileHelper and streams the
 * URL into it. It returns that path, or "" after deleting the partial file. onPostExecute then
 * passes the result to the listener on the main thread.
 */
package com.dalvitia.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a received video into the Received folder in the background and reports the file's
 * path on the main thread, or "" when the download failed.
 */
public class DownloadFileFromUrl {

    public interface OnResultListener {
        void onResult(String videoFilePath);
    }

    public static void start(String url, OnResultListener listener) {
        // start should be called from the main thread, as AsyncTask.execute requires.
        new DownloadTask(listener).execute(url);
    }

    private static class DownloadTask extends AsyncTask<String, Void, String> {

        private final OnResultListener listener;

        DownloadTask(OnResultListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            String videoFilePath = FileHelper.getOutputVideoFilePath(false);
            try (InputStream in = new URL(params[0]).openStream()) {
                FileHelper.saveStream(in, videoFilePath);
                return videoFilePath;
            } catch (Exception e) {
                e.printStackTrace();
                // Deleting the partly written file means a failed download leaves nothing behind
                // in the folder.
                new File(videoFilePath).delete();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String videoFilePath) {
            listener.onResult(videoFilePath);
        }
    }
}
