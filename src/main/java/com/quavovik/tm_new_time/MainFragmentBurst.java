/*
 * Hosts a pooled WebView that loads the Util.URL_BAOLIAO page inside a fragment and connects it to
 * the native app. The fragment forwards the page's file-chooser requests to system pickers and
 * returns the picked Uri through the stored callback in onActivityResult. It shows or hides the
 * activity's tab layout as the page's history depth changes. Messages from the JavaScript bridge
 * run through Function only while the page is on the same host as Util.URL_BAOLIAO. Login, logout
 * and matching QR events are pushed back into the page through Function's native callbacks.
 */
package com.quavovik.tm_new_time;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.util.WebViewPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as both the JavaScript bridge listener (page messages and level changes) and a login-state
 * listener, so one instance receives callbacks from the web layer and from TMLoginManager.
 */
public class MainFragmentBurst extends BaseFragment implements AnalyticsWebInterface.AnalyticsWebListener, TMLoginManager.OnLoginListener {

    private static String TAG = "MainFragmentBurst";
    /**
     * Starts empty; onCreate fills it from the "title" argument, and a "title" inside the JSON
     * "param" argument overrides that.
     */
    protected String mTitle = "";
    private WebView mWebView;
    //当前主框架页面地址（UI线程写入，JS桥线程读取）
    private volatile String mPageUrl;
    /**
     * Pending callback for the single-Uri openFileChooser path; chooseBelow answers it and then
     * clears it.
     */
    private ValueCallback<Uri> mUploadCallbackBelow = null;
    /**
     * Pending callback for the Uri[] onShowFileChooser path; chooseAbove answers it and then
     * clears it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;
    /**
     * Sent to the media-scan broadcast after a successful pick, and returned to the page when the
     * picker's result Intent is null.
     */
    private Uri imageUri;
    private RelativeLayout llRootView;//网页视图父布局

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration is guarded because EventBus throws if the same subscriber registers twice,
        // which can happen when the view is created again for a living fragment.
        View view = inflater.inflate(R.layout.fragment_web_invoke_huodong, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView runs before setTitle, but mTitle is already set because onCreate runs before
        // onCreateView.
        initView(view);
        setTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the timers that onPause paused, so page JavaScript timers run only while the
        // fragment is resumed.
        mWebView.resumeTimers();
        //设置监听，监听登录的状态
        TMLoginManager.registerLoginChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public boolean onBackPress() {
        // Returns true when the WebView consumed back by going back in its history, so the host
        // activity should not handle it too.
        return onBackPressed();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();


    }

    /**
     * 初始化视图
     * @param view
     */
    private void initView(View view) {
        Log.i(TAG, "initView getActivity() = " + getActivity());
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // When the view is created again, the previous WebView goes back to the pool before a new
        // one is taken.
        if (mWebView != null) {
            WebViewPool.getInstance().removeWebView(mWebView);
        }
        // Taken from the application context rather than the activity.
        mWebView = WebViewPool.getInstance().getWebView(getActivity().getApplicationContext());
        Log.e(TAG, "initView  mWebView = " + mWebView);
        // Exposes the shared bridge object to page scripts as window.android; onPostMessage and
        // onWebPageLevelChanged are reached through it.
        mWebView.addJavascriptInterface(getWebInterface(), "android");

        mWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }



            // Single-Uri file-chooser callback; it always opens the image picker, whatever accept
            // type the page asked for.
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
                mUploadCallbackBelow = uploadMsg;
                takePhoto();
            }

