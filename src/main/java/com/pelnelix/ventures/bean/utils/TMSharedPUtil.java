/*
 * Reads and writes the kit's preferences: the user as Gson JSON with its token stored beside it,
 * the raw base config string, the look colours and the switches. Saving or clearing the user
 * commits synchronously and then notifies TMLoginManager, so listeners read the new state. The
 * look getters go through look(), which prefers a stored non-empty value, then the key of the same
 * meaning in the base config JSON, then a hard-coded default. A parse failure in either JSON gives
 * null or the default instead of throwing.
 */
package com.pelnelix.ventures.bean.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.bean.TMBaseConfig;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.config.TMConstant;
import com.pelnelix.ventures.tools.TMLoginManager;

/**
 * The kit's stored settings and user, in the SharedPreferences file and keys of
 * TMConstant.SharedPreferences. Look settings (theme, title, night colours) that are not stored
 * come from the base config's keys of the same meaning, else from the defaults here.
 */
public class TMSharedPUtil {

    /**
     * One Gson serves every call; Gson instances can be shared across threads.
     */
    private static final Gson gson = new Gson();

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(TMConstant.SharedPreferences.SPF_NAME, Context.MODE_PRIVATE);
    }

    /** Stores the user and its token and tells the login listeners; a null user signs out. */
    public static void saveTMUser(Context context, TMUser user) {
        if (user == null) {
            clearTMUser(context);
            return;
        }
        // commit writes before it returns, so the login listeners notified next already see the
        // stored user and token; the token key is the one the token interceptor reads.
        sp(context).edit()
                .putString(TMConstant.SharedPreferences.SPF_USER_KEY, gson.toJson(user))
                .putString(TMConstant.SharedPreferences.SPF_TOKEN_KEY, user.getToken())
                .commit();
        TMLoginManager.notifyLogin();
    }

    public static void clearTMUser(Context context) {
        sp(context).edit()
                .remove(TMConstant.SharedPreferences.SPF_USER_KEY)
                .remove(TMConstant.SharedPreferences.SPF_TOKEN_KEY)
                .commit();
        // Listeners are told of the logout even when nothing was stored.
        TMLoginManager.notifyLogout();
    }

    /** The stored user, or null when nobody is signed in. */
    public static TMUser getTMUser(Context context) {
        String json = sp(context).getString(TMConstant.SharedPreferences.SPF_USER_KEY, null);
        // Missing or empty JSON means signed out; a corrupt entry also gives null rather than
        // throwing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, TMUser.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getTMToken(Context context) {
        String token = sp(context).getString(TMConstant.SharedPreferences.SPF_TOKEN_KEY, null);
        // Never null: a missing token becomes an empty string, which the token interceptor treats
        // as no token.
        return token == null ? "" : token;
    }

    public static void saveTMBaseConfig(Context context, String baseConfig) {
        // Stored unparsed; getTMBaseConfig and look() each parse it again on every read.
        sp(context).edit().putString(TMConstant.SharedPreferences.SPF_BASE_CONFIG_KEY, baseConfig).commit();
    }

    public static String getTMBaseConfigString(Context context) {
        return sp(context).getString(TMConstant.SharedPreferences.SPF_BASE_CONFIG_KEY, null);
    }

    public static TMBaseConfig getTMBaseConfig(Context context) {
        String json = getTMBaseConfigString(context);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, TMBaseConfig.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getTMThemeColor(Context context) {
        return look(context, TMConstant.SharedPreferences.SPF_THEME_COLOR_KEY, "themeColor", "#D43C33");
    }

    public static String getTMNightThemeColor(Context context) {
        return look(context, TMConstant.SharedPreferences.SPF_NIGHT_THEME_COLOR_KEY, "nightThemeColor", "#2B2B2B");
    }

    public static String getTMTitleTextColor(Context context) {
        return look(context, TMConstant.SharedPreferences.SPF_TITLE_TEXT_COLOR_KEY, "titleTextColor", "#FFFFFF");
    }

    public static String getTMStatusBarTextColor(Context context) {
        return look(context, TMConstant.SharedPreferences.SPF_STATUS_BAR_TEXT_COLOR_KEY, "statusBarTextColor", "#FFFFFF");
    }

    /** The title bar's background picture (Base64 PNG/JPEG), or null: callers then use the theme colour. */
    public static Bitmap getTMTitleBarColor(Context context) {
        // There is no default here: a null from look() means no picture, and callers fall back to
        // the theme colour.
        String base64 = look(context, TMConstant.SharedPreferences.SPF_TITLE_BAR_COLOR_KEY, "titleBarImage", null);
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which is caught below;
            // bytes that are not an image make decodeByteArray return null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean getTMNight(Context context) {
        return sp(context).getBoolean(TMConstant.SharedPreferences.SPF_NIGHT_KEY, false);
    }

    /** Text size step of the H5 pages: 0 small, 1 normal, 2 large, 3 larger. */
    public static int getTMFontSize(Context context) {
        // Defaults to 1, the normal size, when never set.
        return sp(context).getInt(TMConstant.SharedPreferences.SPF_FONT_SIZE_KEY, 1);
    }

    public static boolean getTMPush(Context context) {
        return sp(context).getBoolean(TMConstant.SharedPreferences.SPF_PUSH_KEY, true);
    }

    public static boolean getTMOnlyWiFiLoad(Context context) {
        return sp(context).getBoolean(TMConstant.SharedPreferences.SPF_ONLY_WIFI_LOAD_KEY, false);
    }

    public static boolean getTMListVideoAutoPlay(Context context) {
        return sp(context).getBoolean(TMConstant.SharedPreferences.LIST_VIDEO_AUTO_PLAYCOM, true);
    }

    /**
     * Example: with no stored theme colour and a base config of {"themeColor":"#112233"}, the
     * result is #112233; with an empty or unparsable config it is the fallback, #D43C33.
     */
    private static String look(Context context, String key, String configKey, String fallback) {
        String value = sp(context).getString(key, null);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        String config = getTMBaseConfigString(context);
        if (!TextUtils.isEmpty(config)) {
            try {
                JsonObject json = gson.fromJson(config, JsonObject.class);
                // Only primitives are taken, so an object or array under configKey falls through
                // to the fallback; a number comes back as its string form.
                if (json.has(configKey) && json.get(configKey).isJsonPrimitive()) {
                    return json.get(configKey).getAsString();
                }
            } catch (RuntimeException ignored) {
                // bad base config: defaults
            }
        }
        return fallback;
    }
}
