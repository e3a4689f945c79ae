/*
 * Hosts a web page in the SDK WebView and bridges it to native features of the app. onCreate gives
 * the shared JavaScript bridge this fragment as its listener and reads the title from the
 * arguments. onCreateView registers with EventBus, configures the WebView and loads Util.URL_HRZW.
 * Page navigation drives tab bar visibility, either directly through TablayoutChange or by posting
 * a TablayoutEvent. File-chooser requests from the page open system pickers under request code
 * 100, and the result goes back to whichever upload callback is pending. Bridge messages, login
 * changes and QR results are relayed between the page and Function.
 */
package com.quavovik.tm_new_time;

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
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.util.WebViewPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the bridge listener, receiving page messages, level changes and loading hooks, and as
 * the login listener whose onLogin and onLogout push the session state into the page.
 */
public class MainFragmentHRZW extends BaseFragment implements AnalyticsWebInterface.AnalyticsWebListener, TMLoginManager.OnLoginListener {

    private static String TAG = MainFragmentHRZW.class.getSimpleName();
    /**
     * Passed to each Function built in onPostMessage. onCreate sets it from the "title" argument,
     * and the "title" field of the JSON "param" argument overrides that.
     */
    protected String mTitle = "";
    private WebView mWebView;
    /**
     * Created lazily by getWebInterface, so onCreate (setListeners) and initView
     * (addJavascriptInterface) work on the same instance.
     */
    private AnalyticsWebInterface sWebInterface;
    /**
     * Pending single-Uri callback from openFileChooser. onActivityResult tests it before the array
     * callback, and it is set to null once a value is delivered.
     */
    private ValueCallback<Uri> mUploadCallbackBelow = null;
    private RelativeLayout llRootView;
    /**
     * Pending array callback from onShowFileChooser, answered by chooseAbove and then cleared.
     */
    private ValueCallback<android.net.Uri[]> mUploadCallbackAboveL = null;
    /**
     * Delivered to the page when a picker returns RESULT_OK with a null Intent, and sent with the
     * media-scan broadcast in updatePhotos.
     */
    private Uri imageUri;
    //当前主框架页面地址（UI线程写入，JS桥线程读取）
    private volatile String mPageUrl;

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
        View view = inflater.inflate(R.layout.fragment_hrzw, container, false);
        // EventBus throws if the same subscriber registers twice, so the check keeps a re-created
        // view from crashing. Registration is needed for the QREvent subscriber and is undone in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        // Copies the "title" argument into the static Function.mTitle, separate from the instance
        // field mTitle.
        setTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with pauseTimers in onPause, so page timers run only while the fragment is
        // resumed.
        mWebView.resumeTimers();
        // Registers again on every resume and unregisters only in onDestroy.
        TMLoginManager.registerLoginChangeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public boolean onBackPress(){
        // A true result means the WebView used the back press to step back in its own history.
        return onBackPressed();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();

    }

