/*
 * Measures the pixel bounds of a string drawn with a TextView's paint: the tight box around the
 * glyphs, not the line height.
 */
package com.taltador.tiki.util;

import android.graphics.Rect;
import android.widget.TextView;

public class TextMeasureUtil {
    public static Rect measureText(String text, TextView textView) {
        Rect bounds = new Rect();
        textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }
}
