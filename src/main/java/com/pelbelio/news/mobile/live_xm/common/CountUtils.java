/*
 * Sends one usage record to a statistics endpoint. The app name, package name, a version URL, a
 * fixed type label and the current day are each encrypted by AESUtils into a hex string before the
 * request is made. The call runs on the IO scheduler, success is only logged and failure is
 * dropped, so callers get nothing back.
 */
package com.pelbelio.news.mobile.live_xm.common;

import android.content.Context;
import android.util.Log;

import com.pelnelix.ventures.tm_qing_news.common.AESUtils;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;

import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CountUtils {

    public static void upload(Context context) {
        String appName = AppInfoUtils.getAppName(context);
        String packageName = context.getPackageName();
        String versionUrl = ServerConfig.VERSION_URL;
        String versionType = "视频";

        // Formats the current day as yyyy-MM-dd, using the device clock and default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        String format2 = format.format(new Date(System.currentTimeMillis()));
        String seedKey = "AES_KEY_16_BYTES";


        // All five values go through encrypt2HexStr with the same key, so the server receives only
        // hex strings.
        appName = AESUtils.encrypt2HexStr(seedKey, appName);
        packageName = AESUtils.encrypt2HexStr(seedKey, packageName);
        versionUrl = AESUtils.encrypt2HexStr(seedKey, versionUrl);
        versionType = AESUtils.encrypt2HexStr(seedKey, versionType);
        format2 = AESUtils.encrypt2HexStr(seedKey, format2);

        Api.getInstance().service.tongji("http://stats.example:8085/system/Login/Loginn", appName, packageName, versionUrl, versionType, format2)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(s -> Log.d("TAG", "请求成功"), throwable -> {
                });
    }
}
