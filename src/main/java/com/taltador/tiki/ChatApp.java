/*
 * Keeps the running Application in a static field, set in onCreate before Fresco and Realm are
 * initialized with it; getInstance is null before that.
 */
package com.taltador.tiki;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import io.realm.Realm;

public class ChatApp extends Application {
    private static ChatApp instance;

    public static ChatApp getInstance() {
        return instance;
    }

    @Override public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        Realm.init(this);
    }
}