    private void initView(View view) {
        Log.i(TAG, "initView getActivity() = " + getActivity());
        // Keeps the keyboard hidden at first and resizes the window when it opens, so focused page
        // inputs are not covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mWebView = (WebView) view.findViewById(R.id.view_web_hrzw);
        Log.e(TAG, "initView  mWebView = " + mWebView);
        // Settings are applied before the bridge and clients are attached and before any URL is
        // loaded.
        initSetting();

        TMLog.i("wweb1", System.currentTimeMillis() + "");


        // Exposes the bridge to page scripts as window.android. Because it is the instance whose
        // listener onCreate set, calls from the page reach onPostMessage and
        // onWebPageLevelChanged.
        mWebView.addJavascriptInterface(getWebInterface(), "android");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            /***android 拍照***/
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsgs, String acceptType, String capture) {

                // Legacy single-file path: it opens the image picker whatever acceptType says, and
                // onActivityResult answers it through chooseBelow.
                mUploadCallbackBelow = uploadMsgs;
                takePhoto();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsgs, FileChooserParams fileChooserParams) {

                // Returning true below commits this callback to a later answer from chooseAbove
                // when request code 100 comes back.
                mUploadCallbackAboveL = uploadMsgs;
                // Exactly one accept type is matched by substring: "video/mp4" opens the video
                // picker, "image/png" the image picker, and ".pdf" any file. No types or several
                // types fall through to takeShowFile.
                if (fileChooserParams.getAcceptTypes().length == 1) {
                    if (fileChooserParams.getAcceptTypes()[0].contains("video")) {
                        takeVideo();
                    } else if (fileChooserParams.getAcceptTypes()[0].contains("image")) {
                        takePhoto();
                    } else {
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("*/*");
                        startActivityForResult(Intent.createChooser(i, "文件选择"), 100);
                    }

                } else {
                    takeShowFile();
                }

                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // A title containing "404" is only logged. The page stays as it is.
                if (title.contains("404")) {
                    Log.e(TAG, "title  is  404 !");
                }
            }

        });


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each intercepted navigation blocks network images until onPageFinished lifts the
                // block. The cache mode is not set back here, so LOAD_NO_CACHE stays in effect
                // after the first intercepted link.
                if (url == null) return false;
                view.getSettings().setBlockNetworkImage(true);
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                try {
                    // URLs with these schemes go to external apps. startActivity throws when no
                    // app handles the scheme, and the catch returns true so the WebView does not
                    // try to load the link itself.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:")//调用电话程序
                            || url.startsWith("wvjbscheme://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    e.printStackTrace();
                    return true;//没有安装该app时，返回true，表示拦截自定义链接，但不跳转，避免弹出上面的错误页面
                }
                Log.e(TAG, "shouldOverrideUrlLoading = " + url);
                // Any other URL loads in this same WebView. Returning true tells the WebView the
                // load was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Both error callbacks only log. No error page or retry is shown.
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(TAG, "onReceivedError errorCode = " + errorCode);
                Log.e(TAG, "onReceivedError description = " + description);
                Log.e(TAG, "onReceivedError failingUrl = " + failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.e(TAG, "onReceivedError error = " + error.getDescription());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favIcon) {
                // Records the page URL at the start of every load. onPostMessage checks its host,
                // which is why the field is volatile.
                mPageUrl = url;
                WebBackForwardList history = mWebView.copyBackForwardList();
                Log.i(TAG, " history = " + history);
                // An empty history shows the tab bar and any other size hides it. Nothing happens
                // when the activity is not a TablayoutChange.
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
                super.onPageStarted(view, url, favIcon);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                // Lifts the image block set in shouldOverrideUrlLoading, so images load after the
                // page itself.
                view.getSettings().setBlockNetworkImage(false);
                if (getActivity() != null) {
                    // Activities whose class name contains this text are told through a
                    // TablayoutEvent instead. It is hide when the view can go back, otherwise show
                    // after a 300 ms delay through a Handler bound to the looper of the thread
                    // running this callback.
                    if (getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")) {
                        final TablayoutEvent tablayoutEvent = new TablayoutEvent();
                        if (view.canGoBack()) {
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
                }


                // The snippet appends a script element to the page body. It is injected only for
                // URLs with the fixed prefix below, 500 ms after the page finishes.
                final String js = "var newscript = document.createElement(\"script\");";
                final String js1 = js + "newscript.src=\"https://review.vendor.example/public/demotj.js\";";
                final String js2 = js1 + "newscript.οnlοad=function(){xxx();};";
                final String js3 = js2 + "document.body.appendChild(newscript);";
                if (url.startsWith("http://portal.customer.example")) {


                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:" + js3);
                            Log.i(TAG, "onPageFinished: " + js3);
                        }
                    }, 500);
                }


            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Any SSL error cancels the load rather than proceeding.
                handler.cancel();
            }
        });
        // Blocks mixed content from API 21 on, matching the same setting in initSetting.
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Posts the first load of Util.URL_HRZW onto the UI thread, after the clients above are
        // installed.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = Util.URL_HRZW;
                TMLog.i("wweb2", System.currentTimeMillis() + "");
                mWebView.loadUrl(url);
            }
        });


    }


    private void initSetting() {
        WebSettings settings = mWebView.getSettings();

        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);

        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setTextZoom(100);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setAllowContentAccess(true);

        settings.setDomStorageEnabled(true);// 设置适应Html5的一些方法

        /**设置数据库路径*/
        String dir = getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/databases";
        settings.setDatabasePath(dir);

        /** Enable/disable  cache */
        final long maxHTMLCacheSize = 32 * 1024 * 1024;
        String cache = getActivity().getApplicationContext().getFilesDir().getAbsolutePath() + "/cache";
        settings.setAppCacheMaxSize(maxHTMLCacheSize);
        settings.setAppCachePath(cache);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);// 启用内置缩放装置
        settings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //  支持内容重新布局
        // Alpha 1 out of 255 makes the background black but almost fully transparent.
        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        // Pages loaded from file URLs may read neither other file URLs nor any other origin.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mWebView.requestFocus(View.FOCUS_DOWN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three pickers use request code 100. If both callbacks were pending, only the
        // single-Uri one would be answered. With neither pending, a toast is shown instead.
        if (requestCode == 100) {
            if (mUploadCallbackBelow != null) {
                chooseBelow(resultCode, data);
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                Toast.makeText(getContext(), "发生错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void chooseBelow(int resultCode, Intent data) {
        // RESULT_OK with a null Intent sends imageUri, and an Intent carrying a Uri sends that
        // Uri. An empty Intent or a cancel sends null, so the page is always answered and can open
        // the chooser again.
        if (Activity.RESULT_OK == resultCode) {
            // Broadcasts a media scan of imageUri even when the chosen Uri comes from the returned
            // Intent.
            updatePhotos();
            if (data == null) {
                mUploadCallbackBelow.onReceiveValue(imageUri);
            } else {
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

    private void updatePhotos() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        getContext().sendBroadcast(intent);
    }

    private void chooseAbove(int resultCode, Intent data) {

        // Same cases as chooseBelow, but a Uri is wrapped in a one-element array, for example
        // {content Uri}, while cancel or no data sends null.
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (data == null) {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            } else {
                Uri result = data.getData();
                if (result != null) {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                } else {
                    mUploadCallbackAboveL.onReceiveValue(null);
                }
            }
        } else {
            mUploadCallbackAboveL.onReceiveValue(null);
        }
        mUploadCallbackAboveL = null;
    }

    private void takePhoto() {
        //  调用图库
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
        // Drops messages unless Util.sameHost matches the current page URL to URL_HRZW or to the
        // fixed portal URL. A null mPageUrl before the first page start goes to that same check.
        if (!(Util.sameHost(mPageUrl, Util.URL_HRZW) || Util.sameHost(mPageUrl, "http://portal.customer.example"))) {
            return;
        }
        if (!TextUtils.isEmpty(answerData)) {
            // A new Function is built for each message, told whether the host activity's class
            // name contains "BottomNavi".
            boolean isBottomNavi = getActivity().getClass().getSimpleName().contains("BottomNavi");
            new Function(getContext(), this, isBottomNavi, mTitle).excute(answerData, mWebView);
        } else {
            Log.e(TAG, "answerData is null ");
        }
    }

    public boolean onBackPressed() {
        Log.e(TAG, "onBackPressed  mWebView = " + mWebView);
        // Steps back in web history when possible. Otherwise it returns false so the caller
        // handles the back press.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    private AnalyticsWebInterface getWebInterface() {
        if (sWebInterface == null) {
            sWebInterface = new AnalyticsWebInterface();
        }
        return sWebInterface;
    }

    /**
     * Writes the static Function.mTitle, so the value is shared beyond this fragment. Without
     * arguments nothing changes, and a missing "title" writes "".
     */
    public void setTitle(){
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        String title = arguments.getString("title", "");
        Log.i(TAG, "setTitle tilte = "+title);
        Function.mTitle = title;
    }

    @Override
    public void onWebPageLevelChanged(int level) {
        Log.i(TAG, "onWebPageLevelChanged level = "+level);
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TablayoutChange) = "+(getActivity() instanceof TablayoutChange));
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TitleChange) = "+(getActivity() instanceof TitleChange));
        if (getActivity() instanceof TablayoutChange) {
            // Level 1 shows the tab bar and any other level, such as 0 or 2, hides it.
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
        // The listener is set before onCreateView adds the bridge to the WebView, so the first
        // page message already reaches this fragment.
        getWebInterface().setListeners(this);

        if (getArguments() != null && getArguments().get("title") != null && !TextUtils.isEmpty(getArguments().get("title").toString())) {
            mTitle = getArguments().get("title").toString();
        }

        // With title="A" and param {"title":"B"}, mTitle ends as "B". Malformed param JSON makes
        // Gson throw here, and nothing catches it.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String param = getArguments().getString("param");
            JsonObject jsonObject = new Gson().fromJson(param, JsonObject.class);
            if (jsonObject != null && jsonObject.has("title")){
                mTitle = jsonObject.get("title").getAsString();
            }
        }

    }

    @Override
    public void startLoadingAnimated() {

    }

    @Override
    public void stopLoadingAnimated() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down in turn: the WebView leaves the pool, the bridge loses its listener, and both
        // the login listener and EventBus are unregistered.
        WebViewPool.getInstance().removeWebView(mWebView);
        getWebInterface().removeListener();
        TMLoginManager.unregisterLoginChangeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart getActivity() = " + getActivity());
    }

    @Override
    public void onLogin() {
        Log.e(TAG, "mOnLoginListener  onLogin");
        // Reads the stored user and hands it to the page together with the isGotoLogin flag. The
        // flag is then cleared, so a later login is reported without it.
        TMUser tmUser = TMSharedPUtil.getTMUser(getActivity());
        Function.nativeLoginCallback(mWebView,tmUser,isGotoLogin());
        if (isGotoLogin()){
            setGotoLogin(false);
        }
    }

    @Override
    public void onLogout() {
        Log.e(TAG, "mOnLoginListener  onLogout");
        // Tells the page through Function that the user logged out.
        Function.nativeLogoutCallback(mWebView);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QREvent(QREvent qrEvent) {
        Log.e(TAG,"QREvent  "+(qrEvent.getTimeStamp()==getQrcodeTime()));
        // Only a result whose timestamp equals the stored QR time is forwarded. For example, a
        // stored 42 accepts an event stamped 42, then resets to 0 so repeats of it are ignored.
        if (qrEvent.getTimeStamp()==getQrcodeTime()){
            Function.nativeQRCallback(mWebView,qrEvent.getResult());
            setQrcodeTime(0);
        }
    }
}
