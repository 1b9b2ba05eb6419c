/* Stand-in for me.tino.tools.log (not served): writes to android.util.Log. */
package me.tino.tools.log;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
