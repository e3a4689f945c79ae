/*
 * Starts a third-party sign-in and hands the outcome to a caller-supplied listener. Login picks a
 * ShareSDK platform through getPlatform. It registers a listener that turns the platform's user
 * map into the fields the caller reads, then asks the platform for the user with showUser. Every
 * platform callback is posted again through the activity's runOnUiThread, so the LoginListener
 * always runs on the main thread, whatever thread the platform reports on.
 */
package com.pelnelix.ventures.share.login;

import android.app.Activity;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Third-party sign-in through ShareSDK: type 1 QQ, 2 WeChat, 3 Weibo (LoginConstant). The result
 * comes back on the main thread; a completed sign-in gives the map the user center reads: uid, type,
 * member_name, openid, head_pic, sex.
 */
public class LoginUtil {

    public interface LoginListener {
        void onComplete(int type, HashMap<String, Object> data);

        void onError(int type, String error);

        void onCancel(int type);
    }

    public static void Login(final int type, final Activity activity, final LoginListener listener) {
        Platform platform = getPlatform(type);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, final HashMap<String, Object> res) {
                final HashMap<String, Object> data = new HashMap<>();
                // uid and openid both take the platform's id; a null map or a missing id gives an
                // empty string, not the text "null".
                Object id = res == null ? null : res.get("id");
                data.put("uid", id == null ? "" : String.valueOf(id));
                data.put("openid", id == null ? "" : String.valueOf(id));
                data.put("type", type);
                // When the map exists but lacks the key, String.valueOf turns the missing value
                // into the text "null".
                data.put("member_name", res == null ? "" : String.valueOf(res.get("nickname")));
                data.put("head_pic", res == null ? "" : String.valueOf(res.get("icon")));
                // Only a gender equal to "m" gives 1; any other value, a missing key or a null map
                // gives 2.
                data.put("sex", "m".equals(res == null ? null : res.get("gender")) ? 1 : 2);
                activity.runOnUiThread(() -> listener.onComplete(type, data));
            }

            @Override
            public void onError(Platform p, int action, final Throwable throwable) {
                activity.runOnUiThread(() -> listener.onError(type, throwable == null ? "" : throwable.getMessage()));
            }

            @Override
            public void onCancel(Platform p, int action) {
                activity.runOnUiThread(() -> listener.onCancel(type));
            }
        });
        // showUser(null) starts the authorization and user lookup, so the listener must already be
        // set before this call.
        platform.showUser(null);
    }

    static Platform getPlatform(int type) {
        switch (type) {
            case LoginConstant.QQ_LOGIN:
                return new QQ();
            case LoginConstant.WB_LOGIN:
                return new SinaWeibo();
            // Any type that is neither QQ nor Weibo, including unknown values, falls through to
            // WeChat.
            default:
                return new Wechat();
        }
    }
}
