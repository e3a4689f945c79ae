/*
 * Bridges a web page shown in a WebView to native Android features. The page sends a JSON string
 * with an fcName command; excute parses it and dispatches it to a handler on the UI thread. Each
 * handler answers by loading a javascript: URL that calls a named page function such as
 * getTMUserInfoCallback. Handlers read stored user, token and theme data, start activities for
 * login, QR scanning, native pages and media picking, and run sharing through listener callbacks.
 * The context, the bottom-navigation flag and the notice function name are static, so the static
 * native*Callback methods use the latest constructed instance and the latest setNoticeFunName
 * command. String payloads pass through escapeJsString before they are placed inside single-quoted
 * JavaScript arguments.
 */
package com.quavovik.tm_new_time;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMBaseConfig;
import com.pelnelix.ventures.bean.TMLocationInfo;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMLocationUtils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.Glide4Engine;
import com.pelnelix.ventures.tools.TMAndroid;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.quavovik.tm_new_time.ui.QRScanActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives login events as a TMLoginManager listener and answers them in the WebView that
 * excute used last.
 */
public class Function implements TMLoginManager.OnLoginListener {

    private static String TAG = "Function";
    /**
     * Name of a page function set by the setNoticeFunName command. It is static so
     * nativeLoginCallback and nativeLogoutCallback can call it, and it stays empty until the page
     * sets it; while empty, those notices are skipped.
     */
    private static String setNoticeFunName = "";
    Gson gson = new Gson();
    /**
     * Static and replaced by every constructor call, so all instances and static methods use the
     * context of the most recently created Function. It is cast to Activity for runOnUiThread and
     * finish, so it must be an Activity when those paths run.
     */
    private static Context mContext;
    /**
     * Set to the WebView of each dispatched command. onLogin answers in this view, so it stays
     * null until excute has run a command.
     */
    private WebView mWebView;
    /**
     * Static like mContext; when false, login and logout notices are not sent to the
     * setNoticeFunName function.
     */
    private static boolean mBottomNavi;
    /**
     * Only logged by getHeadInfo; the title sent to the page comes from the instance field title.
     */
    public static String mTitle;
    public BaseFragment mFragment;
    /**
     * Holds the upload callback so it outlives the uploadFile call while the media picker is open.
     */
    private TMActivity.Upload mUpload;
    /**
     * Request codes passed to the picker's forResult: the first for images, the second for videos.
     */
    private int PICK_IMG = 12131;
    private int PICK_IMG2 = 12132;
    private String title = "";

    /**
     * Stores the fragment and title per instance, but overwrites the static context and
     * bottom-navigation flag that every instance shares.
     */
    public Function(Context context, BaseFragment fragment, boolean bottomNavi, String title) {
        mContext = context;
        this.mFragment = fragment;
        mBottomNavi = bottomNavi;
        this.title = title;
    }


