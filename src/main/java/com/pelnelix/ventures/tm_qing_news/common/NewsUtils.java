/*
 * Performs the news module's one-time setup: it selects the Exo player engine for video playback,
 * starts the dev kit, uploads counts, starts the tracker and user tracking, then fetches server
 * settings. A static flag makes later calls do nothing. The flag is set only after the earlier
 * steps return, so if one of them throws, the next call runs the setup again.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.ixnevex.tmkit.dev.track2.Tracker;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class NewsUtils {
    private static boolean sIsInit=false;
    private final static String TRACK_ID_NAME = "android_track_id";

    public static void initModule(Context context) {
        if (!sIsInit) {
            PlayerFactory.setPlayManager(Exo2PlayerManager.class);
            TmDevkit.init(context);
            CountUtils.upload(context);
            // The tracker id stays null when the stored config is absent, not JSON, or has no
            // android_track_id; Tracker.init is called either way.
            String str = null;
            try {
                String jsonStr = TMSharedPUtil.getTMBaseConfigString(context);
                JsonObject jsonObject = new Gson().fromJson(jsonStr, JsonObject.class);
                if(jsonObject.has(TRACK_ID_NAME)){
                    str = jsonObject.get(TRACK_ID_NAME).getAsString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Tracker.init(context, str);
            Track.setUser(context);
            sIsInit = true;
            getConfig();
        }
    }

    public static void getConfig() {
        Api.getInstance().service.getSetting()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe((matrixConfig -> {
            //查找推荐浏览数显示配置
            for (int i = 0; i < matrixConfig.getData().size(); i++) {
                // The first entry with this key wins; a non-numeric value throws inside the
                // consumer and goes to the error handler, leaving showScanNum unchanged.
                if ("recommend_scan_num_show".equals(matrixConfig.getData().get(i).getKey())) {
                    ServerConfig.showScanNum = Integer.parseInt(matrixConfig.getData().get(i).getValue());
                    break;
                }
            }
        }), ((e) -> {
            e.printStackTrace();
        }));
    }
}
