/*
 * Reads operation settings stored as JSON in the default shared preferences.
 */
package com.taltador.tiki.util;

import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.taltador.tiki.ChatApp;
import com.taltador.tiki.model.app.OperInfo;

public class PrefUtil {

    /** The operation settings cached under "oper_info", or null */
    public static OperInfo getOperInfoCache() {
        String json = PreferenceManager.getDefaultSharedPreferences(ChatApp.getInstance()).getString("oper_info", null);
        // Gson returns null for a null string, so an absent key gives null instead of throwing.
        return new Gson().fromJson(json, OperInfo.class);
    }
}
