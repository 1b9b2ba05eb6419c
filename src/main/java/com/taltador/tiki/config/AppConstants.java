package com.taltador.tiki.config;

public class AppConstants {
    public static final String SESSION_ID_FOR_PERSONAL_AVATAR = "personal_avatar";

    /** The signed-in user, set by sign-in */
    public static String currentUid;

    public static String apiBaseUrl = "http://localhost:8080/";
}
