/*
 * The one dialog is kept in a static field. show hides any current dialog before creating the next
 * one, and it is not cancelable unless asked. hide dismisses the dialog only if it is showing and
 * then clears the field, so calling hide twice or before any show does nothing.
 */
package com.dalvitia.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time; showing a new one replaces the one shown.
 */
public class BusyHelper {

    private static ProgressDialog progressDialog = null;

    public static void show(Context context, String message) {
        show(context, message, false);
    }

    public static void show(Context context, String message, boolean cancelable) {
        hide();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public static void hide() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
