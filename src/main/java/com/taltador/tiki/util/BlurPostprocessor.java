/*
 * Fresco postprocessor that blurs a bitmap in place. process copies the pixels into an int array,
 * runs blur over every row and then over every column, and writes the array back.
 */
package com.taltador.tiki.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Box blur of the given radius, a horizontal then a vertical pass.
 */
public class BlurPostprocessor extends BasePostprocessor {
    private final int radius;

    public BlurPostprocessor(Context context, int radius) {
        this.radius = radius;
    }

    @Override public void process(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Rows have length w, step 1 and stride w; columns have length h, step w and stride 1.
        blur(pixels, w, h, 1, w);
        blur(pixels, h, w, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Blurs `lines` lines of `length` pixels, the pixels `step` apart and the lines `stride` apart. */
    private void blur(int[] pixels, int length, int lines, int step, int stride) {
        // Averages go into a separate buffer, so every window reads pixels not yet blurred in this
        // pass.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int base = l * stride;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends, and n counts only pixels inside it: radius 2
                // at i = 0 averages pixels 0 to 2, so n = 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
                    int c = pixels[base + k * step];
                    // The unsigned shift keeps alpha non-negative; the other channels are masked
                    // with 0xff.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // Integer division truncates each average; for example, red values 255, 0 and 0
                // with n = 3 give 85.
                line[i] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
            for (int i = 0; i < length; i++) pixels[base + i * step] = line[i];
        }
    }
}
