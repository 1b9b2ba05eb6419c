/*
 * Gives access to the shared Crashlytics Answers instance used for logging events.
 */
package com.taltador.tiki.util;

import com.crashlytics.android.answers.Answers;

public class Analytics {
    public static Answers answers() {
        return Answers.getInstance();
    }
}
