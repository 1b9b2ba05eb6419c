/*
 * Keeps one indeterminate progress dialog, which the user can't cancel, in a static field.
 * startLoading shows it over an activity, and stopLoading dismisses it from any thread.
 */
package com.taltador.tiki.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.taltador.tiki.R;

public class LoadingDialog {
    private static ProgressDialog dialog;

    public static void startLoading(Activity activity) {
        dialog = ProgressDialog.show(activity, null, activity.getString(R.string.record_loading), true, false);
    }

    /** Dismisses the dialog, on the main thread */
    public static void stopLoading() {
        // Off the main thread, the method reposts itself to the main looper and returns; the
        // dismiss then runs there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(LoadingDialog::stopLoading);
        } else if (dialog != null) {
            dialog.dismiss();
            // Cleared, so a repeated stop does nothing.
            dialog = null;
        }
    }
}
