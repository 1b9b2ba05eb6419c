/*
 * Static video settings: face effects are enabled by platform API level, and the capture size is
 * fixed at 480 wide by 640 high.
 */
package com.taltador.tiki.config;

import android.os.Build;
import android.util.Size;

public class VideoConfig {

    /** Faceunity needs GLES3, from API 18 */
    public static boolean isEnableFaceunity() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static Size getCaptureSize() {
        return new Size(480, 640);
    }
}
