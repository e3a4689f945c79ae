/*
 * Shows a web page in a WebView inside a fragment and connects the page to native features. The
 * URL and title come from the fragment arguments, and the page loads only after initView has set
 * up the WebView settings and clients. Page scripts reach native code through a JavaScript
 * interface registered as "android". Each message that reaches onPostMessage goes to a new
 * Function. Login, logout and matching QR results go back to the page through Function's static
 * callbacks. File inputs open a system picker with request code 100, and the page's history depth
 * decides whether the host activity's tab bar is shown.
 */
package com.quavovik.tm_new_time.entrance.frag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.AnalyticsWebInterface;
import com.quavovik.tm_new_time.BaseFragment;
import com.quavovik.tm_new_time.Function;
import com.quavovik.tm_new_time.QREvent;
import com.quavovik.tm_new_time.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives page messages as the bridge's listener and login changes as a login listener. onDestroy
 * undoes both registrations, plus the EventBus one.
 */
public class TmNewJsFragment extends BaseFragment implements AnalyticsWebInterface.AnalyticsWebListener , TMLoginManager.OnLoginListener {

    private static String TAG = "TmNewJsFragment";

    /**
     * Filled by initIntent and handed to every Function that onPostMessage creates.
     */
    protected String mTitle = "";
    /**
     * Stays empty if the arguments have no "urlStr", and initView then loads that empty string.
     */
    private String mUrl = "";

    /**
     * Assigned in initView. onResume and onPause use it without a null check, so they rely on
     * onCreateView having run first.
     */
    private WebView mWebView;
    //单文件选择回调,带返回值需要重写onActivityResult方法
    private ValueCallback<Uri> mUploadCallbackBelow = null;
    //多文件选择回调,带返回值需要重写onActivityResult方法
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;

    /**
     * Created once by getWebInterface and reused. onCreate sets its listener, initView exposes it
     * to the page, and onDestroy removes the listener, all on the same instance.
     */
    private AnalyticsWebInterface sWebInterface;

