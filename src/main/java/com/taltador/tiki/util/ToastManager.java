package com.taltador.tiki.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.taltador.tiki.ChatApp;

/**
 * One shared instance shows short toasts. The resource overload resolves the string and shows it
 * with ChatApp's application context, so it needs no activity.
 */
public class ToastManager {
    private static final ToastManager INSTANCE = new ToastManager();

    public static ToastManager getInstance() {
        return INSTANCE;
    }

    public void show(@StringRes int resId) {
        show(ChatApp.getInstance(), ChatApp.getInstance().getString(resId));
    }

    public void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
