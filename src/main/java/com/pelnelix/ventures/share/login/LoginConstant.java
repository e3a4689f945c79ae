/*
 * Holds the shared integer codes for login platforms, share content kinds and share targets, plus
 * the SDK app identifiers and Weibo OAuth settings. ShareDialog reads the three app id fields to
 * decide which platforms to offer, and reports the share target codes to its listener. The code
 * groups reuse small numbers (QQ_LOGIN and SHARE_LINK are both 1), so a code only makes sense
 * together with the group it came from.
 */
package com.pelnelix.ventures.share.login;

/**
 * The app id fields are public and not final, so they can be reassigned at runtime. Such a change
 * only affects dialogs whose onCreate runs afterwards.
 */
public class LoginConstant {

    //微信登录
    public static final int WX_LOGIN = 2;
    /**
     * A null or empty value here removes both WeChat entries from ShareDialog.
     */
    public static String WX_APP_ID = "YOUR_WX_APP_ID";//微信AppId
    public static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";//微信AppSecret

    //微博登录
    public static final int WB_LOGIN = 3;
    /**
     * A null or empty value here removes the Weibo entry from ShareDialog.
     */
    public static String WB_APP_ID = "YOUR_WB_APP_ID";//微博AppKey
    public static String WB_APP_URL = "http://api.weibo.com/oauth2/default.html";//回调链接

    //QQ登录
    public static final int QQ_LOGIN = 1;
    /**
     * A null or empty value here removes both QQ entries from ShareDialog.
     */
    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";

    //分享链接
    public static final int SHARE_LINK = 1;
    //分享文本
    public static final int SHARE_TEXT = 2;
    //分享图片
    public static final int SHARE_PIC = 3;

    //微信好友
    public static final int WX_SESSION_SHARE = 11;
    //微信朋友圈
    public static final int WX_TIME_SHARE = 12;
    //QQ好友
    public static final int QQ_SESSION_SHARE = 13;
    //QQ空间
    public static final int QQ_ZONE_SHARE = 14;
    //微博分享
    public static final int WB_SHARE = 15;
    //复制链接
    public static final int COPY = 21;
    //投诉
    public final static int COMPLAIN = 22;
    //开通小程序
    public final static int WX_APP = 23;

    /**
     * 微博授权回调页
     */
    public static String REDIRECT_URL = "http://api.weibo.com/oauth2/default.html";

    /**
     * 微博 OAuth2.0 授权时申请的 Scope 权限，多个权限用逗号分隔。
     */
    public static final String WB_SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";
}
