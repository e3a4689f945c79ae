/*
 * Process-wide static settings for the live module: the server base address, two player flags, and
 * lookups of the current user id, theme color and site code from stored shared data. getUserId
 * returns 0 when no user is stored.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;

public class ServerConfig {
    public static final String VERSION_URL = TMServerConfig.BASE_URL;

    public static final String AES_PASSWORD = "YOUR_AES_KEY_16B";

    public static boolean openFullScreenPlayer;

    public static boolean openFloatPlayer;

    private static int themeColor;

    public static int getUserId(Context context) {
        TMUser tmUser = TMSharedPUtil.getTMUser(context);
        if(tmUser != null){
            return tmUser.getMember_id();
        }
        return 0;
    }

    /**
     * The color is cached after the first parse, with 0 meaning "not loaded", so a color that
     * parses to 0 is parsed again on every call.
     */
    public static int getThemeColor(Context context){
        if(themeColor == 0){
            themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
        }
        return themeColor;
    }

    public static String getChannelId(Context context){
        String channelId = null;
        try {
            channelId = TMSharedPUtil.getTMBaseConfig(context).getSiteCode();
        }catch (Exception e){
            e.printStackTrace();
        }
        // A failed or empty site-code read falls back to a fixed default id, so callers never get
        // null or an empty string.
        if(TextUtils.isEmpty(channelId)){
            channelId = "00000000000000000000000000000000";
        }
        return channelId;
    }
}
