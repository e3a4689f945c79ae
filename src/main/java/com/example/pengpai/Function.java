/*
 * Bridges a web page in a WebView to native app features. The page sends JSON strings to excute,
 * which reads the fcName field and runs the matching action on the UI thread. Actions read stored
 * user, token and title-bar settings, open login or share screens, finish the activity, report
 * page level or fetch location. Results go back by loading a javascript: URL that calls a global
 * page function named after the request, usually with a JSON string argument. The context is kept
 * in a static field, so the static helpers use whatever context the latest constructor stored, and
 * the casts below need it to be an Activity.
 */
package com.example.pengpai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.pelnelix.ventures.bean.TMBaseConfig;
import com.pelnelix.ventures.bean.TMLocationInfo;
import com.pelnelix.ventures.bean.utils.TMLocationUtils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.bean.TMTextShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Function {
    private static String TAG = "Function";
    /**
     * Shared by every instance and by the static callbacks; each construction overwrites it.
     */
    private static Context mContext;
    /**
     * Told about page-level changes that the page reports through changePageLevel.
     */
    public MainFragment mFragment;

    // 首页标题
    public static String mTitle;

    Function(Context context ,MainFragment fragment){
            mContext=context;
            mFragment = fragment;
    }

    /**
     * Parses the message on the calling thread, then dispatches on the UI thread, since the
     * WebView and activity calls below must run there. Text that is not valid JSON, or JSON
     * without fcName, only prints a stack trace or does nothing.
     */
    public void excute(String s, final WebView webView){
        try {
            final JSONObject jsonObject=new JSONObject(s);
            if (jsonObject.has("fcName")){
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String fcName = (String) jsonObject.get("fcName");


                            // Each case is a function name the page sends; an unknown name is only
                            // logged.
                            switch (fcName){
                                case "getTMUser":
                                    getTMUserCallback(webView);
                                    break;
                                case "getTMToken":
                                    getTMTokenCallback(webView);
                                    break;
                                case "goToLogin":
                                    goToLogin();
                                    break;
                                case "goToShare":

                                    // org.json's get throws JSONException when data is absent, and
                                    // the catch below prints it, so the share is skipped.
                                    JSONObject jsonObject2=(JSONObject) jsonObject.get("data");
                                    if (jsonObject2==null){
                                        return;
                                    }
                                    // All four fields must be present as strings; a missing one
                                    // throws and the share is abandoned.
                                    String title=(String) jsonObject2.get("title");
                                    String description = (String) jsonObject2.get("description");
                                    String thumb = (String) jsonObject2.get("thumb");
                                    String url = (String) jsonObject2.get("url");
                                    goToShareLink(title, description, thumb, url);
                                    break;
                                case "exitApp":
                                    exitApp();
                                    break;
                                case "homeBackClicked":
                                    homeBackClicked(webView);
                                    break;
                                case "getTitleBarParam":
                                    getTitleBarParamCallback(webView);
                                    break;
                                case "getHomePageLevel":
                                    getHomePageLevelCallback(webView);
                                    break;
                                case "changePageLevel":
                                    JSONObject jsonObject3=(JSONObject) jsonObject.get("data");
                                    if (jsonObject3==null){
                                        Log.e(TAG,"changePageLevel jsonObject2 == null");
                                    }else{
                                        // Appending an empty string lets level arrive as a number
                                        // or a numeric string; both 2 and "2" parse to 2.
                                        int level = Integer.parseInt(jsonObject3.get("level")+"");
                                        mFragment.onWebPageLevelChanged(level);
                                    }
                                    break;
                                case "getLocation":
                                    getLocationCallback(webView);
                                    break;
                                default:
                                    Log.e(TAG,"unknown fcname = "+fcName);
                                    break;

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

    public TMBaseConfig getTMBaseConfig(){
        return TMSharedPUtil.getTMBaseConfig(mContext);
    }

    public void getTMUserCallback(WebView webView){
        Log.i(TAG,"getTMUserCallback");
        // The stored user is serialized with fastjson and escaped, because it is embedded in a
        // single-quoted JS string literal.
        String jsonString = com.alibaba.fastjson.JSONObject.toJSONString(TMSharedPUtil.getTMUser(mContext));

        webView.loadUrl("javascript:getTMUserCallback('" + escapeJs(jsonString) + "')");
    }

    // 转义后放入单引号包裹的 js 字符串
    private static String escapeJs(String s){
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again: it's becomes it\'s and a\b becomes a\\b. A null input stays null.
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "\\'");
    }

    public void clearTMUser(){
        TMSharedPUtil.clearTMUser(mContext);
    }

    public void getTMTokenCallback(WebView webView){
        JSONObject jsonObject=new JSONObject();
        try {
            // getToken maps a missing token to an empty string, so the page always receives an
            // auth_token key.
            jsonObject.put("auth_token", getToken());
            Log.i(TAG,"getTMTokenCallback");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        webView.loadUrl("javascript:getTMTokenCallback('" + jsonObject + "')");
        Log.i(TAG, "getTMTokenCallback1");
    }

    /**
     * Static so the static nativeLoginCallback can use it; it reads through the shared static
     * context.
     */
    public static String getToken(){
        String token = TMSharedPUtil.getTMToken(mContext);
        if (token==null){
            return "";
        }else{
            return token;
        }
    }

    public int getTMFontSize(){
       return TMSharedPUtil.getTMFontSize(mContext);
    }

    public boolean getTMPush(){
       return TMSharedPUtil.getTMPush(mContext);
    }

    public String getTMThemeColor(){
       return TMSharedPUtil.getTMThemeColor(mContext);
    }

    public boolean getTMOnlyWiFiLoad(){
       return TMSharedPUtil.getTMOnlyWiFiLoad(mContext);
    }

    public boolean getTMListVideoAutoPlay(){
       return TMSharedPUtil.getTMListVideoAutoPlay(mContext);
    }

    public void goToLogin(){
        Log.i(TAG,"goToLogin");
        // Opens login with an implicit intent whose action is the package name plus
        // .usercenter.login, so it resolves only if some activity declares that action; otherwise
        // startActivity throws ActivityNotFoundException.
        String actionName = mContext.getPackageName()+".usercenter.login";
        Intent intent = new Intent(actionName);
        mContext.startActivity(intent);

    }

    private void exitApp(){
        Log.i(TAG,"exitApp");
        ((Activity)mContext).finish();
        // finish() only schedules the activity to close; System.exit then ends the whole process
        // at once.
        System.exit(0);
    }

    public void homeBackClicked(WebView webView){
        Log.i(TAG,"homeBackClicked");
        // The history copy is used only to log its size; the activity is finished whatever it
        // holds.
        WebBackForwardList history = webView.copyBackForwardList();
        Log.i(TAG, "homeBackClicked history.getSize() = " + history.getSize());

        ((Activity)mContext).finish();
    }

    public void goToShareLink(String title, String description, String thumb, String url){
        Log.i(TAG,"goToShareLink");
        TMLinkShare linkShare=new TMLinkShare();
        linkShare.setDescription(description);
        linkShare.setThumb(thumb);
        linkShare.setTitle(title);
        linkShare.setUrl(url);

        // The filled share bean goes to the TMShareUtil instance obtained for this context.
        TMShareUtil.getInstance(mContext).shareLink(linkShare);
    }

    public void goToShareText(){

        TMTextShare textShare=new TMTextShare();
        textShare.setContent("描述");

        TMShareUtil.getInstance(mContext).shareText(textShare);
    }

    /**
     * Static so native code without a Function instance can notify the page; the page must define
     * a global nativeBackCallback function.
     */
    public static void nativeBackCallback(WebView webView){
        Log.i(TAG,"nativeBackCallback");
        webView.loadUrl("javascript:nativeBackCallback()");
    }

    public static void nativeLoginCallback(WebView webView){
        Log.i(TAG,"nativeLoginCallback");

        // Carries the currently stored token, or an empty string if none is stored.
        JSONObject jsonObject2=new JSONObject();
        try {
            jsonObject2.put("auth_token", getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:nativeLoginCallback('" + jsonObject2 + "')");
        Log.i(TAG, "getTMTokenCallback2");
    }

    public static void nativeLogoutCallback(WebView webView){
        Log.i(TAG,"nativeLogoutCallback");
        webView.loadUrl("javascript:nativeLogoutCallback()");
    }

    public void getTitleBarParamCallback(WebView webView){
        Log.i(TAG,"getTitleBarParamCallback");
        String bgType="";
        String bgContent="";
        JSONObject jsonObject=new JSONObject();

        // A stored title-bar bitmap takes priority and is sent as a PNG data URI with bgType img.
        // When there is none, bitmapToString returns null and the theme color is sent instead with
        // bgType color.
        String resPath = bitmapToString(TMSharedPUtil.getTMTitleBarColor(mContext));
        String fontColor = TMSharedPUtil.getTMTitleTextColor(mContext);
        if (!TextUtils.isEmpty(resPath)){
            bgType="img";
            bgContent = "data:image/png;base64," + resPath;
        }else{
            bgType="color";
            bgContent = TMSharedPUtil.getTMThemeColor(mContext);
        }
        Log.i(TAG,"getTitleBarParamCallback bgType = "+bgType);
        Log.i(TAG,"getTitleBarParamCallback bgContent = "+bgContent);
        Log.i(TAG,"getTitleBarParamCallback fontColor = "+fontColor);
        Log.i(TAG,"getTitleBarParamCallback mTitle = "+mTitle);

        try {
            jsonObject.put("bgType",bgType);
            jsonObject.put("bgContent",bgContent);
            jsonObject.put("fontColor", fontColor);
            jsonObject.put("homeTitle", mTitle);
            // headerHeight is sent as this fixed string; getStateBarHeight is not consulted.
            jsonObject.put("headerHeight", "48,20");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Escaped because the data URI and colors sit inside a single-quoted JS string.
        webView.loadUrl("javascript:getTitleBarParamCallback('" + escapeJs(jsonObject.toString()) + "')");

    }

    public void getHomePageLevelCallback(WebView webView){
        Log.i(TAG,"getHomePageLevelCallback");
        JSONObject jsonObject=new JSONObject();
        try {
            // Computed from the hosting context each time rather than read from storage, and sent
            // as {"level":n}.
            int level = getHomePageLevel();
            Log.i(TAG,"getHomePageLevel() = "+level);
            jsonObject.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webView.loadUrl("javascript:getHomePageLevelCallback('" + jsonObject + "')");
    }

    public void getLocationCallback(final WebView webView){
        // The location lookup runs on a new thread off the UI thread. Its result is posted back
        // with runOnUiThread, because WebView.loadUrl must be called on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"getLocationCallback");
                // 获取定位信息
                final TMLocationInfo location = TMLocationUtils.getLocation(mContext);
                final JSONObject jsonObject=new JSONObject();

                try {
                    // Error code 0 counts as success and sends coordinates and address parts; any
                    // other code sends result false together with that code.
                    if (location.getErrorCode() == 0) {
                        jsonObject.put("result", true);
                        jsonObject.put("longitude", location.getLocation().getLongitude());
                        jsonObject.put("latitude", location.getLocation().getLatitude());
                        jsonObject.put("province", location.getAddressComponent().getProvince());
                        jsonObject.put("city", location.getAddressComponent().getCity());
                        // cityCode is turned into a string by appending an empty string.
                        jsonObject.put("cityCode", location.getCityCode()+"");
                        jsonObject.put("district", location.getAddressComponent().getDistrict());
                    } else {
                        jsonObject.put("result", false);
                        jsonObject.put("errorCode",location.getErrorCode());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG,"getLocationCallback jsonObject = "+String.valueOf(jsonObject));
                        webView.loadUrl("javascript:getLocationCallback('" + String.valueOf(jsonObject) + "')");
                    }
                });
            }
        }).start();
    }

    /**
     * The hosting context decides the level: 1 when it implements TablayoutChange, 2 for any other
     * context.
     */
    public int getHomePageLevel(){
        Log.i(TAG,"getHomePageLevel mContext instanceof TablayoutChange = "+ (mContext instanceof TablayoutChange));
        return mContext instanceof TablayoutChange?1:2;
    }

    public int getStateBarHeight(){
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, which leaves the result
        // at 0 pixels.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Decodes a drawable resource, re-encodes it as PNG, where the quality argument is ignored,
     * and then encodes it as Base64 text.
     */
    public String drawableToString(int id) {
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),id);
        //用字节读取
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        // NO_WRAP keeps the output on one line, because a line break would split the single-quoted
        // JS string it is placed in.
        byte[] encode = Base64.encode(bytes, Base64.NO_WRAP);
        String result = new String(encode);
        return result;
    }

    /**
     * Encodes the same way as drawableToString, but returns null for a null bitmap, which
     * getTitleBarParamCallback treats as having no image.
     */
    public String bitmapToString(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }
        //用字节读取
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        byte[] encode = Base64.encode(bytes, Base64.NO_WRAP);
        String result = new String(encode);
        return result;
    }
}
