/*
 * Enum singleton with dialogs for story screens: a complaint dialog that lists reasons from
 * resources and sends the picked one to the server, and a delete-confirmation dialog. The
 * complaint request runs on an IO thread and reports success or failure as a toast on the main
 * thread.
 */
package com.taltador.tiki.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.taltador.tiki.R;
import com.taltador.tiki.core.app.AppComponent;
import com.taltador.tiki.model.story.dto.User;
import com.taltador.tiki.util.ToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public enum BeautyDialogHelper {
    INSTANCE;

    public void showComplainDialog(Context context, User user, @Nullable DialogInterface.OnDismissListener onDismiss,
        int type, String sid) {
        // The same array feeds both the list and the lookup in the click handler, so which always
        // indexes a valid reason.
        String[] reasons = context.getResources().getStringArray(R.array.complain_reasons);
        new AlertDialog.Builder(context)
            .setTitle(R.string.complain_title)
            .setItems(reasons, (dialog, which) -> complain(user, type, sid, reasons[which]))
            .setOnDismissListener(onDismiss)
            .show();
    }

    private void complain(User user, int type, String sid, String reason) {
        // The subscription is not kept or bound to the dialog, so dismissing the dialog does not
        // cancel the request.
        AppComponent.getInstance().getStoryManager()
            .complain(user.getUid(), sid, type, reason)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(body -> ToastManager.getInstance().show(R.string.complain_succeeded),
                throwable -> ToastManager.getInstance().show(R.string.complain_failed));
    }

    /**
     * cancel and ok are passed straight to the negative and positive buttons.
     */
    public void showConfirmDeleteDialog(Context context, DialogInterface.OnClickListener cancel,
        DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(context)
            .setMessage(R.string.confirm_delete_story)
            .setNegativeButton(android.R.string.cancel, cancel)
            .setPositiveButton(R.string.delete_story, ok)
            .show();
    }
}
