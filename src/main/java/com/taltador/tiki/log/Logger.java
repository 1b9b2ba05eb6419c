/*
 * Wraps android.util.Log with a fixed tag; each getInstance call creates a new Logger, d logs at
 * debug level and e at error level.
 */
package com.taltador.tiki.log;

import android.util.Log;

public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getInstance(String tag) {
        return new Logger(tag);
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
