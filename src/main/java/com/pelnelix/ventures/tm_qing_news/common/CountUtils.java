/*
 * Sends one start-statistics request, fire and forget. The app name, package name, version
 * address, module name and today's date are each AES-encrypted with ServerConfig.AES_PASSWORD and
 * passed as hex through the tongji call.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.util.Log;

import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.reactivex.schedulers.Schedulers;

/**
 * The start statistics: app name, package, server address, module and day, each sent AES
 * encrypted as hex; a failed request is dropped.
 */
public class CountUtils {

    public static void upload(Context context) {
        String seedKey = ServerConfig.AES_PASSWORD;
        // Formatted as year-month-day, for example 2024-05-01, in the device's local time.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date());
        // A field whose encryption fails is sent as null. The request runs on the io scheduler and
        // the subscription is not kept, so it can't be cancelled. The empty error handler drops
        // every failure.
        Api.getInstance().service.tongji("http://stats.example:8085/system/Login/Loginn",
                AESUtils.encrypt2HexStr(seedKey, AppInfoUtils.getAppName(context)),
                AESUtils.encrypt2HexStr(seedKey, context.getPackageName()),
                AESUtils.encrypt2HexStr(seedKey, ServerConfig.VERSION_URL),
                AESUtils.encrypt2HexStr(seedKey, "新闻"),
                AESUtils.encrypt2HexStr(seedKey, day))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(s -> Log.d("CountUtils", "upload done"), throwable -> {
                });
    }
}
