/*
 * Sends a single fire-and-forget request that raises a counter of the given type for a video, such
 * as the forward count ShareUtil uses, tagged with the current user's id (0 when no user is
 * stored). The request runs on the IO scheduler, its result is ignored and errors are only
 * printed. The returned Disposable lets the caller cancel it.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;

import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class IncVideoUtils {

    public static Disposable incVideoScan(Context context, int videoId, String type) {
        Disposable subscribe = Api.getInstance().service.incVideoNum(ServerConfig.getUserId(context), videoId, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResult>() {
                    @Override
                    public void accept(BaseResult baseResult) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
        return subscribe;
    }
}
