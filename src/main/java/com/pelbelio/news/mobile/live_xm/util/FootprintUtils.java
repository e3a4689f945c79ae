/*
 * Sends a fire-and-forget footprint request for the signed-in member and only logs the outcome.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.util.Log;

import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.pojo.Star;
import com.pelnelix.ventures.tm_qing_news.common.JsonUtils;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.schedulers.Schedulers;

/**
 * 浏览历史: records that the signed-in member opened a video or audio.
 */
public class FootprintUtils {

    public static void addFcvideoFootprint(Context context, int id, String title, String intro, String pic) {
        TMUser user = TMSharedPUtil.getTMUser(context);
        // Guests are skipped: nothing is recorded without a saved user.
        if (user == null) {
            return;
        }
        Star star = new Star();
        star.videoId = id;
        // Sends the type "fcvideo" and the JSON of a Star holding only videoId. Both subscribeOn
        // and observeOn use the io scheduler, so the callbacks run off the main thread and only
        // log; they must not touch views.
        Api.getInstance().service.addFootprint(id, user.getMember_id(), title, intro, pic, "fcvideo", 1, JsonUtils.toJson(star), null)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(result -> Log.d("FootprintUtils", "msg : " + result.msg), e -> Log.e("FootprintUtils", "观看历史失败", e));
    }
}