    /**
     * Entry point for page commands. str must be a JSON object such as
     * {"fcName":"goToShare","data":{...}}; input without fcName is ignored, and malformed JSON is
     * only printed. Dispatch is posted to the UI thread because WebView calls and activity starts
     * run there, so this method returns before the handler runs.
     */
    public void excute(final String str, final WebView webView) {
        try {
            final JSONObject jsonObject = new JSONObject(str);
            if (jsonObject.has("fcName")) {
                //调用安卓方法
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    // 复写run()方法
                    public void run() {
                        try {
                            String fcName = (String) jsonObject.get("fcName");
                            // Recording the WebView here lets onLogin and later callbacks reach
                            // the page that sent the latest command.
                            mWebView = webView;
                            JSONObject jsonObject2;
                            switch (fcName) {
                                case "getTMUserInfo":
                                    getTMUserCallback(webView);
                                    break;
                                case "getTMToken":
                                    getTMTokenCallback(webView);
                                    break;
                                case "goToLogin":
                                    goToLogin();
                                    break;
                                case "getTMLocationInfo":
                                    getTMLocationInfo(webView);
                                    break;
                                case "checkTMLogin":
                                    checkTMLogin(webView);
                                    break;
                                case "goToQRcode":
                                    goToQRcode(webView);
                                    break;
                                case "homeBackClicked":
                                    homeBackClicked(webView);
                                    break;
                                case "goToShare":
                                    // goToShare requires title, content, url and thumbna inside
                                    // data; type is optional and defaults to 0, meaning all
                                    // platforms.
                                    jsonObject2 = (JSONObject) jsonObject.get("data");
                                    if (jsonObject2 == null)
                                        break;
                                    String title = (String) jsonObject2.get("title");
                                    String content = (String) jsonObject2.get("content");
                                    String url = (String) jsonObject2.get("url");
                                    String thumb = (String) jsonObject2.get("thumbna");
                                    int type = 0;
                                    if (jsonObject2.has("type")) {
                                        // type must be a JSON integer, because the value is cast
                                        // directly to int.
                                        type = (int) jsonObject2.get("type");
                                    }
                                    goToShare(mWebView, title, content, url, thumb, type);
                                    break;
                                case "goToNativeComponents":
                                    jsonObject2 = (JSONObject) jsonObject.get("data");
                                    if (jsonObject2 == null)
                                        break;
                                    goToNativeComponents(webView, jsonObject2);
                                    break;
                                case "gotoWXMiniProgram":
                                    jsonObject2 = (JSONObject) jsonObject.get("data");
                                    if (jsonObject2 == null)
                                        return;
                                    gotoWXMiniProgram(webView, jsonObject2);
                                    break;
                                case "setNoticeFunName":
                                    // Here data is a plain string naming a page function; an empty
                                    // name keeps the previously stored name.
                                    String name = (String) jsonObject.get("data");
                                    if (TextUtils.isEmpty(name)) {
                                        break;
                                    }
                                    setNoticeFunName = name;
                                    break;
                                case "getHeadInfo":
                                    getHeadInfo(webView);
                                    break;
                                case "startLoadingAnimated":
                                    // The fragment shows or hides its loading animation; these two
                                    // commands send no callback.
                                    mFragment.startLoadingAnimated();
                                    break;
                                case "stopLoadingAnimated":
                                    mFragment.stopLoadingAnimated();
                                    break;
                                case "exitApp":
                                    exitApp();
                                    break;
                                case "contactDoctor":
                                    contactDoctor();
                                    break;
                                case "getHomePageLevel":
                                    getHomePageLevelCallback(webView);
                                    break;
                                case "changePageLevel":
                                    jsonObject2 = (JSONObject) jsonObject.get("data");
                                    if (jsonObject2 == null) {
                                        Log.e(TAG, "changePageLevel jsonObject2 == null");
                                        break;
                                    }
                                    // Concatenating with an empty string lets level arrive as a
                                    // number or a string: 2 and "2" both become 2.
                                    int level = Integer.parseInt(jsonObject2.get("level") + "");
                                    mFragment.onWebPageLevelChanged(level);
                                    break;
                                case "goToPage":
                                    JSONObject jsonObject3 = (JSONObject) jsonObject.get("data");
                                    if (jsonObject3 == null)
                                        break;
                                    // isHead must be a JSON integer, since it is cast directly to
                                    // int.
                                    int isHead = (int) jsonObject3.get("isHead");
                                    String title2 = (String) jsonObject3.get("title");
                                    String url2 = (String) jsonObject3.get("url");
                                    goToPage(isHead, title2, url2);
                                    break;
                                case "uploadFile":
                                    JSONObject jsonObject4 = (JSONObject) jsonObject.get("data");
                                    if (jsonObject4 == null)
                                        break;
                                    // Only a successful upload answers the page, calling
                                    // uploadFileCallback with the escaped URL; errors and cancels
                                    // send nothing.
                                    mUpload = new TMActivity.Upload() {
                                        @Override
                                        public void onSuccess(String url) {
                                            webView.loadUrl("javascript:uploadFileCallback('" + escapeJsString(url) + "')");
                                        }
                                        @Override
                                        public void onError(String msg) {
                                        }
                                        @Override
                                        public void onCancel() {
                                        }
                                    };
                                    uploadFile(jsonObject4, mUpload);
                                    break;
                                default:
                                    // Unrecognised commands are only logged, so the page gets no
                                    // callback for them.
                                    Log.e(TAG, "unknown fcname = " + fcName);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传文件
     *
     * @param data
     * @param upload
     */
    private void uploadFile(JSONObject data, TMActivity.Upload upload) {
        try {
            int type = 0;
            if (data.has("type")) {
                type = (int) data.get("type");
            }
            int maxCount = 1;
            if (data.has("maxCount")) {
                maxCount = (int) data.get("maxCount");
            }
            // The callback is registered only when the fragment's activity is a TMActivity;
            // otherwise the picker still opens, but no activity holds the callback.
            if (mFragment.getActivity() instanceof TMActivity) {
                ((TMActivity) mFragment.getActivity()).setmUpload(upload);
            }
            //{ type:0,maxCount:1 }
            // 0：图片（可拍照），1：视频
            if (type == 0) {
                Matisse.from(mFragment.getActivity())
                        .choose(type == 0 ? MimeType.ofImage() : MimeType.ofVideo())
                        .countable(true)
                        .maxSelectable(maxCount)
                        .showSingleMediaType(true)
                        .capture(type == 0 ? true : false)
                        .captureStrategy(
                                new CaptureStrategy(true, mFragment.getActivity().getPackageName() + ".provider")
                        )
                        .thumbnailScale(0.85f)
                        .imageEngine(new Glide4Engine())
                        .forResult(type == 0 ? PICK_IMG : PICK_IMG2);
            } else if (type == 1) {
                Matisse.from(mFragment.getActivity())
                        .choose(type == 0 ? MimeType.ofImage() : MimeType.ofVideo())
                        .countable(true)
                        .maxSelectable(maxCount)
                        .showSingleMediaType(true)
                        .thumbnailScale(0.85f)
                        .imageEngine(new Glide4Engine())
                        .forResult(type == 0 ? PICK_IMG : PICK_IMG2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转微信小程序
     */
    private void gotoWXMiniProgram(WebView webView, JSONObject jsonObject2) {
        String username = "";
        String path = "";
        int type = 0;
        try {
            if (jsonObject2.has("username")) {
                username = (String) jsonObject2.get("username");
            }
            if (jsonObject2.has("path")) {
                path = (String) jsonObject2.get("path");
            }
            if (jsonObject2.has("type")) {
                type = Integer.parseInt((String) jsonObject2.get("type"));
            }
            if (!TextUtils.isEmpty(username)) {
                TMShareUtil.getInstance(mContext).goWXApp(username, path, type, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        JsonObject bundle = new JsonObject();
                        bundle.addProperty("code", 200);
                        webView.loadUrl("javascript:gotoWXMiniProgramCallback('" + gson.toJson(bundle) + "')");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        JsonObject bundle = new JsonObject();
                        bundle.addProperty("code", "404");
                        bundle.addProperty("message", throwable != null && !TextUtils.isEmpty(throwable.getMessage()) ? throwable.getMessage() : "位置错误");
                        webView.loadUrl("javascript:gotoWXMiniProgramCallback('" + gson.toJson(bundle) + "')");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void contactDoctor() {
    }

    private void goToPage(int isHead, String title, String url) {
    }

    /**
     * Reads the stored base config through TMSharedPUtil on every call.
     */
    public TMBaseConfig getTMBaseConfig() {
        return TMSharedPUtil.getTMBaseConfig(mContext);
    }

    // 获取用户信息
    public void getTMUserCallback(WebView webView) {
        Log.i(TAG, "getTMUserInfoCallback");
        // Serialises the stored user with Gson. If no user is stored, Gson produces the text null,
        // which is escaped and passed as the string argument.
        TMUser tmUser = TMSharedPUtil.getTMUser(mContext);
        String jsonString = gson.toJson(tmUser);
        webView.loadUrl("javascript:getTMUserInfoCallback('" + escapeJsString(jsonString) + "')");
    }

    //获取Token
    public void getTMTokenCallback(WebView webView) {
        // Reads the stored token fresh on every request; checkTMLogin reads the same value to
        // decide the login state.
        String token = TMSharedPUtil.getTMToken(mContext);
        webView.loadUrl("javascript:getTMTokenCallback('" + token + "')");
        Log.i(TAG, "getTMTokenCallback1");
    }

    //去登陆页面
    public void goToLogin() {
        Log.i(TAG, "goToLogin");
        // The login screen opens through an implicit intent whose action is the package name plus
        // ".usercenter.login", so an activity with a matching intent filter must exist.
        String loginAction = mContext.getPackageName() + ".usercenter.login";
        Intent intentLogin = new Intent(loginAction);
        mContext.startActivity(intentLogin);
        // Flags on the fragment that this page started a login.
        mFragment.setGotoLogin(true);
    }

    //获取定位信息
    public void getTMLocationInfo(final WebView webView) {
        // getLocation is called synchronously here, so the lookup runs on a new thread. The answer
        // is then posted back to the UI thread, where loadUrl runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TMLocationInfo location = TMLocationUtils.getLocation(mContext);
                final JsonObject jsonObject = new JsonObject();
                // A latitude of exactly 0 counts as no fix, and the answer is then
                // {"result":false,"errorInfo":<code>}. Otherwise result is true, with the
                // coordinates and each non-empty address field; for example, province and city are
                // sent but district is left out when it is empty.
                if (location.getLocation() != null && location.getLocation().getLatitude() != 0) {
                    jsonObject.addProperty("result", true);
                    jsonObject.addProperty("longitude", location.getLocation().getLongitude());
                    jsonObject.addProperty("latitude", location.getLocation().getLatitude());
                    if (!TextUtils.isEmpty(location.getAddressComponent().getProvince())) {
                        jsonObject.addProperty("province", location.getAddressComponent().getProvince());
                    }
                    if (!TextUtils.isEmpty(location.getAddressComponent().getCity())) {
                        jsonObject.addProperty("city", location.getAddressComponent().getCity());
                    }
                    if (!TextUtils.isEmpty(location.getAddressComponent().getDistrict())) {
                        jsonObject.addProperty("district", location.getAddressComponent().getDistrict());
                    }
                    // This cast assumes the location is an AMapLocation, which supplies the city
                    // code, area code and street address read below.
                    AMapLocation aMapLocation = (AMapLocation) location.getLocation();
                    if (!TextUtils.isEmpty(aMapLocation.getCityCode())) {
                        jsonObject.addProperty("citycode", aMapLocation.getCityCode());
                    }
                    if (!TextUtils.isEmpty(aMapLocation.getAdCode())) {
                        jsonObject.addProperty("adcode", aMapLocation.getAdCode());
                    }
                    if (!TextUtils.isEmpty(aMapLocation.getAddress())) {
                        jsonObject.addProperty("address", aMapLocation.getAddress());
                    }
                } else {
                    jsonObject.addProperty("result", false);
                    jsonObject.addProperty("errorInfo", location.getErrorCode());
                }

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    // 复写run()方法
                    public void run() {
                        Log.i(TAG, "getTMLocationInfoCallback: " + gson.toJson(jsonObject));
                        webView.loadUrl("javascript:getTMLocationInfoCallback('" + escapeJsString(gson.toJson(jsonObject)) + "')");
                    }
                });
            }
        }).start();
    }

    //验证用户
    private void checkTMLogin(WebView webView) {
        // Answers with an unquoted JavaScript boolean: true when a non-empty token is stored,
        // false otherwise.
        String token = TMSharedPUtil.getTMToken(mContext);
        Log.i(TAG, "checkTMLoginCallback: " + (!TextUtils.isEmpty(token)));
        webView.loadUrl("javascript:checkTMLoginCallback(" + (!TextUtils.isEmpty(token)) + ")");
    }

    //调用二维码页面
    public void goToQRcode(WebView webView) {
        Log.i(TAG, "goToQRcode");
        // The same millisecond timestamp goes to the fragment and to the scan activity's timeStamp
        // extra, so both sides hold one value for this scan request.
        long timeMillis = System.currentTimeMillis();
        mFragment.setQrcodeTime(timeMillis);
        Intent intentQRcode = new Intent(mContext, QRScanActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("timeStamp", timeMillis);
        intentQRcode.putExtras(bundle);
        mContext.startActivity(intentQRcode);
    }

    //页面返回事件
    public void homeBackClicked(WebView webView) {
        // Closes the hosting activity instead of navigating the web page back.
        Log.i(TAG, "homeBackClicked");
        ((Activity) mContext).finish();
    }

    /**
     * Builds a link share and routes it by type: 0 to all platforms, 1 to QQ only and 2 to WeChat
     * only; any other type does nothing and sends no callback. Each listener answers
     * goToShareCallback with code 200 on success, 500 on error and -999 on cancel, and echoes the
     * type. For example, a cancelled WeChat share sends {"code":-999,"type":2}.
     */
    private void goToShare(WebView mWebView, String title, String content, String url, String thumb, int type) {
        TMLinkShare linkShare = new TMLinkShare();
        linkShare.setTitle(title);
        linkShare.setDescription(content);
        linkShare.setUrl(url);
        if (!TextUtils.isEmpty(thumb)) {
            linkShare.setThumb(thumb);
        } else {
            // When the page sends no thumbnail, the share falls back to the logo stored under
            // local_logo, or an empty string if none is stored.
            linkShare.setThumb(mContext.getSharedPreferences("local_logo", Context.MODE_PRIVATE).getString("local_logo", ""));
        }
        // type 0:全平台，1：QQ平台，2：微信平台
        if (type == 0) {
            TMShareUtil.getInstance(mContext).shareLink(linkShare, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    JsonObject bundle = new JsonObject();
                    bundle.addProperty("code", 200);
                    bundle.addProperty("type", 0);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(bundle) + "')");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    JsonObject bundle = new JsonObject();
                    bundle.addProperty("code", 500);
                    bundle.addProperty("type", 0);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(bundle) + "')");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    JsonObject bundle = new JsonObject();
                    bundle.addProperty("code", -999);
                    bundle.addProperty("type", 0);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(bundle) + "')");
                }
            });
        } else if (type == 2) {
            TMShareUtil.getInstance(mContext).shareWechatOnlyLink(linkShare, null, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    JsonObject bundle = new JsonObject();
                    bundle.addProperty("code", 200);
                    bundle.addProperty("type", 2);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(bundle) + "')");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    JsonObject bundle = new JsonObject();
                    bundle.addProperty("code", 500);
                    bundle.addProperty("type", 2);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(bundle) + "')");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    JsonObject bundle = new JsonObject();
                    bundle.addProperty("code", -999);
                    bundle.addProperty("type", 2);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(bundle) + "')");
                }
            });
        } else if (type == 1) {
            TMShareUtil.getInstance(mContext).shareQQOnlyLink(linkShare, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    JsonObject bundle = new JsonObject();
                    bundle.addProperty("code", 200);
                    bundle.addProperty("type", 1);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(bundle) + "')");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    JsonObject bundle = new JsonObject();
                    bundle.addProperty("code", 500);
                    bundle.addProperty("type", 1);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(bundle) + "')");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    JsonObject bundle = new JsonObject();
                    bundle.addProperty("code", -999);
                    bundle.addProperty("type", 1);
                    mWebView.loadUrl("javascript:goToShareCallback('" + gson.toJson(bundle) + "')");
                }
            });
        }
    }

    //去原生信息,列表跳转详细页
    private void goToNativeComponents(WebView webView, JSONObject jsonObject2) throws JSONException {
        Bundle bundle = new Bundle();
        JSONObject androidInfo = (JSONObject) jsonObject2.get("androidInfo");
        String src = androidInfo.getString("src");

        if (src.contains("Activity")) {
            Class<?> aClass = null;
            try {
                aClass = Class.forName(src);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (aClass == null)
                return;
            Intent intent = new Intent(mContext, aClass);
            JsonObject job = gson.fromJson(androidInfo.getString("paramStr"), JsonObject.class);
            bundle.putInt("id", Integer.parseInt(job.get("id").getAsString()));
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else {
            String findAction = mContext.getPackageName() + ".find.normal";
            Intent intentFind = new Intent(findAction);

            bundle.putString("model_name", "");
            // For web content, a relative src is joined to TMServerConfig.BASE_URL, so "/a.html"
            // becomes BASE_URL + "/a.html"; full http or https URLs pass through unchanged.
            if (!androidInfo.getBoolean("native")) {//true：原生，false：h5需要拼接域名
                bundle.putInt("type", 2);
                bundle.putString("url", src.startsWith("http://") || src.startsWith("https://") ? src : TMServerConfig.BASE_URL + src);
                bundle.putString("param", androidInfo.getString("paramStr"));
            } else {
                bundle.putInt("type", 1);
                bundle.putString("url", src);
                // paramStr is skipped when it is missing, empty or the literal text "null", and
                // native screens then get no param extra.
                if (androidInfo.has("paramStr") && !TextUtils.isEmpty(androidInfo.getString("paramStr")) && !"null".equals(androidInfo.getString("paramStr"))) {
                    JsonObject paramStr = gson.fromJson(androidInfo.getString("paramStr"), JsonObject.class);
                    // Detail screens get tmHideNavgation=1, and their id is copied both into the
                    // param JSON and into a separate paramStr extra.
                    if (src.contains("TiDetailFragment")) {
                        paramStr.addProperty("tmHideNavgation", 1);
                        paramStr.addProperty("paramStr", paramStr.get("id").getAsString());
                        bundle.putString("paramStr", paramStr.get("id").getAsString());
                    }


                    if (src.contains("tm_news.view.index.NewsMainFragment")) {
                        if (paramStr == null) {
                            paramStr = new JsonObject();
                        }
                        paramStr.addProperty("tmHideNavgation", 1);
                    }
                    // The param extra holds the possibly augmented JSON, serialised again with
                    // Gson.
                    bundle.putString("param", gson.toJson(paramStr));
                }

            }
            intentFind.putExtras(bundle);
            mContext.startActivity(intentFind);
        }
    }

    // 获取头信息
    public void getHeadInfo(WebView webView) {
        Log.i(TAG, "getHeadInfoCallback");
        final JsonObject jsonObject = new JsonObject();
        String bitmapString = bitmapToString(TMSharedPUtil.getTMTitleBarColor(mContext));
        List<String> data = new ArrayList<>();
        data.add("1111");
        data.add("1111");
        data.remove(0);
        int bgType;
        String bgContent;
        String fontColor = TMSharedPUtil.getTMTitleTextColor(mContext);
        if (!TextUtils.isEmpty(bitmapString)) {//有背景图
            bgType = 1;
            bgContent = "data:image/png;base64," + bitmapString;
        } else {//无背景图还是获取颜色
            bgType = 0;
            bgContent = TMSharedPUtil.getTMThemeColor(mContext);
        }

        Log.i(TAG, "getTitleBarParamCallback bgType = " + bgType);
        Log.i(TAG, "getTitleBarParamCallback bgContent = " + bgContent);
        Log.i(TAG, "getTitleBarParamCallback fontColor = " + fontColor);
        Log.i(TAG, "getTitleBarParamCallback mTitle = " + mTitle);
        //主题色
        String tmThemeColor = TMSharedPUtil.getTMThemeColor(mContext);
        //如果不为空且以#开头且长度为7去#
        tmThemeColor = !TextUtils.isEmpty(tmThemeColor) && tmThemeColor.startsWith("#") && tmThemeColor.length() == 7 ? tmThemeColor.substring(1).toUpperCase() : tmThemeColor;
        jsonObject.addProperty("themeColor", tmThemeColor);

        //字体颜色
        fontColor = !TextUtils.isEmpty(fontColor) && fontColor.startsWith("#") && fontColor.length() == 7 ? fontColor.substring(1).toUpperCase() : fontColor;
        jsonObject.addProperty("titleColor", fontColor);

        //背景类型  1：图片，0：颜色
        jsonObject.addProperty("backgroundType", bgType);
        //背景内容 颜色或者base64编码
        bgContent = !TextUtils.isEmpty(bgContent) && bgContent.startsWith("#") && bgContent.length() == 7 ? bgContent.substring(1).toUpperCase() : bgContent;
        jsonObject.addProperty("backgroundValue", bgContent);
        // 固定参数
        jsonObject.addProperty("domain", TMServerConfig.BASE_URL);
        // siteCode falls back to 0 when no user is stored, so the page always receives the key.
        if (TMSharedPUtil.getTMUser(mContext) == null) {
            jsonObject.addProperty("siteCode", 0);
        } else {
            jsonObject.addProperty("siteCode", TMSharedPUtil.getTMUser(mContext).getSite_code());
        }
        jsonObject.addProperty("DeviceID", TMAndroid.getAndroidId(mContext));

        jsonObject.addProperty("title", this.title);
        Log.i(TAG, "getHeadInfoCallback" + " = " + gson.toJson(jsonObject));
        webView.loadUrl("javascript:getHeadInfoCallback('" + escapeJsString(gson.toJson(jsonObject)) + "')");
    }

    //清除用户信息
    public void clearTMUser() {
        TMSharedPUtil.clearTMUser(mContext);
    }

    //获取用户Token
    public static String getToken() {
        return "";
    }

    //获取字体大小
    public int getTMFontSize() {
        return TMSharedPUtil.getTMFontSize(mContext);
    }

    //获取是否推送
    public boolean getTMPush() {
        return TMSharedPUtil.getTMPush(mContext);
    }

    //获取主题色
    public String getTMThemeColor() {
        return TMSharedPUtil.getTMThemeColor(mContext);
    }

    //获取只在WiFi下加载大图
    public boolean getTMOnlyWiFiLoad() {
        return TMSharedPUtil.getTMOnlyWiFiLoad(mContext);
    }

    //获取列表视频自动播放
    public boolean getTMListVideoAutoPlay() {
        return TMSharedPUtil.getTMListVideoAutoPlay(mContext);
    }

    /**
     * Finishes the activity and then ends the whole process with System.exit(0), so no further
     * callbacks reach the page.
     */
    private void exitApp() {
        Log.i(TAG, "exitApp");
        ((Activity) mContext).finish();
        System.exit(0);
    }

    /**
     * Tells the page that native back was pressed; the page must define nativeBackCallback for the
     * call to do anything.
     */
    public static void nativeBackCallback(WebView webView) {
        Log.i(TAG, "nativeBackCallback");
        webView.loadUrl("javascript:nativeBackCallback()");
    }

    // 用户登录
    public static void nativeLoginCallback(WebView webView, TMUser tmUser, boolean isGotoLogin) {
        Log.i(TAG, "nativeLoginCallback");
        String jsonString = new Gson().toJson(tmUser);
        if (isGotoLogin) {
            webView.loadUrl("javascript:goToLoginCallback('" + escapeJsString(jsonString) + "')");
            Log.i(TAG, "gotoLogin");
        } else {
            Log.i(TAG, "普通登录");
            if (!TextUtils.isEmpty(setNoticeFunName) && mBottomNavi) {
                // The function the page chose receives the escaped user JSON as a single-quoted
                // string.
                webView.loadUrl("javascript:" + setNoticeFunName + "('" + escapeJsString(jsonString) + "')");
            }
        }
    }

    // 用户登出
    public static void nativeLogoutCallback(WebView webView) {
        // Always calls nativeLogoutCallback, then sends an empty string to the notice function
        // under the same conditions as for login.
        Log.i(TAG, "nativeLogoutCallback");
        webView.loadUrl("javascript:nativeLogoutCallback()");
        if (!TextUtils.isEmpty(setNoticeFunName) && mBottomNavi) {
            webView.loadUrl("javascript:" + setNoticeFunName + "('')");
        }
    }

    //二维码回调
    public static void nativeQRCallback(WebView webView, String result) {
        Log.i(TAG, "nativeQRCallback:" + result);
        // The scanned text can contain any characters and is placed inside quotes, so it is
        // escaped first.
        webView.loadUrl("javascript:goToQRcodeCallback('" + escapeJsString(result) + "')");
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                    || c == (char) 0x2028 || c == (char) 0x2029) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    //获取APP当前等级回调
    public void getHomePageLevelCallback(WebView webView) {
        // Sends {"level":n}, with n taken from getHomePageLevel; a JSONException leaves the object
        // empty, so {} is sent.
        Log.i(TAG, "getHomePageLevelCallback");
        JSONObject json = new JSONObject();
        try {
            int homePageLevel = getHomePageLevel();
            Log.i(TAG, "getHomePageLevel() = " + homePageLevel);
            json.put("level", homePageLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:getHomePageLevelCallback('" + json + "')");
    }

    //获取APP当前等级
    public int getHomePageLevel() {
        Log.i(TAG, "getHomePageLevel mContext instanceof TablayoutChange = " + (mContext instanceof TablayoutChange));
        // Returns 1 when the context is a TablayoutChange host and 2 otherwise.
        return mContext instanceof TablayoutChange ? 1 : 2;
    }

    /**
     * 获取状态栏高度
     */
    public int getStateBarHeight() {
        // Looks up the platform status_bar_height dimension by name. getIdentifier returns 0 when
        // the dimension is absent, so the method then returns 0 pixels.
        Resources resources = mContext.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            int height = resources.getDimensionPixelSize(resourceId);
            return height;
        }
        return 0;
    }

    /**
     * 把Drawable转换成字符串
     *
     * @param id R.drawable.XX
     * @return String
     */
    public String drawableToString(int id) {
        // Decodes the resource and re-encodes it as PNG, where the quality value is ignored. It
        // returns Base64 without line breaks, the same format bitmapToString produces.
        Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), id);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = Base64.encode(baos.toByteArray(), Base64.NO_WRAP);

        return new String(bytes);
    }

    /**
     * 把Bitmap转换成base64字符串
     *
     * @param bitmap 为空时返回null
     * @return String
     */
    public String bitmapToString(Bitmap bitmap) {
        // Returns null for a null bitmap, which getHeadInfo treats as having no background image.
        if (bitmap == null)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = Base64.encode(baos.toByteArray(), Base64.NO_WRAP);
        return new String(bytes);
    }

    /**
     * "接受登录的回调"
     */
    @Override
    public void onLogin() {
        // Called by the login manager after a login. It answers getTMUserInfoCallback in the
        // WebView recorded by the last excute call, so a command must have been dispatched first.
        Log.i(TAG, "goToLogin回调");
        getTMUserCallback(mWebView);
    }

    /**
     * "接受退出登录的回调"
     */
    @Override
    public void onLogout() {
        // Only logs; logout notices reach the page through nativeLogoutCallback.
        Log.i(TAG, "goToLogout回调");
    }
}
