/*
 * Shared names for the settings provider: its authority and base URI, the two paths it matches,
 * the name of its storage file, and the keys of the five settings.
 */
package com.belnevel.mediaapp.provider;

import android.net.Uri;

public class ProviderContract {

    /**
     * Used both to register the paths in MediaAppCP's matcher and to build BASE_CONTENT_URI, so
     * the two always agree.
     */
    public static final String CONTENT_AUTHORITY = "by.telvolin.tv_stb.mediaapp_provider";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Name of the JSON file, resolved against the app's files directory in MediaAppCP.onCreate.
     */
    public static final String PROVIDER_FILE = "user.json";

    public static final String PATH_USER = "user";
    /**
     * Each key string is at once a ContentValues key, a JSON key in the file and a cursor column
     * name.
     */
    public static final String USER_LOGIN = "user_login";
    public static final String USER_OPERATOR = "user_operator";
    public static final String USER_REGION = "user_region";

    public static final String PATH_LAUNCHER = "launcher";
    public static final String LAUNCHER_STARTUP_BEHAVIOR = "launcher_startup_behavior";
    public static final String LAUNCHER_PACKAGE_ID = "launcher_package_id";
}
