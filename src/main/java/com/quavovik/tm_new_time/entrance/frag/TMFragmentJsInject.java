/*
 * Shows a web page inside a fragment and connects it to native features. The page URL, title and
 * an optional script URL are read from the fragment arguments. A configured WebView then loads the
 * page, and an AnalyticsWebInterface bridge lets page scripts send messages that Function
 * executes. File-chooser requests from the page open system pickers and come back through
 * onActivityResult with request code 100. Login, logout and QR events are passed back to the page
 * through Function callbacks. Calls must run in order: onCreate attaches the bridge listener,
 * onCreateView registers EventBus and loads the page, onResume registers for login changes, and
 * onDestroy undoes all of these.
 */
package com.quavovik.tm_new_time.entrance.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.AnalyticsWebInterface;
import com.quavovik.tm_new_time.BaseFragment;
import com.quavovik.tm_new_time.Function;
import com.quavovik.tm_new_time.QREvent;
import com.quavovik.tm_new_time.R;
import com.quavovik.tm_new_time.util.WebViewPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings({"deprecation", "UnusedReturnValue"})
public class TMFragmentJsInject extends BaseFragment implements AnalyticsWebInterface.AnalyticsWebListener, TMLoginManager.OnLoginListener {

    // Handed to the chooser callbacks when a successful picker result carries no Intent, and used
    // as the data of the media-scanner broadcast.
    private Uri imageUri;

    // Passed to Function in onPostMessage. Both onCreate and initIntent assign it, and initIntent
    // runs later, so a plain "title" argument wins over the JSON "title".
    protected String mTitle = "";

    private static String TAG = "TMFragmentJsInject";

    private WebView mWebView;

    // Absolute URL loaded by initView; it stays empty if the "param" JSON has no "urlStr".
    private String mUrl = "";

    // Script URL injected after every page finishes loading; an empty value turns injection off.
    private String mJsUrl = "";

    // Only one of these two is set per chooser request, and each is reset to null after it is
    // answered, so onActivityResult can tell which path is waiting.
    private ValueCallback<Uri> mUploadCallbackBelow = null;//5.0以下
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;//5.0以上

    private RelativeLayout llRootView;

    // Created lazily by getWebInterface so that onCreate, initView and onDestroy all use the same
    // bridge instance.
    private AnalyticsWebInterface sWebInterface;

