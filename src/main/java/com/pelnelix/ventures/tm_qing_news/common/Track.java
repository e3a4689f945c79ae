/*
 * Forwards user identity and news-module content events to the shared Tracker instance. setUser
 * copies the user stored in shared preferences into a UserInfo and registers it, doing nothing
 * when no user is stored. Each event method converts the integer item id to a string and tags it
 * with the fixed module name, passing null for the arguments it does not supply.
 */
package com.pelnelix.ventures.tm_qing_news.common;

import android.content.Context;
import android.text.TextUtils;

import com.ixnevex.tmkit.dev.track2.Tracker;
import com.ixnevex.tmkit.dev.track2.model.UserInfo;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

public class Track {

    /**
     * Module label sent as the first argument of every tracking call, so all events from this code
     * are reported under one module.
     */
    private static final String MODULE_NAME = "资讯";

    public static void setUser(Context context) {
        TMUser user = TMSharedPUtil.getTMUser(context);

        if (user != null) {
            UserInfo userInfo = new UserInfo();
            userInfo.email = user.getEmail();
            userInfo.headPic = user.getHead_pic();
            userInfo.mobile = user.getMobile();
            userInfo.realName = user.getMember_real_name();
            // The tel field is filled from the mobile number too, since no other phone value is
            // read from TMUser here.
            userInfo.tel = user.getMobile();
            userInfo.userCode = String.valueOf(user.getMember_id());
            userInfo.userName = user.getMember_nickname();
            userInfo.deleted = String.valueOf(user.getDeleted());
            // Sex code "1" maps to 1; any other value, including null, maps to 2.
            userInfo.sex = TextUtils.equals(user.getSex(), "1") ? 1 : 2;

            Tracker.getInstance().setUser(userInfo);
        }
    }


    /**
     * 收藏
     */
    public static void collect(int id){
        Tracker.getInstance().collect(MODULE_NAME,String.valueOf(id),null);
    }

    /**
     *取消收藏
     */
    public static void disCollect(int id){
        Tracker.getInstance().disCollect(MODULE_NAME,String.valueOf(id),null);
    }

    /**
     * 展示条目
     */
    public static void showItem(int id){
        Tracker.getInstance().showItem(MODULE_NAME,String.valueOf(id),null);
    }

    /**
     * 展示详情
     */
    public static void showDetail(int id,String title){
        // Detail open and close events pass the title as their third argument, while the other
        // events pass null there.
        Tracker.getInstance().showDetail(MODULE_NAME,String.valueOf(id),title);
    }

    /**
     * 退出详情
     */
    public static void disDetail(int id,String title){
        Tracker.getInstance().disDetail(MODULE_NAME,String.valueOf(id),title);
    }


    /**
     * 分享
     */
    public static void share(int id){
        // Share takes one more argument than the other events, and both trailing arguments are
        // passed as null.
        Tracker.getInstance().share(MODULE_NAME,String.valueOf(id),null,null);
    }

    /**
     * 发表评论
     */
    public static void senComment(int id) {
        Tracker.getInstance().addComment(MODULE_NAME,String.valueOf(id),null);
    }


    /**
     * 点赞
     */
    public static void like(int id){
        Tracker.getInstance().like(MODULE_NAME,String.valueOf(id),null);
    }

    /**
     * 取消点赞
     */
    public static void disLike(int id){
        Tracker.getInstance().disLike(MODULE_NAME,String.valueOf(id),null);
    }
}
