/*
 * Hosts a pooled WebView that loads the app's main web page, passes messages from page scripts to
 * native handling, serves the page's file-upload inputs and keeps the host activity's tab bar in
 * step with web navigation. onCreate wires this fragment into the JavaScript bridge and reads its
 * title from the arguments; onCreateView registers for EventBus, builds the view and starts
 * loading; onResume and onPause resume and pause the WebView's timers; onDestroy hands the WebView
 * to the pool and drops every listener. mPageUrl is written by onPageStarted and checked by
 * onPostMessage before any message is handled. File pickers store a callback, start an activity
 * and complete that callback in onActivityResult.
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
import android.webkit.WebSettings;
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
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.ui.TwoBallRotationProgressBar;
import com.quavovik.tm_new_time.util.WebViewPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment implements AnalyticsWebInterface.AnalyticsWebListener, TMLoginManager.OnLoginListener {
    /**
     * Log tag shared by every log call in the class.
     */
    private static String TAG=MainFragment.class.getSimpleName();
    private WebView mWebView;
    //当前主框架页面地址（UI线程写入，JS桥线程读取）
    private volatile String mPageUrl;
    /**
     * Stays empty unless onCreate finds a title; a "title" key inside the "param" JSON overrides
     * the plain "title" argument, and the result is handed to each Function.
     */
    protected String mTitle="";
    /**
     * Defaults to true; onCreate replaces it when the "param" JSON has an "openAnimated" key.
     */
    private boolean openAnimated=true;
    /**
     * llRootView holds both the WebView and the loading spinner; the spinner is added and removed
     * only together with mIOSLoadingViewAdded.
     */
    private RelativeLayout llRootView; private TwoBallRotationProgressBar mIOSLoadingView;
    /**
     * One params object reused for every addView of the spinner; initView adds the centring rule.
     */
    RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Created with the fragment on the main thread, so the delayed spinner removal in
     * onPageFinished runs there.
     */
    Handler handler=new Handler();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_invoke_huodong, container, false);
        // Guard because greenrobot EventBus throws when an already registered subscriber registers
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        // setTitle copies the "title" argument into the static Function.mTitle.
        setTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with pauseTimers in onPause, so page timers run only while the fragment is
        // resumed.
        mWebView.resumeTimers();
        // Registered on every resume but removed only in onDestroy, so login changes still reach
        // the page while paused.
        TMLoginManager.registerLoginChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseTimers();
    }

    @Override
    public boolean onBackPress() {
    // True when the press was used to go back in web history; false leaves it to the activity.
    return onBackPressed();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }
    /**
     * 初始化View
     */
    private void initView(View view) {
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        mIOSLoadingView = new TwoBallRotationProgressBar(getActivity());
        //添加JS交互 WebView
        Log.i(TAG,"initView getActivity() = "+getActivity());
        // Keeps the keyboard hidden at first and resizes the window when it opens so inputs stay
        // visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Logs the field before it is assigned, so it prints null on first creation.
        Log.e(TAG,"initView  mWebView = "+mWebView);
        // Takes a WebView from the pool built on the application context, so it is not tied to
        // this activity; onDestroy hands it back through removeWebView.
        mWebView=WebViewPool.getInstance().getWebView(getActivity().getApplicationContext());
        // Page scripts reach the bridge as "android"; messages come back through onPostMessage
        // because onCreate set this fragment as the bridge's listener.
        mWebView.addJavascriptInterface(getWebInterface(), "android");
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String captureType) {
                // Older file-input path: keeps the single-Uri callback and always opens the image
                // picker, whatever the accept type.
                mUploadCallbackBelow = uploadMsg;
                takePhoto();
            }
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // onActivityResult checks mUploadCallbackBelow first, so this callback is used
                // only when the older one is null.
                mUploadCallbackAboveL = filePathCallback;
                // With exactly one accept type, a value containing "video" opens the video picker
                // and one containing "image" opens the image picker, so "image/png" gives
                // takePhoto; anything else, or several types, opens the combined picker. Returning
                // true means the app will call the callback.
                if(fileChooserParams.getAcceptTypes().length==1){
                    if(fileChooserParams.getAcceptTypes()[0].contains("video")){
                        takeVideo();
                        return true;
                    }
                    if(fileChooserParams.getAcceptTypes()[0].contains("image")){
                        takePhoto();
                        return true;
                    }
                    takeShowFile();
                }else{
                    takeShowFile();
                }
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title containing "404" is only logged; the page is left as it is.
                if (title.contains("404")) {

                    Log.e(TAG,"title  is  404 !");
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null URL lets the WebView handle it.
                if(url == null) return false;
                // Images and the cache are turned off while the next page loads; onPageFinished
                // turns them back on.
                view.getSettings().setBlockNetworkImage(true);
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                try {
                    // These schemes go to other apps through ACTION_VIEW; if no app can take one,
                    // startActivity throws ActivityNotFoundException, which is caught and still
                    // returns true so the WebView never tries to load the scheme.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")|| url.startsWith("mailto:") || url.startsWith("tel:")||url.startsWith("wvjbscheme://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;//没有安装该app时，返回true
                }
                // Other URLs load in this same WebView, so each adds a history entry that drives
                // back navigation and the tab bar.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                Log.e(TAG,"onReceivedError errorCode = "+i);
                Log.e(TAG,"onReceivedError description = "+s);
                Log.e(TAG,"onReceivedError failingUrl = "+s1);
            }
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                Log.e(TAG,"onReceivedError error = "+webResourceError.getDescription());
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                mPageUrl=s;
               // History is read before this page is added, so the first page sees size 0 and
               // shows the tab bar, while later pages hide it.
               WebBackForwardList history = mWebView.copyBackForwardList();
                Log.i(TAG," history = "+history);
                if(null!=history){
                    Log.i(TAG," history.getSize() = "+history.getSize());
                    if(getActivity() instanceof TablayoutChange){
                        if(history.getSize()==0){
                            ((TablayoutChange) getActivity()).showTablayout();
                        }else{
                            ((TablayoutChange) getActivity()).hideTablayout();
                        }
                    }
                }
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner is removed one second after the page finishes, and only if it is
                // still attached.
                if(mIOSLoadingViewAdded){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llRootView.removeView(mIOSLoadingView);
                            mIOSLoadingViewAdded=false;
                        }
                    },1000);
                }
                // Restores caching and image loading that shouldOverrideUrlLoading turned off.
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                view.getSettings().setBlockNetworkImage(false);
                // The fragment may be detached by the time a page finishes.
                if(getActivity()==null){return;}
                if(getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")){
                    final TablayoutEvent tablayoutEvent =new TablayoutEvent();
                    // With history the tab bar is hidden at once; at the root page a show event is
                    // posted after 300 ms.
                    if(view.canGoBack()){
                        tablayoutEvent.setHide(true);
                        EventBus.getDefault().post(tablayoutEvent);
                    }else{
                        final Handler handler=new Handler();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tablayoutEvent.setHide(false);
                                        EventBus.getDefault().post(tablayoutEvent);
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
                sslErrorHandler.cancel();//证书无效时不继续加载
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An HTTPS page may not load HTTP resources; the setting exists only from API 21,
            // hence the version check.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        llRootView = (RelativeLayout) view.findViewById(R.id.llRootView);
        // The WebView is added before the spinner so the spinner draws on top; the flag lets
        // onPageFinished remove it.
        llRootView.addView(mWebView);
        llRootView.addView(mIOSLoadingView,layoutParams);
        mIOSLoadingViewAdded=true;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // JavaScript is enabled before the first load so the page's scripts and the bridge
                // work from the start.
                mWebView.getSettings().setJavaScriptEnabled(true);
                String url = Util.URL_NEWTIME;
                Log.i(TAG,"url = " + url);
                // Appends "2" inside an activity whose class name contains "BottomNavi", else "1",
                // e.g. URL_NEWTIME + "2".
                url =  getActivity().getClass().getSimpleName().contains("BottomNavi")?url+"2":url+"1";
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * Reads the system "status_bar_height" dimension; if it resolves to 0, uses ceil(density ×
     * 20), e.g. density 2.75 gives 55 px.
     */
    protected int getStatusBarHeight() {
        int statusBarHeight = 33;//取不到系统资源时使用
        try {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if ( statusBarHeight == 0) {
            statusBarHeight = (int) Math.ceil( getResources().getDisplayMetrics().density * 20);

        }
        return statusBarHeight;
    }
    /**
     * One request code is shared by the image, video and combined pickers.
     */
    private static final int REQUEST_CAMERA_CODE = 100;
    /**
     * Only one of these is expected to be set; each is cleared after its result is delivered.
     */
    private ValueCallback<Uri> mUploadCallbackBelow = null;
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;
    private Uri imageUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The older callback is checked first; if neither is set, only a "发生错误" toast is shown.
        if (requestCode == REQUEST_CAMERA_CODE) {
            if (null != mUploadCallbackBelow) {
                chooseBelow(resultCode, data);
            } else if (null != mUploadCallbackAboveL) {
                chooseAbove(resultCode, data);
            } else {
                Toast.makeText(getContext(), "发生错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On RESULT_OK it delivers the returned Uri, imageUri when no intent came back, or null when
     * the intent has no data; a cancel delivers null so the page is not left waiting. The callback
     * is then cleared so a later result cannot reuse it.
     */
    private void chooseBelow(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (null == data) {
                mUploadCallbackBelow.onReceiveValue(imageUri);
            } else {
                Uri result = data.getData();
                if (null != result) {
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
        // 该广播即使多发（即选取照片成功时也发送）也没有关系，只是唤醒系统刷新媒体文件
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        // Asks the media scanner to scan imageUri so the media store picks it up.
        getContext().sendBroadcast(intent);
    }

    /**
     * Same flow as chooseBelow, with the Uri wrapped in a one-element array.
     */
    private void chooseAbove(int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (null == data) {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            } else {
                Uri result = data.getData();
                if (null != result) {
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
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits choices to content that can be opened
        // as a stream; the result comes back through onActivityResult.
        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openAlbumIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(openAlbumIntent,"图片选择"), REQUEST_CAMERA_CODE);
    }

    private void takeVideo() {
        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openAlbumIntent.setType("video/*");
        startActivityForResult(Intent.createChooser(openAlbumIntent,"视频选择"), REQUEST_CAMERA_CODE);
    }
    private void takeShowFile() {
        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE);
        openAlbumIntent.setType("*/*");
        openAlbumIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
        startActivityForResult(Intent.createChooser(openAlbumIntent,"文件选择"), REQUEST_CAMERA_CODE);
    }

    /**
     * @param message 接收到的消息
     */
    @Override
    public void onPostMessage(final String message) {
        if (!Util.sameHost(mPageUrl, Util.URL_NEWTIME)) {
            return;
        }
        if (!TextUtils.isEmpty(message)) {
            // True inside an activity whose class name contains "BottomNavi"; a new Function runs
            // each message against mWebView with this fragment as its listener.
            boolean isHideTablayout=getActivity().getClass().getSimpleName().contains("BottomNavi");
            new Function(getContext(),this,isHideTablayout,mTitle).excute(message,mWebView);
        } else {
            Log.e(TAG, "answerData is null ");
        }
    }

    /**
     * 是否能返回
     * @return
     */
    public boolean onBackPressed(){
        Log.e(TAG,"onBackPressed  mWebView = "+mWebView);
        // Goes back in web history when possible; false lets the activity handle the press.
        if(mWebView!=null&&mWebView.canGoBack()){
            mWebView.goBack();
            return true;
        }
            return false;
    }

    private AnalyticsWebInterface sWebInterface;
    /**
     * Built lazily, one per fragment; onCreate calls this before initView, so the listener is set
     * before the bridge is added to the WebView.
     */
    private AnalyticsWebInterface getWebInterface() {
        if (null==sWebInterface) {
            sWebInterface = new AnalyticsWebInterface();
        }
        return sWebInterface;
    }

    public void setTitle() {
        Bundle arg = getArguments();
        // With no arguments Function.mTitle keeps its previous value; it is static, so the last
        // fragment to set it wins.
        if (arg == null) {
            return;
        }

        // Defaults to an empty string when the key is missing.
        String title = arg.getString("title", "");
        Log.i(TAG,"setTitle tilte = " + title);
        Function.mTitle = title;
    }

    @Override
    public void onWebPageLevelChanged(int level) {
        Log.i(TAG,"onWebPageLevelChanged level = " + level);
        Log.i(TAG,"onWebPageLevelChanged (getActivity() instanceof TablayoutChange) = " + (getActivity() instanceof TablayoutChange));
        Log.i(TAG,"onWebPageLevelChanged (getActivity() instanceof TitleChange) = " + (getActivity() instanceof TitleChange));
        // Level 1 shows the tab bar and any other level hides it, only when the activity
        // implements TablayoutChange.
        if (getActivity() instanceof TablayoutChange) {
            if (level == 1) {
                ((TablayoutChange) getActivity()).showTablayout();
            } else {
                ((TablayoutChange) getActivity()).hideTablayout();
            }
        }


    }

    /**
     * Tracks whether the spinner is a child of llRootView, since adding a view that already has a
     * parent throws IllegalStateException.
     */
    private   boolean mIOSLoadingViewAdded;
    @Override
    public void startLoadingAnimated() {
    if(!mIOSLoadingViewAdded){
        llRootView.addView(mIOSLoadingView,layoutParams);
        mIOSLoadingViewAdded=true;
    }
    }

    @Override
    public void stopLoadingAnimated() {
    // Runs even when the spinner is not attached, and clears the flag either way.
    llRootView.removeView(mIOSLoadingView);
    mIOSLoadingViewAdded=false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the bridge's listener before the view exists, so messages from the first page
        // already reach this fragment.
        getWebInterface().setListeners(this);
        if (getArguments() != null && getArguments().get("title") != null && !TextUtils.isEmpty(getArguments().get("title").toString())) {
            mTitle = getArguments().get("title").toString();
        }

        // For param {"title":"News","openAnimated":false}, mTitle becomes "News" and openAnimated
        // false; malformed JSON makes Gson throw JsonSyntaxException out of onCreate.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String param = getArguments().getString("param");
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(param, JsonObject.class);

            if (jsonObject != null) {
                if (jsonObject.has("title")) {
                    mTitle = jsonObject.get("title").getAsString();
                }
            }
        }
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String param = getArguments().getString("param");
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(param, JsonObject.class);

            if (jsonObject != null) {
                if (jsonObject.has("openAnimated")) {
                    openAnimated = jsonObject.get("openAnimated").getAsBoolean();
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pooled WebView goes back first, then the bridge listener, the login listener and
        // EventBus are dropped, matching onCreate, onResume and onCreateView.
        WebViewPool.getInstance().removeWebView(mWebView);
        getWebInterface().removeListener();
        TMLoginManager.unregisterLoginChangeListener(this);

        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG,"onStart getActivity() = "+getActivity());
    }
TMLoginManager.OnLoginListener mOnLoginListener=new TMLoginManager.OnLoginListener() {
    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {

    }
};
    @Override
    public void onLogin(){
        Log.e(TAG,"mOnLoginListener  onLogin");
        // Reads the stored user and passes it to the page with the isGotoLogin flag, then clears
        // the flag so it applies to this login only.
        TMUser user = TMSharedPUtil.getTMUser(getActivity());
        Function.nativeLoginCallback(mWebView,user,isGotoLogin());
        if(isGotoLogin()){
            setGotoLogin(false);
        }
    }
    @Override
    public void onLogout() {
        Log.e(TAG,"mOnLoginListener  onLogout");
        // Tells the page about the logout through the same WebView.
        Function.nativeLogoutCallback(mWebView);
    }


    /**
     * Delivered on the main thread; only an event whose timestamp matches getQrcodeTime reaches
     * the page, and resetting that time to 0 stops a repeated event from being sent again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QREvent(QREvent event){
        Log.e(TAG,"QREvent  "+(event.getTimeStamp()==getQrcodeTime()));
        if(event.getTimeStamp()==getQrcodeTime()){
            Function.nativeQRCallback(mWebView,event.getResult());
            setQrcodeTime(0);
        }
    }
}
