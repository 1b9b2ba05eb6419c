package com.taltador.tiki;

import com.facebook.soloader.SoLoader;

/** Robolectric runs this in place of ChatApp: Fresco's SoLoader has no native folder here. */
public class TestChatApp extends ChatApp {
    @Override public void onCreate() {
        // Set before super.onCreate so SoLoader is already in test mode during the app's startup.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
