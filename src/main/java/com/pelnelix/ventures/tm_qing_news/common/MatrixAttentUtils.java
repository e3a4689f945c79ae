/*
 * Sends follow and unfollow requests for a matrix account through the shared Api service and
 * reports each outcome to a FollowCallBack. Every request is subscribed on the RxJava io scheduler
 * and observed on the Android main thread, so both callback methods run on the main thread and may
 * update views. followOrCancel chooses between the two requests from the current follow state.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.MatrixListInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 关注矩阵号
 *
 */

public class MatrixAttentUtils {
    /**
     * 关注矩阵号
     *
     * @param id
     */
    public static void followMatrix(int userId, int id, FollowCallBack followCallBack) {
        // Only code 200 counts as success here, as in cancelFollowMatrix; any other code
        // passes the server's message to onFail.
        Api.getInstance().service.followMatrix(userId, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    if (baseResult.code == 200) {
                        followCallBack.onSucc(null, baseResult.message);
                    } else {
                        followCallBack.onFail(baseResult.message);
                    }
                }, (e -> {
                    // Reached on network or parse errors; the caller gets a fixed failure message,
                    // and the exception is only printed.
                    followCallBack.onFail("操作失败");
                    e.printStackTrace();
                }));
    }

    public static void followOrCancel(int userId, int matrixId, int followStatus, FollowCallBack followCallBack) {
        // A status of 1 means already followed, so this cancels; any other value, including 0,
        // sends a follow request.
        if (followStatus == 1) {//取消关注
            cancelFollowMatrix(userId, matrixId, followCallBack);
        } else {
            followMatrix(userId, matrixId, followCallBack);
        }

    }

    /**
     * 取消关注矩阵号
     * 需要传递userId
     *
     * @param id
     */
    public static void cancelFollowMatrix(int userId, int id, FollowCallBack followCallBack) {
        Api.getInstance().service.cancelFollowMatrix(userId, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    if (baseResult.code == 200) {
                        followCallBack.onSucc(null, baseResult.message);
                    } else {
                        followCallBack.onFail(baseResult.message);
                    }
                }, (e -> {
                    followCallBack.onFail("操作失败");
                    e.printStackTrace();
                }));
    }


    public interface FollowCallBack {
        /**
         * Both requests here pass null as listData, so implementations must not depend on it.
         */
        void onSucc(MatrixListInfo listData, String msg);

        void onFail(String msg);
    }
}
