/*
 * Shows the activity H5 page in a pooled Tencent X5 WebView, passes the page's JavaScript messages
 * to the native Function handler, runs the page's file uploads through system pickers and shows or
 * hides the host's tab bar to match how deep the page has navigated. onCreate reads the title from
 * the arguments and attaches this fragment as the bridge listener. onCreateView then registers
 * with EventBus and builds, configures and loads the WebView. An upload request stores a pending
 * callback, starts a picker with request code 100, and onActivityResult answers that callback and
 * clears it. Login changes and QR results are pushed back into the page through Function, and
 * onDestroy returns the WebView to the pool and unregisters everything this fragment registered.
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
 * Receives bridge calls from AnalyticsWebInterface (onPostMessage, onWebPageLevelChanged) and
 * login state changes from TMLoginManager, and forwards both to the hosted page.
 */
public class MainFragmentHuoDong extends BaseFragment implements AnalyticsWebInterface.AnalyticsWebListener,TMLoginManager.OnLoginListener {
    private static String TAG = "MainFragmentHuoDong";

    /**
     * Page title sent to Function with each bridge message; onCreate fills it from the "title"
     * argument, or from the "title" key of the JSON "param" argument, which takes precedence.
     */
    protected String mTitle = "";

    /**
     * Pending upload callback from the single-Uri openFileChooser path; it is non-null only
     * between the picker launch and onActivityResult.
     */
    private ValueCallback<Uri> mUploadCallbackBelow = null;
    /**
     * Pending upload callback from onShowFileChooser, which expects an array of Uris;
     * onActivityResult only falls back to it when the single-Uri callback is null.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;
    TMLoginManager.OnLoginListener mOnLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
        }

        @Override
        public void onLogout() {
        }
    };

    /**
     * Borrowed from WebViewPool in initView and handed back in onDestroy, so it must not be used
     * after onDestroy.
     */
    private WebView mWebView;
    //当前主框架页面地址（UI线程写入，JS桥线程读取）
    private volatile String mPageUrl;

