/*
 * Holds the server's news configuration in one process-wide instance. saveConfig puts it in memory
 * and writes it as JSON to shared preferences. getConfig returns the memory copy and reads it back
 * from preferences only while that copy is null, for example after a restart. Once anything is
 * loaded or saved, later reads never touch preferences.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tools.TMSharedP;

/**
 * The news config of the server (AppConfig/getConf), kept in memory and in the shared preferences.
 */
public class AppConfiger {

    private static final String CONFIG = "config";
    private static final String SP_NAME = "tm_qing_news_config";

    /**
     * Null until saved or read back; while it stays null, every getConfig call with a context
     * tries preferences again, and a null context just returns it.
     */
    private AppConfig.Config mConfig;

    private AppConfiger() {
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily and
     * once.
     */
    private static class SingletonHolder {
        private static final AppConfiger INSTANCE = new AppConfiger();
    }

    public static AppConfiger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void saveConfig(Context context, AppConfig.Config config) {
        mConfig = config;
        TMSharedP.putString(context, SP_NAME, CONFIG, new Gson().toJson(config));
    }

    @Nullable
    public AppConfig.Config getConfig(Context context) {
        if (mConfig == null && context != null) {
            try {
                String s = TMSharedP.getString(context, SP_NAME, CONFIG);
                if (!TextUtils.isEmpty(s)) {
                    mConfig = new Gson().fromJson(s, AppConfig.Config.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mConfig;
    }
}
