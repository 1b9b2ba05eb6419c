/* Stand-in for ImmersionBar (not served): sets the window's bar flags. */
package com.gyf.barlibrary;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class ImmersionBar {
    private final Activity activity;
    private int flags;
    private boolean fullScreen;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public static boolean hasNavigationBar(Activity activity) {
        int id = activity.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && activity.getResources().getBoolean(id);
    }

    public ImmersionBar transparentNavigationBar() {
        flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        return this;
    }

    public ImmersionBar fullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public void init() {
        activity.getWindow().addFlags(flags);
        if (fullScreen) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * This stub's body is empty, whereas the library's destroy releases the state it keeps for the
     * activity.
     */
    public void destroy() {
    }
}
