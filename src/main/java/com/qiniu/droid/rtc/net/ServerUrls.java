/*
 * Reads the base addresses of the config and room auth servers from the app-private preferences
 * file. When a key is unset, the built-in default is used instead.
 */
package com.qiniu.droid.rtc.net;

import android.content.Context;

/**
 * Server address settings, kept in SharedPreferences "com.qiniu.droid.rtc.servers": "config_server" is the RtcConfig
 * config service, "mcs_server" the room auth service; unset means the default addresses
 */
public class ServerUrls {
    public static final String PREFS = "com.qiniu.droid.rtc.servers";
    public static final String KEY_CONFIG_SERVER = "config_server";
    public static final String KEY_MCS_SERVER = "mcs_server";

    private static final String DEFAULT_CONFIG_SERVER = "https://rtc-config.example";
    private static final String DEFAULT_MCS_SERVER = "https://rtc-mcs.example";

    public static String getConfigServer(Context context) {
        return get(context, KEY_CONFIG_SERVER, DEFAULT_CONFIG_SERVER);
    }

    public static String getMcsServer(Context context) {
        return get(context, KEY_MCS_SERVER, DEFAULT_MCS_SERVER);
    }

    private static String get(Context context, String key, String def) {
        String url = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, def);
        // Strips one trailing slash so callers can append paths that start with a slash. For
        // example, a stored value ending in host/ becomes host, and requestMcsAuth can then add
        // /v3/rooms/auth without doubling the slash. Only a single slash is removed.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
