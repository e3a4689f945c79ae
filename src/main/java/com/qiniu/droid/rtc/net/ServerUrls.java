package com.qiniu.droid.rtc.net;

import android.content.Context;

/**
 * 服务地址的设置，存于 SharedPreferences "com.qiniu.droid.rtc.servers"：
 * "config_server" 为 RtcConfig 配置服务，"mcs_server" 为房间鉴权服务；未设置时为默认服务地址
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
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
