/*
 * Writes a bitmap to a file as JPEG at quality 90, giving false on an IO failure.
 */
package com.taltador.tiki.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /** Saves the bitmap as a jpg at path */
    public static boolean saved2Local(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Returns compress's own result, so a failed encode also gives false; the stream is
            // closed either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
