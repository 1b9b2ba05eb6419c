/*
 * The start width is captured in the constructor, so create the animation after the view has been
 * laid out; each frame sets the layout width by interpolation and requests a new layout.
 */
package com.taltador.tiki.story;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's width from its current width to the given one.
 */
public class ResizeAnimation extends Animation {
    private final View view;
    private final int startWidth;
    private final int width;

    public ResizeAnimation(View view, int width) {
        this.view = view;
        this.startWidth = view.getWidth();
        this.width = width;
    }

    @Override protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, going from 100 to 300, an interpolatedTime of 0.5 gives a width of 200.
        view.getLayoutParams().width = (int) (startWidth + (width - startWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override public boolean willChangeBounds() {
        return true;
    }
}
