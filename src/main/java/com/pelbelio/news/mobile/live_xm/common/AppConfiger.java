/*
 * Keeps one app-wide configuration object both in memory and in shared preferences as JSON.
 * saveConfig sets the in-memory copy at once and writes the JSON on an IO thread, so a following
 * getConfig call sees the new value before the write finishes. getConfig reads and parses the
 * stored JSON only while the in-memory copy is null, and isSassV2 builds on getConfig to test the
 * live version field.
 */
package com.pelbelio.news.mobile.live_xm.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelnelix.ventures.tools.TMSharedP;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AppConfiger {
    /**
     * Cached config shared by every caller; null until a save or a successful load.
     */
    private AppConfig.Config mConfig;

    private static final String CONFIG = "config";
    private static final String SP_NAME = "tm_biz_live_config";

    private AppConfiger() {
    }

    /**
     * The holder class delays creating the instance until getInstance first runs, and JVM class
     * initialisation makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static final AppConfiger INSTANCE = new AppConfiger();
    }

    public static AppConfiger getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public void saveConfig(Context context, AppConfig.Config config) {
        mConfig = config;
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Serialisation runs later on the IO scheduler, reading the same config object
                // that was passed in.
                String config1 = new Gson().toJson(config);
                TMSharedP.putString(context, SP_NAME, CONFIG, config1);
                emitter.onNext(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Log.d("AppConfiger", "save complete ");

                    }
                });

    }

    @Nullable
    public AppConfig.Config getConfig(Context context) {
        // Once cached, the value is returned without touching storage; a missing or empty stored
        // string leaves it null, so the next call reads storage again.
        if (mConfig == null) {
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

    public boolean isSassV2(Context context) {
        AppConfig.Config config = getConfig(context);
        // Exact, case-sensitive match: "V2" gives true, while "v2", an empty version or a null
        // config gives false.
        return config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2");
    }
}
