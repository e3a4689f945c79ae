/*
 * Runs one ShareSDK action per launch. onCreate picks a platform from type, attaches a listener
 * that reports the outcome and then finishes, and starts the share with parameters built from the
 * extras. Each platform callback moves to the UI thread before calling the app's listener and
 * finishing. The static listener is copied when the screen is created, so a later setLoginListener
 * call does not redirect a share that is already running.
 */
package com.pelnelix.ventures.share.login;

import android.app.Activity;
import android.os.Bundle;

import com.pelnelix.ventures.share.bean.TMBaseShare;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMPictureShare;
import com.pelnelix.ventures.share.bean.TMTextShare;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Screen without a view that runs one share (extras type: the ShareDialog code, share_type: 1 link,
 * 2 text, 3 picture, share_param: the TMBaseShare) or, with type 23, opens a WeChat mini program
 * (username, path, app_type). The result goes to the listener set last, then the screen closes.
 */
public class LoginActivity extends Activity {

    /**
     * Static, so it outlives any one screen and stays set for later launches until it is replaced;
     * only its value at the moment of onCreate is used.
     */
    private static LoginUtil.LoginListener loginListener;

    public static void setLoginListener(LoginUtil.LoginListener listener) {
        loginListener = listener;
    }

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent.
        type = getIntent().getIntExtra("type", 0);
        Platform platform = getPlatform(type);
        // A type with no platform closes the screen without calling any callback, so the caller
        // hears nothing back.
        if (platform == null) {
            finish();
            return;
        }
        // Copied into a final local so the callbacks report to the listener that was current at
        // start, even if setLoginListener replaces it meanwhile.
        final LoginUtil.LoginListener listener = loginListener;
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> res) {
                runOnUiThread(() -> {
                    if (listener != null) {
                        // The type is passed back so that one listener can serve several platforms
                        // and tell the results apart.
                        listener.onComplete(type, res);
                    }
                    finish();
                });
            }

            @Override
            public void onError(Platform p, int action, Throwable throwable) {
                runOnUiThread(() -> {
                    if (listener != null) {
                        // A missing throwable is reported as an empty message, but a throwable
                        // without a message still passes null.
                        listener.onError(type, throwable == null ? "" : throwable.getMessage());
                    }
                    finish();
                });
            }

            @Override
            public void onCancel(Platform p, int action) {
                runOnUiThread(() -> {
                    if (listener != null) {
                        listener.onCancel(type);
                    }
                    finish();
                });
            }
        });
        // share starts the platform's flow; the screen has no view and stays open until one of the
        // callbacks finishes it.
        platform.share(getShareParams());
    }

    private Platform.ShareParams getShareParams() {
        Platform.ShareParams sp = new Platform.ShareParams();
        // The mini program case ignores share_type and share_param and sends only the three WeChat
        // keys; app_type defaults to 0.
        if (type == LoginConstant.WX_APP) {
            sp.put("wxUserName", getIntent().getStringExtra("username"));
            sp.put("wxPath", getIntent().getStringExtra("path"));
            sp.put("wxMiniProgramType", getIntent().getIntExtra("app_type", 0));
            return sp;
        }
        TMBaseShare share = (TMBaseShare) getIntent().getSerializableExtra("share_param");
        // share_type defaults to a link share. If share_param is missing, or its class does not
        // match share_type, no branch applies, and the platform receives empty parameters.
        int shareType = getIntent().getIntExtra("share_type", LoginConstant.SHARE_LINK);
        // Example: with share_type SHARE_LINK and a TMLinkShare, thumb is passed as a remote image
        // url, whereas a picture share passes its content as a local image path.
        if (shareType == LoginConstant.SHARE_LINK && share instanceof TMLinkShare) {
            TMLinkShare link = (TMLinkShare) share;
            sp.setTitle(link.getTitle());
            sp.setText(link.getDescription());
            sp.setImageUrl(link.getThumb());
            sp.setUrl(link.getUrl());
        } else if (shareType == LoginConstant.SHARE_TEXT && share instanceof TMTextShare) {
            sp.setText(((TMTextShare) share).getContent());
        } else if (shareType == LoginConstant.SHARE_PIC && share instanceof TMPictureShare) {
            sp.setImagePath(((TMPictureShare) share).getContent());
        }
        return sp;
    }

    /**
     * A new platform object is created on each call. WX_APP maps to the same WeChat platform as
     * session sharing; only the parameters from getShareParams differ.
     */
    private static Platform getPlatform(int type) {
        switch (type) {
            case LoginConstant.WX_SESSION_SHARE:
            case LoginConstant.WX_APP:
                return new Wechat();
            case LoginConstant.WX_TIME_SHARE:
                return new WechatMoments();
            case LoginConstant.QQ_SESSION_SHARE:
                return new QQ();
            case LoginConstant.QQ_ZONE_SHARE:
                return new QZone();
            case LoginConstant.WB_SHARE:
                return new SinaWeibo();
            default:
                return null;
        }
    }
}
