/*
 * Records what the user has viewed by sending a footprint to the server through the Api service.
 * The payload is a Star serialized to JSON. External links and in-app pictures or news take
 * separate paths with different argument layouts. Requests run on the IO scheduler and are
 * fire-and-forget: results and failures are only logged.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.util.Log;

import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.Star;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FootprintUtils {

    /**
     * Skips a missing user as well as one with member id 0. The star carries only the link URL and
     * an extUrl flag of 1.
     */
    public static void addExtUrlFootprint(Context context, int id, String title, String h5Url) {
        TMUser user = TMSharedPUtil.getTMUser(context);
        if (user == null || user.getMember_id() == 0) {
            return;
        }

        Star star = new Star();
        star.h5url = h5Url;
        star.extUrl = 1;

        String str = JsonUtils.toJson(star);
        Api.getInstance().service.addFootprint(id, user.getMember_id(), null, null, null, title, 1, str, 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> Log.e("FootprintUtils", "msg : " + result.message)
                        , throwable -> {
                            throwable.printStackTrace();
                        });

    }

    /**
     * Pictures pass isimg 1, which becomes funnum 2 in addFootprint. News passes 2, which becomes
     * funnum 1.
     */
    public static void addPicFootprint(Star star, int isstyle, Context context, int id, String title, String cover) {
        addFootprint(star, 1, isstyle, context, id, title, cover);
    }

    public static void addNewsFootprint(Star star, int isstyle, Context context, int id, String title, String cover) {
        addFootprint(star, 2, isstyle, context, id, title, cover);
    }

    /**
     * Only a null user stops this path. A member id of 0 is still sent.
     */
    private static void addFootprint(Star star, int isimg, int isstyle, Context context, int id, String title, String cover) {
        TMUser user = TMSharedPUtil.getTMUser(context);
        if (user == null) {
            return;
        }

        // An isstyle of 1 tags the footprint as fcinformation, and any other value tags it as
        // themeinformation.
        String modulename = isstyle == 1 ? "fcinformation" : "themeinformation";

        String str = JsonUtils.toJson(star);
        int funnum = 1;
        if (isimg == 1) {
            funnum = 2;
        } else {
            funnum = 1;
        }

        // Unlike the external-link call, the result is observed on the IO scheduler, so these
        // callbacks must not touch views.
        Api.getInstance().service.addFootprint(id, user.getMember_id(), title, cover, null, modulename, 1, str, funnum).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(result -> Log.e("FootprintUtils", "msg : " + result.message), e -> {
                    Log.e("FootprintUtils", "观看历史失败");
                    e.printStackTrace();
                });
    }

}
