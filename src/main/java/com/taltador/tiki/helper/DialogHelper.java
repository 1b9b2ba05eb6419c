/*
 * Enum singleton with two list dialogs for recording: tapping an item stores its position as the
 * mask or the beauty level in FaceunityManager, and the caller's dismiss listener runs when the
 * dialog closes.
 */
package com.taltador.tiki.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.taltador.tiki.R;
import com.taltador.tiki.faceunity.FaceunityManager;

public enum DialogHelper {
    INSTANCE;

    /** Picks a mask; scene names the screen asking */
    public void showFaceuDialog(Activity activity, DialogInterface.OnDismissListener onDismiss, String scene) {
        new AlertDialog.Builder(activity).setTitle(R.string.record_mask)
                .setItems(R.array.record_masks, (dialog, which) -> FaceunityManager.getInstance().setMask(which))
                .setOnDismissListener(onDismiss).show();
    }

    public void showBeautifyDialog(Activity activity, DialogInterface.OnDismissListener onDismiss) {
        // The picked position is stored as is, so the order of record_beauty_levels defines which
        // level value each entry means.
        new AlertDialog.Builder(activity).setTitle(R.string.record_beautify)
                .setItems(R.array.record_beauty_levels, (dialog, which) -> FaceunityManager.getInstance().setBeautyLevel(which))
                .setOnDismissListener(onDismiss).show();
    }
}
