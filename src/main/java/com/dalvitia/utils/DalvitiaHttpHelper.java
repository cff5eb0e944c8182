/*
 * Uploads a recorded video, with its recipient and video info, to the server's video/sendVideo
 * endpoint as one multipart POST, off the main thread. UploadFile makes a fresh helper holding the
 * listener and starts an AsyncTask on it; doInBackground sends the request and returns the body
 * text, and onPostExecute parses that with Gson and hands the result, or null, to the listener.
 */
package com.dalvitia.utils;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.dalvitia.http_retrofit.ServiceGenerator;
import com.dalvitia.http_retrofit.response.SendVideoResponse;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DalvitiaHttpHelper {

    public interface OnSendVideoResponseListener {
        void onSendVideoResponse(SendVideoResponse response);
    }

    /**
     * Set before the task starts; onPostExecute calls it without a null check, so it must not be
     * null.
     */
    public OnSendVideoResponseListener responseListener = null;

    /**
     * A new helper per call keeps each upload's listener separate, since the inner task reads the
     * listener of the helper that created it.
     */
    public static void UploadFile(String toContactJsonString, String videoInfoJsonString, String filePath,
                                   OnSendVideoResponseListener listener) {

        DalvitiaHttpHelper httpHelper = new DalvitiaHttpHelper();
        httpHelper.responseListener = listener;
        httpHelper.UploadFileTask(toContactJsonString, videoInfoJsonString, filePath);
    }

    private void UploadFileTask(String toContactJsonString, String videoInfoJsonString, String filePath) {

        UploadFileAsyncTask asyncTask = new UploadFileAsyncTask();
        // Parameter order matters: doInBackground reads contacts, video info and file path by
        // index 0, 1 and 2.
        asyncTask.execute(toContactJsonString, videoInfoJsonString, filePath);

    }

    public class UploadFileAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String toContactJsonString = params[0];
            String videoInfoJsonString = params[1];
            String filePath = params[2];

            try {
                OkHttpClient client = new OkHttpClient();

                final MediaType MEDIA_TYPE_VIDEO = MediaType.parse("video/mp4");
                File file = new File(filePath);
                // Three form fields: the two JSON strings as text parts, and the file streamed
                // from disk as video/mp4 under its own file name.
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("toContact", toContactJsonString)
                        .addFormDataPart("videoInfo", videoInfoJsonString)
                        .addFormDataPart("videoFile", file.getName(),
                                RequestBody.create(MEDIA_TYPE_VIDEO, file))
                        .build();

                Request request = new Request.Builder()
                        .url(ServiceGenerator.API_BASE_URL + "video/sendVideo")
                        .post(requestBody)
                        .build();

                // execute blocks until the response arrives, which is allowed here because
                // doInBackground runs on a worker thread.
                Response response = client.newCall(request).execute();

                try {
                    return response.body().string();
                } catch (Exception e) {
                    // do nothing
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached on any network or I/O failure or unreadable body; the empty string makes
            // onPostExecute report null.
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate();
        }

        @Override
        protected void onPostExecute(String result) {
            SendVideoResponse response = null;
            try {
                // Runs on the main thread. The listener gets null when the body was empty or Gson
                // could not parse it.
                if (result != null && !result.isEmpty()) {

                    Gson gson = new Gson();
                    response = gson.fromJson(result, SendVideoResponse.class);
                }

            } catch (Exception e) {
                // do nothing
            }

            responseListener.onSendVideoResponse(response);
        }
    }
}
