package com.zenrano.guestlist.util;

import android.app.ProgressDialog;

/**
 * Holds the progress dialog shared between screens and background tasks.
 */
public class ProgressUtils {

    private static ProgressDialog progressDialog;

    /**
     * Dismisses the shared progress dialog if one is showing.
     */
    public static void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        progressDialog = null;
    }
}
