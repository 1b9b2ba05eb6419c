/*
 * Progress strip for stories. setStoriesCount rebuilds one equally weighted bar per story, and
 * setProgress fills one bar by its index.
 */
package com.taltador.tiki.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * One horizontal bar per story of a user, side by side.
 */
public class StoriesProgressView extends LinearLayout {
    /**
     * Bars run from 0 to 1000, so a fraction maps to tenths of a percent: 0.25 gives 250.
     */
    private static final int MAX = 1000;

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(MAX);
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            // The margins are 2 raw pixels on each side, not dp.
            lp.setMargins(2, 0, 2, 0);
            addView(bar, lp);
        }
    }

    /** progress from 0 to 1 */
    public void setProgress(int index, float progress) {
        ((ProgressBar) getChildAt(index)).setProgress((int) (progress * MAX));
    }
}