    private RelativeLayout llRootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_web_invoke_huodong, container, false);
        // EventBus throws when the same subscriber registers twice, and onCreateView can run again
        // for one instance while unregister happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView loads the page, while setTitle only writes the static Function.mTitle, which is
        // read later when bridge messages are handled.
        initView(inflate);
        setTitle();
        return inflate;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resumes the JavaScript timers that onPause paused, so the page's timers stop while the
        // fragment is not visible.
        mWebView.resumeTimers();
        // Registered on every resume but removed only in onDestroy.
        TMLoginManager.registerLoginChangeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public boolean onBackPress() {
        // Returns true when the WebView consumed Back by stepping back in its own history, false
        // so the host can handle it.
        return onBackPressed();
    }


    private void initSetting() {
    }

    @Override
    public void startLoadingAnimated() {
    }

    @Override
    public void stopLoadingAnimated() {
    }


    private void initView(View rootView) {
        Log.i(TAG, "initView getActivity() = " + getActivity());
        // Keeps the keyboard hidden when the screen opens and resizes the window when it appears,
        // so page inputs stay above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // The application context keeps the pooled WebView from being tied to this activity.
            mWebView = WebViewPool.getInstance().getWebView(getActivity().getApplicationContext());
            // Pages reach the bridge as the JavaScript object "android"; getWebInterface returns
            // one shared instance.
            mWebView.addJavascriptInterface(getWebInterface(), "android");

            Log.e(TAG,"initView  mWebView = "+ mWebView);


            initSetting();
        TMLog.i("wweb1",""+System.currentTimeMillis());

            mWebView.addJavascriptInterface(getWebInterface(), "android");

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int i) {
                    super.onProgressChanged(webView, i);
                }

                @Override
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    // Only images are offered on this path, whatever acceptType the page asked
                    // for.
                    mUploadCallbackBelow = uploadMsg;
                    takePhoto();
                }

                // 按网页要求的类型选择上传文件
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    mUploadCallbackAboveL = filePathCallback;
                    if (fileChooserParams.getAcceptTypes().length == 1) {
                        if (fileChooserParams.getAcceptTypes()[0].contains("video")) {
                            takeVideo();
                            return true;
                        } else if (fileChooserParams.getAcceptTypes()[0].contains("image")) {
                            takePhoto();
                            return true;
                        }
                        takeShowFile();
                    } else {
                        takeShowFile();
                    }
                    return true;
                }

                @Override
                public void onReceivedTitle(WebView webView, String s) {
                    super.onReceivedTitle(webView, s);
                    // Only logs the case; the page is left as loaded.
                    if (s.contains("404")) {
                        Log.e(TAG, "title  is  404 !");
                    }
                }
            });

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // A null URL is left to the WebView's default handling.
                    if (url == null) {
                        return false;
                    }

                    // Navigation bypasses the cache and defers image loading; onPageFinished
                    // restores both settings.
                    webView.getSettings().setBlockNetworkImage(true);
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    try {
                        // These schemes are handed to other apps through ACTION_VIEW instead of
                        // being loaded in the WebView.
                        if (url.startsWith("weixin://") //微信
                                || url.startsWith("alipays://") //支付宝
                                || url.startsWith("mailto:") //邮箱
                                || url.startsWith("tel:")//电话
                                || url.startsWith("wvjbscheme://")//js 调用不执行
                                ) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                        e.printStackTrace();
                        return true;//没有安装该app时，返回true，表示拦截自定义链接，但不跳转，避免弹出上面的错误页面
                    }

                    //其他url在当前webview中加载
                    webView.loadUrl(url);
                    // True because the URL was already loaded by hand on the line above.
                    return true;
                }

                @Override
                public void onReceivedError(WebView webView, int i, String s, String s1) {
                    super.onReceivedError(webView, i, s, s1);
                    Log.e(TAG, "onReceivedError errorCode = " + i);
                    Log.e(TAG, "onReceivedError description = " + s);
                    Log.e(TAG, "onReceivedError failingUrl = " + s1);
                }

                @Override
                public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                    super.onReceivedError(webView, webResourceRequest, webResourceError);
                    Log.e(TAG, "onReceivedError error = " + webResourceError.getDescription());
                }

                @Override
                public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                    // Records the frame's address before it loads, so onPostMessage checks its
                    // host against the page actually shown.
                    mPageUrl = s;

                    // An empty history means the start page, which shows the tab bar; any history
                    // at all hides it.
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
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    // Returns to normal caching and image loading after the no-cache, no-image
                    // state set in shouldOverrideUrlLoading.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //通常缓存
                    webView.getSettings().setBlockNetworkImage(false);
                    // Tab bar events are posted only when the host activity's class name contains
                    // "BottomNavigationActivity".
                    if (getActivity() != null && getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")) {
                        final TablayoutEvent tablayoutEvent = new TablayoutEvent();
                        // A page with back history hides the tab bar at once, while a root page
                        // shows it again after a 300 ms delay.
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
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    super.onReceivedSslError(webView, sslErrorHandler, sslError);
                    // Cancelling makes the WebView stop loading a page that has any certificate
                    // error.
                    sslErrorHandler.cancel();
                }
            });
            // MIXED_CONTENT_NEVER_ALLOW stops an https page from loading http resources; the
            // setting exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 不允许混合内容
                mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            llRootView = (RelativeLayout) rootView.findViewById(R.id.llRootView);

            // The pooled WebView is placed in this fragment's layout.
            llRootView.addView(mWebView);

            // initView runs on the UI thread inside onCreateView, so runOnUiThread runs this block
            // at once. JavaScript is enabled just before the first load of URL_ACTIVITY.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.getSettings().setJavaScriptEnabled(true); //支持js
                    String URL_ACTIVITY = Util.URL_ACTIVITY;
                    TMLog.i("wweb2",""+System.currentTimeMillis());
                    mWebView.loadUrl(URL_ACTIVITY);
                }
            });

    }


    /**
     * Uri passed to the page when a picker returns OK with no Intent, and the Uri that
     * updatePhotos asks the media scanner to index.
     */
    private Uri imageUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three pickers use request code 100. The single-Uri callback is checked first, and a
        // toast ("error") is shown when no callback is pending.
        if (requestCode == 100) {
            if (this.mUploadCallbackBelow != null) {
                chooseBelow(resultCode, data);
            } else if (this.mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                Toast.makeText(getContext(), "发生错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Delivers one value: the picked Uri, imageUri when OK comes with no Intent, or null on cancel
     * or when no Uri came back. Clearing the field lets onActivityResult tell which callback is
     * still pending.
     */
    private void chooseBelow(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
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
        mUploadCallbackBelow =null;
    }

    /**
     * 更新相册
     */
    private void updatePhotos() {
        // 通知相册更新
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Asks the media scanner to index the file at imageUri so galleries can see it.
        mediaScanIntent.setData(imageUri);
        getContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * Same outcomes as chooseBelow, but a result is wrapped in a one-element array, as
     * onShowFileChooser requires.
     */
    private void chooseAbove(int resultCode, Intent data) {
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

    /**
     * Despite the name, this opens a picker for existing images; CATEGORY_OPENABLE limits it to
     * content that can be opened as a stream.
     */
    private void takePhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        this.startActivityForResult(
                Intent.createChooser(intent,"图片选择"),100);
    }

    private void takeVideo() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        this.startActivityForResult(
                Intent.createChooser(intent,"视频选择"),100);
    }

    private void takeShowFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
        this.startActivityForResult(
                Intent.createChooser(intent,"文件选择"),100);
    }

    @Override
    public void onPostMessage(String answerData) {
    // Bridge messages are handled only while the frame shows a page on URL_ACTIVITY's host; a null
    // mPageUrl rejects them too.
    if (!Util.sameHost(mPageUrl, Util.URL_ACTIVITY)) {
        return;
    }
    if (!TextUtils.isEmpty(answerData)) {
        // Reports whether the host activity's class name contains "BottomNavi".
        boolean isFromActivity = getActivity().getClass().getSimpleName().contains("BottomNavi");
        new Function(getContext(), this, isFromActivity, mTitle).excute(answerData, mWebView);
    } else {
        Log.e(TAG, "answerData is null ");
    }
}

    /**
     * Steps back inside the WebView's history when possible; a null WebView or an empty history
     * leaves Back to the caller.
     */
    public boolean onBackPressed() {
        Log.e(TAG,"onBackPressed  mWebView = "+mWebView);

        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Created lazily by getWebInterface; onCreate attaches the listener before initView adds the
     * interface to the WebView.
     */
    private AnalyticsWebInterface sWebInterface;

    private AnalyticsWebInterface getWebInterface() {
        if (sWebInterface == null) {
            sWebInterface = new AnalyticsWebInterface();
        }
        return sWebInterface;
    }

    /**
     * Writes the static Function.mTitle, which every instance shares, so the last fragment created
     * sets it; a missing key gives "", and missing arguments leave it unchanged.
     */
    public void setTitle() {
        Bundle bundle = getArguments();
        if (bundle == null) return;
        String tilte = bundle.getString("title", "");
        Log.i(TAG, "setTitle tilte = " + tilte);
        Function.mTitle = tilte;
    }

    @Override
    public void onWebPageLevelChanged(int level) {
        Log.i(TAG, "onWebPageLevelChanged level = " + level);

        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TablayoutChange) = " + (getActivity() instanceof TablayoutChange));
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TitleChange) = " + (getActivity() instanceof TitleChange));

        // Level 1 means the page reports it is at its top level, which shows the tab bar; any
        // other level hides it.
        if (getActivity() instanceof TablayoutChange) {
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
        // Must run before onCreateView, because initView puts this same interface into the
        // WebView.
        getWebInterface().setListeners(this);
        if (getArguments() != null && getArguments().get("title") != null && !TextUtils.isEmpty(getArguments().get("title").toString())) {
            mTitle = getArguments().get("title").toString();
        }

        // A title in the JSON param overrides the plain argument: with title "A" and param
        // {"title":"B"}, mTitle ends as "B".
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String param = getArguments().getString("param");
            Gson gson = new Gson();
            JsonObject json = gson.fromJson(param, JsonObject.class);
            if (json != null && json.has("title")) {
                mTitle = json.get("title").getAsString();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the WebView back to the pool and undoes the bridge, login and EventBus
        // registrations made earlier.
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
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }


    @Override
    public void onLogin() {
        Log.e(TAG, "mOnLoginListener  onLogin");
        // Reads the stored user and passes it to the page along with isGotoLogin, which is then
        // reset so the flag applies to one login only.
        TMUser tmUser = TMSharedPUtil.getTMUser(getActivity());

        Function.nativeLoginCallback(mWebView, tmUser,isGotoLogin());
        if(isGotoLogin()){
            setGotoLogin(false);
        }
    }

    @Override
    public void onLogout() {
        Log.e(TAG, "mOnLoginListener  onLogout");
        Function.nativeLogoutCallback(mWebView);
    }

    /**
     * Delivered on the main thread; the result goes to the page only when its timestamp equals the
     * one this fragment recorded for its scan. Resetting to 0 then stops a repeated event from
     * being delivered: a scan stamped 1700 matches only an event stamped 1700.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QREvent(QREvent qrEvent) {
        Log.e(TAG, "QREvent  "+(qrEvent.getTimeStamp()==getQrcodeTime()));

        if(qrEvent.getTimeStamp()==getQrcodeTime()){
            Function.nativeQRCallback(mWebView,qrEvent.getResult());
            setQrcodeTime(0);
        }
    }
}
