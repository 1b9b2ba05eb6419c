/*
 * Base for fragments hosted in a BaseStoryActivity. onCreateView inflates the subclass layout,
 * optionally makes the window fullscreen, binds views with ButterKnife and then calls onInitView,
 * so views are bound there. getHostActivity and launchActivity cast the activity to
 * BaseStoryActivity and throw ClassCastException under any other host.
 */
package com.taltador.tiki.ui.fragment.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.taltador.tiki.ui.activity.base.BaseStoryActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseFragment extends RxFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        if (isFullscreen()) {
            // Sets the flag on the host's whole window, so it stays after this fragment unless
            // something clears it.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ButterKnife.bind(this, view);
        // Runs before onCreateView returns, so getView() is still null inside onInitView.
        onInitView(savedInstanceState);
        return view;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void onInitView(Bundle savedInstanceState);

    protected boolean isFullscreen() {
        return false;
    }

    public BaseStoryActivity getHostActivity() {
        return (BaseStoryActivity) getActivity();
    }

    protected void launchActivity(Class<?> cls, Bundle params) {
        getHostActivity().launchActivity(cls, params);
    }
}
