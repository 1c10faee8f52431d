/*
 * Shows and hides one blocking progress dialog held in a static field, so callers pair
 * showProgressDialog with hideProgressDialog.
 */
package com.tortara.exambrowser;

import android.app.ProgressDialog;
import android.content.Context;

public class progressDialogModel {
    public static ProgressDialog progressDialog;
    public static void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes repeated hides do nothing.
            progressDialog = null;
        }
    }

    public static void showProgressDialog(Context context) {
        // A second show replaces the field, leaving only the newest dialog reachable by hide.
        progressDialog = new ProgressDialog(context,R.style.AppCompatAlertDialogStyle);
        progressDialog.setMessage(context.getString(R.string.siapkan_data)); // Setting Message
        progressDialog.setCancelable(false);
        progressDialog.setTitle(context.getString(R.string.please_wait)); // Setting Title
        // Display Progress Dialog
        progressDialog.show();
    }
}