    // Both callbacks do nothing; login registration in onResume and onDestroy passes the fragment
    // itself, not this field.
    TMLoginManager.OnLoginListener mOnLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
        }

        @Override
        public void onLogout() {
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // EventBus registration is guarded because registering the same subscriber twice throws.
        // initIntent must run before initView, because initView loads mUrl straight away.
        View v = inflater.inflate(R.layout.fragment_hrzw, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initIntent();
        initView(v);
        setTitle();
        return v;
    }

    // Reads a JSON string under "param", for example {"urlStr":"/a/b","title":"T","jsurl":"x.js"},
    // into mUrl, mTitle and mJsUrl. A separate "title" argument then overrides the JSON title.
    private void initIntent() {
        if (getArguments() != null) {
            if (!TextUtils.isEmpty(getArguments().getString("param"))) {
                String param = getArguments().getString("param");
                JsonObject jsonObject = new Gson().fromJson(param, JsonObject.class);
                if (jsonObject != null && jsonObject.has("urlStr")) {
                    String path = jsonObject.get("urlStr").getAsString();
                    // Also matches "https"; a relative path such as "/a/b" becomes
                    // TMServerConfig.BASE_URL + "/a/b".
                    if (path.startsWith("http")) {
                        mUrl = path;
                    } else {
                        mUrl = TMServerConfig.BASE_URL + path;
                    }
                }

                if (jsonObject != null && jsonObject.has("title")) {
                    mTitle = jsonObject.get("title").getAsString();
                }

                if (jsonObject != null && jsonObject.has("jsurl")) {
                    mJsUrl = jsonObject.get("jsurl").getAsString();
                }
            }
        }
        if (getArguments() != null && getArguments().get("title") != null && !TextUtils.isEmpty(getArguments().get("title").toString())) {
            mTitle = getArguments().get("title").toString();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with pauseTimers in onPause, so page timers only run while the fragment is
        // resumed.
        mWebView.resumeTimers();
        // Removed only in onDestroy, so login changes still reach the page while the fragment is
        // paused.
        TMLoginManager.registerLoginChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public boolean onBackPress() {
        // Returns true when the WebView went back a page, and false to let the host handle Back.
        return onBackPressed();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView(View v) {
        // Sets up the window, WebView settings, JS bridge and both clients, then loads mUrl. The
        // clients must be in place before loading so that the first page's callbacks fire.
        Log.i(TAG, "initView getActivity() = " + getActivity());
        //软键盘弹出时调整界面大小，并默认隐藏软键盘
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mWebView = (WebView) v.findViewById(R.id.view_web_hrzw);
        Log.e(TAG, "initView  mWebView = " + mWebView);
        initSetting();
        TMLog.i("wweb1", "" + System.currentTimeMillis());
        // Page scripts reach the bridge as window.android.
        mWebView.addJavascriptInterface(getWebInterface(), "android");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadCallbackBelow, String acceptType, String capture) {//5.0以下使用
                mUploadCallbackBelow = uploadCallbackBelow;
                takePhoto();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadCallbackAboveL, FileChooserParams fileChooserParams) {//5.0以上使用
                mUploadCallbackAboveL = uploadCallbackAboveL;
                if (fileChooserParams.getAcceptTypes().length == 1) {
                    if (fileChooserParams.getAcceptTypes()[0].contains("video")) {
                        takeVideo();
                    } else if (fileChooserParams.getAcceptTypes()[0].contains("image")) {
                        takePhoto();
                    } else {
                        takeShowFile();
                    }
                } else {
                    takeShowFile();
                }
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title containing "404" is only logged; the page still stays on screen.
                if (title.contains("404")) {
                    Log.e(TAG, "title  is  404 !");
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL returns false and leaves the navigation to the WebView.
                if (url == null) return false;

                // Network images stay blocked until onPageFinished unblocks them. The cache mode
                // is not switched back, so later loads in this WebView also skip the cache.
                view.getSettings().setBlockNetworkImage(true);
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                try {
                    // These schemes open in external apps. If no app can handle one, startActivity
                    // throws; the catch still returns true so the WebView never tries to load that
                    // scheme itself.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:") || url.startsWith("wvjbscheme://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
                Log.e(TAG, "shouldOverrideUrlLoading = " + url);
                // Every other URL loads in this same WebView, so return true because the load was
                // already started by hand.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Log.e(TAG, "onReceivedError errorCode = " + errorCode);
                Log.e(TAG, "onReceivedError description = " + description);
                Log.e(TAG, "onReceivedError failingUrl = " + failingUrl);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                Log.e(TAG, "onReceivedError error = " + error.getDescription());
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // An empty history means the first page is loading, so the tab layout is shown.
                // Any earlier entry hides it.
                WebBackForwardList history = mWebView.copyBackForwardList();
                Log.i(TAG, " history = " + history);
                if (history != null) {
                    Log.i(TAG, " history.getSize() = " + history.getSize());
                    if (getActivity() instanceof TablayoutChange) {
                        if (history.getSize() == 0) {
                            ((TablayoutChange) getActivity()).showTablayout();
                        } else {
                            ((TablayoutChange) getActivity()).hideTablayout();
                        }
                    }
                }
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, final String s) {
                super.onPageFinished(webView, s);
                webView.getSettings().setBlockNetworkImage(false);
                // Only hosts whose class name contains "BottomNavigationActivity" get a
                // TablayoutEvent. If there is history, hide is posted at once; otherwise show is
                // posted 300 ms later.
                if (getActivity() != null && getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")) {
                    final TablayoutEvent tablayoutEvent = new TablayoutEvent();
                    if (webView.canGoBack()) {
                        tablayoutEvent.setHide(true);
                        EventBus.getDefault().post(tablayoutEvent);
                    } else {
                        final Handler handler = new Handler();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tablayoutEvent.setHide(false);
                                        EventBus.getDefault().post(tablayoutEvent);
                                    }
                                }, 300);
                            }
                        });
                    }
                }

                // Adds a script element whose src is mJsUrl to the document body, 500 ms after
                // each page finishes, including later pages in the same WebView.
                if (!TextUtils.isEmpty(mJsUrl)) {
                    //注入js
                    String js1 = "var newscript = document.createElement(\"script\");";
                    String js2 = "newscript.src=\"" + mJsUrl + "\";";
                    String js3 = "newscript.οnlοad=function(){xxx();};";
                    String js4 = "document.body.appendChild(newscript);";
                    final String js = js1 + js2 + js3 + js4;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:" + js);
                            TMLog.i(TAG, "onPageFinished: " + js);
                        }
                    }, 500);
                }

            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // Cancelling the handler aborts any load whose certificate fails, so such a page
                // never shows.
                sslErrorHandler.cancel();
            }
        });

        // Blocks HTTP subresources on HTTPS pages; the same mode is also set in initSetting.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }



        // onCreateView runs on the UI thread, and runOnUiThread runs the task at once there, so
        // the load starts before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TMLog.i(TAG, "" + System.currentTimeMillis());
                mWebView.loadUrl(mUrl);
            }
        });
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void initSetting() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);    //设置wenView加载图片的模式
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //js可以弹出页面
        webSettings.setDatabaseEnabled(true);   //开启 database storage API 功能
        webSettings.setPluginState(WebSettings.PluginState.ON);//设置插件支持的状态。将使所有的插件被启用。
        webSettings.setTextZoom(100);   //设置页面文字显示大小
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);//会使得这个WebView以高优先级进行排版操作
        webSettings.setAllowContentAccess(true);    //设置是否允许WebView使用ContentProvider  默认为true


        //设置DOM Storage的可用性开启 localStorage
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabasePath(getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/databases");

        // 1024 * 1024 * 32 = 33,554,432 bytes, which is 32 MB.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 32);//设置Application Caches缓存目录的最大空间 默认无穷大
        String appCaches = getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/cache";
        webSettings.setAppCachePath(appCaches); //设置Application Caches缓存目录
        webSettings.setAppCacheEnabled(true);//开启Application Caches功能

        webSettings.setAllowFileAccess(true);//启用或禁止WebView访问文件数据 默认开启
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式 LOAD_DEFAULT

        webSettings.setJavaScriptEnabled(true);//打开javascript
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        webSettings.setSupportZoom(true); //支持缩放，默认是true
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放空间。就是说是否应该使用它们的Webview。缺省值为false
        webSettings.setDisplayZoomControls(false); //首先要设置支持缩放 mWebView.getSettings().setSupportZoom(true)
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //背景透明
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        webSettings.setAllowUniversalAccessFromFileURLs(false);   //用于设置file域名是否能在执行javascript中用于跨源访问。
        webSettings.setAllowFileAccessFromFileURLs(false);    //启用或禁止运行在一个file域名中，从一个file协议中访问内容

        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Gives the WebView focus so page inputs can receive key events.
        mWebView.requestFocus(View.FOCUS_DOWN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 100)
            return;
        if (mUploadCallbackBelow != null) {
            chooseBelow(resultCode, data);
        } else if (mUploadCallbackAboveL != null) {
            chooseAbove(resultCode, data);
        } else {
            Toast.makeText(getContext(), "发生错误", Toast.LENGTH_SHORT).show();
        }
    }

    // On RESULT_OK, sends the picked URI, or imageUri when data is null; a cancel sends null. The
    // callback is always cleared afterwards so the next chooser request can be accepted.
    private void chooseBelow(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data == null) {
                mUploadCallbackBelow.onReceiveValue(imageUri);
            } else {
                Uri uri = data.getData();
                if (uri != null) {
                    mUploadCallbackBelow.onReceiveValue(uri);
                } else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            }

        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        mUploadCallbackBelow = null;
    }

    // Sends a media-scanner broadcast for imageUri before the result goes back to the page.
    private void updatePhotos() {
        //update photos
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        getContext().sendBroadcast(intent);
    }

    // Same flow as chooseBelow, but wraps the single URI in a one-element array. Null tells the
    // WebView the choice was cancelled.
    private void chooseAbove(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data == null){
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            }else{
                Uri uri = data.getData();
                if (uri != null) {
                    Uri[] uris = new Uri[]{uri};
                    mUploadCallbackAboveL.onReceiveValue(uris);
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    // Opens a content picker limited to images rather than a camera; its result comes back on
    // request code 100.
    private void takePhoto() {

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "图片选择"), 100);
    }


    private void takeVideo() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("video/*");
        startActivityForResult(Intent.createChooser(i, "视频选择"), 100);
    }

    private void takeShowFile() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
        startActivityForResult(Intent.createChooser(i, "文件选择"), 100);
    }

    @Override
    public void onPostMessage(String answerData) {
        if (!TextUtils.isEmpty(answerData)) {

            boolean isSingig = getActivity().getClass().getSimpleName().contains("BottomNavi") ? true : false;
            Function function = new Function(getContext(), this, isSingig, mTitle);
            function.excute(answerData, mWebView);
        } else {
            Log.e(TAG, "answerData is null ");
        }
    }

    public boolean onBackPressed() {
        // Steps back one entry in the WebView history when it can.
        Log.e(TAG, "onBackPressed  mWebView = " + mWebView);
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return false;
    }

    private AnalyticsWebInterface getWebInterface() {
        // Creates the bridge on first use and returns the same instance on later calls.
        if (sWebInterface == null) {
            sWebInterface = new AnalyticsWebInterface();
        }
        return sWebInterface;
    }

    public void setTitle() {
        // Writes the "title" argument, or "" if it is missing, into the static Function.mTitle, so
        // the fragment that called this last sets the value for everyone.
        Bundle args = getArguments();
        if (args == null)
            return;

        String title = args.getString("title", "");
        Log.i(TAG, "setTitle tilte = " + title);
        Function.mTitle = title;
    }


    @Override
    public void onWebPageLevelChanged(int level) {
        Log.i(TAG, "onWebPageLevelChanged level = " + level);
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TablayoutChange) = " + (getActivity() instanceof TablayoutChange));
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TitleChange) = " + (getActivity() instanceof TitleChange));
        if (getActivity() instanceof TablayoutChange) {
            if (level == 1) {
                ((TablayoutChange) getActivity()).showTablayout();
            } else {
                ((TablayoutChange) getActivity()).hideTablayout();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWebInterface().setListeners(this);

        if (getArguments() != null && getArguments().get("title") != null && !TextUtils.isEmpty(getArguments().get("title").toString())) {
            mTitle = getArguments().get("title").toString();
        }

        if (getArguments() != null) {
            if (!TextUtils.isEmpty(getArguments().getString("param"))) {
                String param = getArguments().getString("param");
                JsonObject jsonObject = new Gson().fromJson(param, JsonObject.class);
                if (jsonObject != null && jsonObject.has("title")){
                    mTitle = jsonObject.get("title").getAsString();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebViewPool.getInstance().removeWebView(mWebView);
        getWebInterface().removeListener();
        TMLoginManager.unregisterLoginChangeListener(this);   //解除登录状态监听
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void startLoadingAnimated() {

    }

    @Override
    public void stopLoadingAnimated() {

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart getActivity() = " + getActivity());
    }

    @Override
    public void onLogin() {
        Log.e(TAG, "mOnLoginListener  onLogin");
        TMUser   tmUser = TMSharedPUtil.getTMUser(getActivity());
        Function.nativeLoginCallback(mWebView, tmUser, isGotoLogin());
        if (isGotoLogin()) {
            setGotoLogin(false);  //清除标记
        }
    }

    @Override
    public void onLogout() {
        Log.e(TAG, "mOnLoginListener  onLogout");
        Function.nativeLogoutCallback(mWebView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QREvent(QREvent qrEvent) {
        Log.e(TAG, "QREvent  " + (qrEvent.getTimeStamp() == getQrcodeTime()));
        if (qrEvent.getTimeStamp() == getQrcodeTime()) {
            Function.nativeQRCallback(mWebView, qrEvent.getResult());
            setQrcodeTime(0L);
        }
    }
}