            @Override
            public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                if(fileChooserParams.getAcceptTypes().length == 1){
                    if(fileChooserParams.getAcceptTypes()[0].contains("video")){
                        takeVideo();
                    }else if(fileChooserParams.getAcceptTypes()[0].contains("image")){
                        takePhoto();
                    }else{
                        takeShowFile();
                    }
                }else{
                    takeShowFile();
                }
                // Returning true tells the WebView that the callback is now held and will be
                // answered in onActivityResult.
                return true;
            }

            @Override
            public void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // A title that contains "404" is only logged; loading goes on.
                if (s.contains("404")) {
                    Log.e(TAG, "title  is  404 !");
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                // Returning false for a null URL lets the WebView handle it itself.
                if(url==null) return false;
                // Images are blocked and the cache bypassed for the navigation; onPageFinished
                // turns both back to their normal values.
                view.getSettings().setBlockNetworkImage(true);
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                try{
                    // Listed external schemes go to whatever app handles them instead of loading
                    // in the WebView.
                    if(url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:")||url.startsWith("wvjbscheme://")){
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                }catch (Exception e){ //没有可处理该scheme的APP时会抛出异常
                    // startActivity throws when no app can handle the scheme; the link is still
                    // consumed so the WebView does not try to load it.
                    e.printStackTrace();
                    return true;//拦截该链接，但不跳转
                }
                // Other URLs are loaded by hand in this WebView and consumed, so links never leave
                // the embedded page.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Log.e(TAG, "onReceivedError errorCode = " + errorCode);
                Log.e(TAG, "onReceivedError description = " + description);
                Log.e(TAG, "onReceivedError failingUrl = " + failingUrl);
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                Log.e(TAG, "onReceivedError error = " + webResourceError.getDescription());
            }


            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
                // Written here on the UI thread before each page starts, so onPostMessage checks
                // the host of the page now loading.
                mPageUrl = url;
                WebBackForwardList history = mWebView.copyBackForwardList();
                Log.i(TAG, " history = " + history);
                if (null != history) {
                    Log.i(TAG, " history.getSize() = " + history.getSize());
                    if (getActivity() instanceof TablayoutChange) {
                        // An empty back/forward list means the first page is loading, so the tab
                        // layout is shown; any history hides it.
                        if (history.getSize() == 0) {
                            ((TablayoutChange) getActivity()).showTablayout();
                        } else {
                            ((TablayoutChange) getActivity()).hideTablayout();
                        }
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                super.onPageFinished(view, url);
                // Undoes the no-cache and blocked-image settings applied in
                // shouldOverrideUrlLoading once the page has loaded.
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                view.getSettings().setBlockNetworkImage(false);
                if (getActivity() != null) {
                    // Only an activity whose simple name contains "BottomNavigationActivity" gets
                    // tab-layout events from here.
                    if (getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")) {
                        TablayoutEvent tablayoutEvent = new TablayoutEvent();
                        // With back history the bar is hidden at once; at the root page the show
                        // event is posted 300 ms later through the Handler.
                        if (view.canGoBack()) {
                            tablayoutEvent.setHide(true);
                            EventBus.getDefault().post(tablayoutEvent);
                        } else {
                            // A Handler built with no argument binds to the looper of the thread
                            // it is created on.
                            Handler handler = new Handler();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 延时300ms后再显示底部导航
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
                }
            }

            @Override
            public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // Cancels the load on any SSL error, so a page with a certificate problem never
                // shows.
                sslErrorHandler.cancel();
            }
        });
        // 不允许混合内容
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later, an HTTPS page may not load HTTP subresources.
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        llRootView = (RelativeLayout) view.findViewById(R.id.llRootView);
        // The pooled WebView is added to this layout here.
        llRootView.addView(mWebView);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.getSettings().setJavaScriptEnabled(true);
                // The suffix depends on the activity: an activity whose simple name contains
                // "BottomNavi" loads Util.URL_BAOLIAO + "2", any other loads Util.URL_BAOLIAO +
                // "1".
                String url = Util.URL_BAOLIAO;
                Log.i(TAG, "url = " + url);
                //判断当前页面属于哪个activity，属于BottomNavi的activity传2，否则传1
                if (getActivity().getClass().getSimpleName().contains("BottomNavi")) {
                    mWebView.loadUrl(url + "2");
                } else {
                    mWebView.loadUrl(url + "1");
                }
            }
        });
    }

    /**
     * 初始化webview各个属性
     *
     * @param webView WebView
*/
    private void initSetting(WebView webView) {

        // Lets page scripts open windows through window.open without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        /*
            当加载的网页需要重新计算meta值的时候有效
         */
        webView.getSettings().setUseWideViewPort(true);

        // Together with the wide viewport, a page is first shown zoomed out to fit the screen
        // width.
        webView.getSettings().setLoadWithOverviewMode(true);

        // 启用DOM存储
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setUseWideViewPort(true);

        // The app's private cache directory holds the WebView application cache.
        String cacheDirPath = getContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(cacheDirPath); // 设置缓存path
        webView.getSettings().setAllowFileAccess(true);// 可以读取文件缓存(manifest生效)
        webView.getSettings().setAppCacheEnabled(true);// 应用可以有缓存
        webView.getSettings().supportMultipleWindows(); // 多窗口
        // 1024 * 1024 * 25 = 26,214,400 bytes, the 25 MB cap named in the comment.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 25);// 设置缓存大小25MB

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级

        webView.getSettings().setSavePassword(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);//隐藏水平滚动条
        webView.setVerticalScrollBarEnabled(false);//隐藏垂直滚动条
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // All three pickers use request code 100; if both callbacks are set, the single-Uri one is
        // answered first, and with neither set only a toast is shown.
        if (requestCode == 100) {
            if (mUploadCallbackBelow != null) {
                chooseBelow(resultCode, intent);
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, intent);
            } else {
                Toast.makeText(getContext(), "发生错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*处理文件选择结果*/
    private void chooseBelow(int resultCode, Intent intent) {
        // Each branch calls onReceiveValue once, with null for a cancel or an empty result, so the
        // page's pending file request is always answered.
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (intent == null) {
                //没有数据回调时，使用imageUri回调
                mUploadCallbackBelow.onReceiveValue(imageUri);
            } else {
                //通过返回的数据进行回调
                Uri result = intent.getData();
                if (result != null) {
                    mUploadCallbackBelow.onReceiveValue(result);
                } else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            }
        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        // Cleared so the next result is not sent to a callback that has already been used.
        mUploadCallbackBelow = null;
    }

    private void updatePhotos() {
        // Asks the media scanner to index imageUri so a new file shows up in the gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(imageUri);
        getContext().sendBroadcast(mediaScanIntent);
    }

    /*处理文件选择结果*/
    private void chooseAbove(int resultCode, Intent intent) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (intent == null) {
                //没有数据回调时，使用imageUri回调
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            } else {
                //通过返回的数据进行回调
                Uri result = intent.getData();
                if (result != null) {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        // Cleared after answering, as in chooseBelow.
        mUploadCallbackAboveL = null;
    }

    /*选择图片*/
    private void takePhoto() {
        Intent Photo = new Intent(Intent.ACTION_GET_CONTENT);
        Photo.addCategory(Intent.CATEGORY_OPENABLE);
        Photo.setType("image/*");
        // Request code 100 brings the result back to onActivityResult.
        startActivityForResult(Intent.createChooser(Photo, "图片选择"), 100);
    }

    /*选择视频*/
    private void takeVideo() {
        Intent Video = new Intent(Intent.ACTION_GET_CONTENT);
        Video.addCategory(Intent.CATEGORY_OPENABLE);
        Video.setType("video/*");
        startActivityForResult(Intent.createChooser(Video, "视频选择"), 100);
    }

    /*调用默认的文件选择*/
    private void takeShowFile() {
        Intent takeShow = new Intent(Intent.ACTION_GET_CONTENT);
        takeShow.addCategory(Intent.CATEGORY_OPENABLE);
        takeShow.setType("*/*");
        startActivityForResult(Intent.createChooser(takeShow, "文件选择"), 100);
    }

    /**
     * 回调js传回来的数据
     *
     * @param data
     */
    @Override
    public void onPostMessage(String data) {
        // Page messages are dropped unless the current page is on the same host as
        // Util.URL_BAOLIAO, so a navigated-away page cannot drive Function.
        if (!Util.sameHost(mPageUrl, Util.URL_BAOLIAO)) {
            return;
        }
        if (!TextUtils.isEmpty(data)) {
            boolean flag = false;
            // The flag is true only inside an activity whose simple name contains "BottomNavi",
            // matching the "2" suffix used when loading the page.
            if (getActivity().getClass().getSimpleName().contains("BottomNavi")) {
                flag = true;
            }
            // A new Function is built for each message with the current context, this fragment as
            // listener, the flag and mTitle, and then runs the data against the WebView.
            Function function = new Function(getContext(), this, flag,mTitle);
            function.excute(data,mWebView);
        } else {
            Log.e(TAG, "answerData is null ");
        }
    }

    public boolean onBackPressed() {
        Log.e(TAG, "onBackPressed  mWebView = " + mWebView);
        // Null-checked because back may arrive before initView has set the WebView.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lazily built bridge object; the same instance is registered with the WebView, given this
     * fragment as listener in onCreate, and cleared in onDestroy.
     */
    private AnalyticsWebInterface sWebInterface;

    private AnalyticsWebInterface getWebInterface() {
        if (sWebInterface == null) {
            sWebInterface = new AnalyticsWebInterface();
        }
        return sWebInterface;
    }

    /**
     * 从参数中读取标题并设置给Function
     */
    public void setTitle() {
        // With no arguments, Function.mTitle keeps whatever value it had before.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String title = bundle.getString("title", "");
        Log.i(TAG, "setTitle tilte = " + title);
        // Function.mTitle is reached through the class, so this title is shared by all Function
        // uses rather than held per fragment; it reads only "title", not the "param" JSON.
        Function.mTitle = title;
    }

    @Override
    public void onWebPageLevelChanged(int level) {
        Log.i(TAG, "onWebPageLevelChanged level = " + level);
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TablayoutChange) = " + (getActivity() instanceof TablayoutChange));
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TitleChange) = " + (getActivity() instanceof TitleChange));
        if (getActivity() instanceof TablayoutChange) {
            // Level 1 shows the tab layout; any other level, such as 2, hides it.
            if (level == 1) {
                ((TablayoutChange) getActivity()).showTablayout();
            } else {
                ((TablayoutChange) getActivity()).hideTablayout();
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the bridge object here, before onCreateView adds it to the WebView, and points
        // its callbacks at this fragment.
        getWebInterface().setListeners(this);
        if (getArguments() != null) {
            Object title = getArguments().get("title");
            // Only a non-empty "title" argument replaces the empty default.
            if (title != null && !TextUtils.isEmpty(getArguments().get("title").toString())) {
                mTitle = getArguments().get("title").toString();
            }
        }
        //获取标题的另一种方式
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String param = getArguments().getString("param");
            //利用json解析取出title字段
            Gson gson = new Gson();
            // For a param of {"title":"X"}, mTitle becomes "X"; a JSON object without "title"
            // leaves the earlier value.
            JsonObject jsonObject = gson.fromJson(param, JsonObject.class);

            if (jsonObject != null) {
                if (jsonObject.has("title")) {
                    mTitle = jsonObject.get("title").getAsString();
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Returns the WebView to the pool rather than destroying it here.
        WebViewPool.getInstance().removeWebView(mWebView);
        // Detaches this fragment from the bridge object so page messages no longer reach it.
        getWebInterface().removeListener();
        //取消设置监听，监听登录的状态
        TMLoginManager.unregisterLoginChangeListener(this);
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

    TMLoginManager.OnLoginListener mOnLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
        }

        @Override
        public void onLogout() {

        }
    };

    @Override
    public void onLogin() {
        Log.e(TAG, "mOnLoginListener  onLogin");
        TMUser tmUserLogin = TMSharedPUtil.getTMUser(getActivity());
        // isGotoLogin is read before it is reset, so the page learns whether this login came from
        // a login it asked for.
        Function.nativeLoginCallback(mWebView, tmUserLogin, isGotoLogin());
        if (isGotoLogin()) {
            setGotoLogin(false);
        }
    }

    @Override
    public void onLogout() {
        Log.e(TAG, "mOnLoginListener  onLogout");
        // Tells the page through Function that the user has logged out.
        Function.nativeLogoutCallback(mWebView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QREvent(QREvent qrevent) {
        Log.e(TAG, "QREvent  " + (qrevent.getTimeStamp() == getQrcodeTime()));
        // Only an event whose timestamp equals the stored QR request time goes to the page; others
        // are ignored.
        if (qrevent.getTimeStamp() == getQrcodeTime()) {
            Function.nativeQRCallback(mWebView, qrevent.getResult());
            //回调完之后避免影响到其他数据，把该值置零
            setQrcodeTime(0);
        }
    }
}