    /**
     * The bundle is read later: "param" (JSON) and "title" by initIntent, and "title" again by
     * setTitle.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new TmNewJsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_invoke_newjs, container, false);
        // Registering an object that is already registered makes EventBus throw. The check matters
        // because the view can be created again while unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must come before initView, which loads mUrl.
        initIntent();
        initView(view);
        setTitle();
        return view;
    }

    /**
     * Example: param {"urlStr":"/a/b","title":"T"} gives mUrl = BASE_URL + "/a/b" and mTitle "T".
     * A non-empty plain "title" argument then replaces "T". Malformed JSON makes fromJson throw,
     * and nothing here catches it.
     */
    private void initIntent(){
        if(getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))){
            String param = getArguments().getString("param");
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(param,JsonObject.class);
            if (jsonObject != null && jsonObject.has("urlStr")){
                String urlStr = jsonObject.get("urlStr").getAsString();
                if (urlStr.startsWith("http")){
                    mUrl = urlStr;
                }else {
                    mUrl = TMServerConfig.BASE_URL + urlStr;
                }
            }
            if (jsonObject != null && jsonObject.has("title")){
                mTitle = jsonObject.get("title").getAsString();
            }
        }
        // Runs after the JSON branch, so a plain "title" argument wins over the JSON title.
        if(getArguments() != null && getArguments().get("title") != null && !TextUtils.isEmpty(getArguments().get("title").toString())){
            mTitle = getArguments().get("title").toString();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.resumeTimers();
        // Registers on every resume, but unregisters only in onDestroy.
        TMLoginManager.registerLoginChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public boolean onBackPress() {
        // Returns true when the WebView used the back press to step back in its own history.
        return onBackPressed();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    private void initView(View view) {
        Log.i(TAG,"initView getActivity() = " + getActivity());
        // Resizes the window so focused page inputs stay above the keyboard, and keeps the
        // keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mWebView = (WebView) view.findViewById(R.id.view_web_newjs);
        Log.e(TAG,"initView " + " mWebView = " + mWebView);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The cache mode changes during use. shouldOverrideUrlLoading sets LOAD_NO_CACHE for each
        // navigation, and onPageFinished sets LOAD_CACHE_ELSE_NETWORK.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDomStorageEnabled(true); //能够使用H5本地存储
        mWebView.getSettings().setUseWideViewPort(true);
        String appCacheDir = getContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCacheDir);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().supportMultipleWindows();
        // 1024 * 1024 * 25 = 26,214,400 bytes, i.e. 25 MB.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 25);

        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //支持保存数据
        mWebView.getSettings().setSavePassword(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setSaveFormData(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        //取消滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Page scripts see the shared interface as window.android. It is added before the loadUrl
        // at the end of this method.
        mWebView.addJavascriptInterface(getWebInterface(), "android");
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }
            // Android 5.0-
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                // Kept until onActivityResult, which calls it once and clears it.
                mUploadCallbackBelow = uploadFile;

                takePhoto();
            }
            // For Lollipop 5.0+ Devices
            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true means this code will call filePathCallback later; chooseAbove
                // does that after the picker returns.
                mUploadCallbackAboveL = filePathCallback;


                if (fileChooserParams.getAcceptTypes().length == 1){
                    if (fileChooserParams.getAcceptTypes()[0].contains("video")){
                        takeVideo();
                        return true;
                    }else if(fileChooserParams.getAcceptTypes()[0].contains("image")){
                        takePhoto();
                        return true;
                    }else {
                        takeShowFile();
                    }
                }else {
                    takeShowFile();
                }
                return true;
            }


            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // Only logs; the page stays as it is.
                if (s.contains("404")){
                    Log.e(TAG,"title  is  404 !");
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView handle the load itself.
                if (url == null){
                    return false;
                }

                // For the coming navigation, network images are blocked and the cache is bypassed;
                // onPageFinished turns both back.
                view.getSettings().setBlockNetworkImage(true);
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                try {
                    // These schemes are handed to other apps with ACTION_VIEW instead of being
                    // loaded in the WebView.
                    if(url.startsWith("weixin://")||url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:")||url.startsWith("wvjbscheme://"))
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个协议的app)
                    e.printStackTrace();
                    return true;
                }
                // All other URLs load in this same WebView, which keeps them in its history for
                // onBackPressed.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int i, String description, String s1) {
                super.onReceivedError(webView, i, description, s1);
                Log.e(TAG,"onReceivedError errorCode = " + i);
                Log.e(TAG,"onReceivedError description = " + description);
                Log.e(TAG,"onReceivedError failingUrl = " + s1);

            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                Log.e(TAG,"onReceivedError error = " + webResourceError.getDescription());
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // With an empty history the host's tab bar is shown; with any entries it is
                // hidden. Nothing happens if the activity is not a TablayoutChange.
                WebBackForwardList history = mWebView.copyBackForwardList();
                Log.i(TAG," history = " + history);
                if (history != null ){
                    Log.i(TAG," history.getSize() = " + history.getSize());
                    if (getActivity() instanceof TablayoutChange){
                        if (history.getSize() == 0){
                            ((TablayoutChange) getActivity()).showTablayout();
                        }else {
                            ((TablayoutChange) getActivity()).hideTablayout();
                        }
                    }
                }
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.getSettings().setBlockNetworkImage(false);
                // Host activities whose class name contains "BottomNavigationActivity" get the
                // tab-bar state as an EventBus event. With back history the bar is hidden at once;
                // otherwise it is shown after 300 ms. Both paths post the same event object.
                if (getActivity() != null && getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")){
                    TablayoutEvent event = new TablayoutEvent();
                    if (webView.canGoBack()){
                        event.setHide(true);
                        EventBus.getDefault().post(event);
                    }else {
                        // The Handler attaches to the looper of the thread running onPageFinished,
                        // so the delayed post runs on that thread.
                        Handler handler = new Handler();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        event.setHide(false);
                                        EventBus.getDefault().post(event);
                                    }
                                },300);
                            }
                        });
                    }
                }

            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // cancel() stops the load, so a page with a certificate error is not shown.
                sslErrorHandler.cancel();

            }

        });
        // On API 21 and up, HTTP content is not loaded into HTTPS pages. The constant comes from
        // the platform WebSettings class.
        if(Build.VERSION.SDK_INT >= 21){
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // JavaScript is switched on just before the first load, after the interface and clients
        // are in place.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.getSettings().setJavaScriptEnabled(true);
                Log.i(TAG,"url = " + mUrl);
                mWebView.loadUrl(mUrl);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three pickers use code 100. The single-file callback is checked first, and at most
        // one of the two callbacks is expected to be pending.
        if (requestCode == 100) {
            if (mUploadCallbackBelow != null) {
                chooseBelow(resultCode, data);
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                // Shown when a result arrives with no pending callback.
                Toast.makeText(getContext(), "发生错误", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * OK with no data passes imageUri; OK with data passes the picked Uri, or null if there is
     * none; cancel passes null. Clearing the field afterwards lets the next file input start
     * fresh.
     */
    private void chooseBelow(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data == null) {
                //如果没有数据的话，就传相机拍照的图片给web去显示
                mUploadCallbackBelow.onReceiveValue(imageUri);
            } else {
                //否则认为是相册获取的图片，传相册的图片给web去显示
                Uri result = data.getData();
                if (result != null) {
                    mUploadCallbackBelow.onReceiveValue(result);
                } else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            }
        } else {
            mUploadCallbackBelow.onReceiveValue(null);
        }
        mUploadCallbackBelow = null;
    }

    private Uri imageUri;

    /**
     * Asks the media scanner to index imageUri so it appears in galleries.
     */
    private void updatePhotos() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        getContext().sendBroadcast(intent);
    }

    /**
     * Same flow as chooseBelow, but wraps the Uri in a one-element array. Cancel and a missing Uri
     * both pass null, not an empty array.
     */
    private void chooseAbove(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data == null) {
                //如果没有数据的话，就传相机拍照的图片给web去显示
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            } else {
                //否则认为是相册获取的图片，传相册的图片给web去显示
                Uri result = data.getData();
                if (result != null) {
                    Uri[] uris = {result};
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

    /**
     * The result comes back to onActivityResult with request code 100.
     */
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
    public void onPostMessage(String data) {
        //解码+解析数据
        if (!TextUtils.isEmpty(data)) {
            // isBottom depends on the host class name containing "BottomNavi". A new Function
            // handles each message, with the WebView as its target.
            boolean isBottom = getActivity().getClass().getSimpleName().contains("BottomNavi");
            new Function(getContext(),this, isBottom,mTitle).excute(data,mWebView);
        } else {
            Log.e(TAG, "answerData is null ");
        }
    }


    @Override
    public void startLoadingAnimated() {

    }

    @Override
    public void stopLoadingAnimated() {
    }


    public boolean onBackPressed() {
        Log.e(TAG,"onBackPressed  mWebView = " +mWebView );
        // Returns false when the WebView cannot step back, so the caller does its own back
        // handling.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Builds the instance the first time and returns the same one after that.
     */
    private AnalyticsWebInterface getWebInterface() {
        if (sWebInterface == null) {
            sWebInterface = new AnalyticsWebInterface();
        }

        return sWebInterface;
    }


    /**
     * Reads only the plain "title" argument, defaulting to "", and writes it to a static field of
     * Function. The last fragment to call this sets the value every Function sees.
     */
    public void setTitle(){
        Bundle arg = getArguments();
        if(arg == null) return;
        String tilte = arg.getString("title","");
        Log.i(TAG,"setTitle tilte = " + tilte);
        Function.mTitle = tilte;
    }

    @Override
    public void onWebPageLevelChanged(int moveLevel) {
        Log.i(TAG,"onWebPageLevelChanged level = " + moveLevel);
        Log.i(TAG,"onWebPageLevelChanged (getActivity() instanceof TablayoutChange) = " + (getActivity() instanceof TablayoutChange));
        Log.i(TAG,"onWebPageLevelChanged (getActivity() instanceof TitleChange) = " + (getActivity() instanceof TitleChange));
        if (getActivity() instanceof TablayoutChange){
            if (moveLevel == 1){
                ((TablayoutChange) getActivity()).showTablayout();
            }else {
                ((TablayoutChange) getActivity()).hideTablayout();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the listener is set before the interface is exposed to the
        // page.
        getWebInterface().setListeners(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations from onCreate, onResume and onCreateView.
        getWebInterface().removeListener();
        TMLoginManager.unregisterLoginChangeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG,"onStart getActivity() = " + getActivity());
    }

    TMLoginManager.OnLoginListener mOnLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {

        }

        @Override
        public void onLogout() {

        }
    };

    /**
     * Sends the stored user to the page together with the current go-to-login flag. It then clears
     * the flag, so later login events report false.
     */
    @Override
    public void onLogin() {
        Log.e(TAG,"mOnLoginListener  onLogin");
        TMUser user = TMSharedPUtil.getTMUser(getActivity());
        Function.nativeLoginCallback(mWebView,user,isGotoLogin());
        if (isGotoLogin()) {
            setGotoLogin(false);
        }
    }

    @Override
    public void onLogout() {
        Log.e(TAG,"mOnLoginListener  onLogout");
        Function.nativeLogoutCallback(mWebView);
    }

    /**
     * Runs on the main thread, so the WebView is used on the main thread. Only a result whose
     * timestamp equals the recorded QR time is delivered. The time is then reset to 0, so a
     * repeated event with the same stamp is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QREvent(QREvent event){
        Log.e(TAG,"QREvent  " + (event.getTimeStamp() == getQrcodeTime()));
        if (event.getTimeStamp() == getQrcodeTime()){
            Function.nativeQRCallback(mWebView, event.getResult());
            setQrcodeTime(0);
        }

    }
}
