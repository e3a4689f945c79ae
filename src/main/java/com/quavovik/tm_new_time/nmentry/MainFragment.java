/*
 * Hosts one WebView, taken from WebViewPool, that loads Util.URL_NMG under a themed title bar, and
 * bridges the page to native code. The page's JavaScript calls AnalyticsWebInterface, registered
 * as "android"; it reports back through this fragment's listener methods, and onPostMessage passes
 * the message payloads to a new Function. File inputs open a system picker with request code 100,
 * and onActivityResult sends the result to whichever upload callback is waiting. Login, logout and
 * QR-scan events reach the page through Function's static callbacks. onCreate wires the bridge
 * listener before onCreateView builds the view, and onDestroy releases the WebView and every
 * registration.
 */
package com.quavovik.tm_new_time.nmentry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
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
import com.pelnelix.ventures.share.event.ShellEvent;
import com.pelnelix.ventures.share.event.TablayoutEvent;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TablayoutChange;
import com.pelnelix.ventures.tools.change_activity.TitleChange;
import com.quavovik.tm_new_time.AnalyticsWebInterface;
import com.quavovik.tm_new_time.BaseFragment;
import com.quavovik.tm_new_time.Function;
import com.quavovik.tm_new_time.QREvent;
import com.quavovik.tm_new_time.R;
import com.quavovik.tm_new_time.Util;
import com.quavovik.tm_new_time.ui.TwoBallRotationProgressBar;
import com.quavovik.tm_new_time.util.StatusBarUtilA;
import com.quavovik.tm_new_time.util.WebViewPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment implements AnalyticsWebInterface.AnalyticsWebListener, TMLoginManager.OnLoginListener {

    private static String TAG = "NMMainFragment";
    private boolean mIsWebViewAvailable;
    private WebView mWebView;
    //当前主框架页面地址（UI线程写入，JS桥线程读取）
    private volatile String mPageUrl;
    /**
     * Wrap-content size; initView adds CENTER_IN_PARENT so the loading spinner sits centred over
     * the WebView when startLoadingAnimated adds it.
     */
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    private ImageView closeIv;
    private ImageView refreshTv;
    private ImageView ivBack;
    private TextView tvBack;
    private TextView tvTitle;
    /**
     * Stops the spinner from being added to llRootView twice; set by startLoadingAnimated, cleared
     * by stopLoadingAnimated or one second after a page finishes.
     */
    private boolean mIOSLoadingViewAdded;
    private RelativeLayout llRootView;
    /**
     * Created lazily by getWebInterface, so the instance that gets its listener in onCreate is the
     * same one attached to the WebView in initView.
     */
    private AnalyticsWebInterface sWebInterface;
    /**
     * Starts from the "title" argument and is replaced by a "title" key in the "param" JSON;
     * passed to each Function built in onPostMessage.
     */
    protected String mTitle = "";
    private LinearLayout baseHeaderRL;
    private TwoBallRotationProgressBar mIOSLoadingView;
    /**
     * Defaults to true; onCreate overrides it from an "openAnimated" boolean in the "param" JSON.
     */
    private boolean openAnimated = true;

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment; here it only
     * delays removing the spinner.
     */
    Handler handler = new Handler();


    /**
     * The isRegistered check matters because EventBus throws if the same subscriber registers
     * twice, and onCreateView can run again for an instance whose registration only ends in
     * onDestroy.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nm_entry, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView(view);
        setTitle();
        return view;
    }

    /**
     * JavaScript timers are resumed here and paused in onPause, so page timers stop while the
     * fragment is not in front; the login listener registered here is removed in onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        mWebView.resumeTimers();
        TMLoginManager.registerLoginChangeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.pauseTimers();

    }

    /**
     * Delegates so the host's back-key handling and both title-bar back buttons share one rule.
     */
    @Override
    public boolean onBackPress() {
        return onBackPressed();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }


    /**
     * Order matters: the title bar is bound first, then the pooled WebView is fetched and its
     * clients set, and only then is it attached and loaded. The log before the fetch shows the
     * field's value before it is assigned.
     */
    private void initView(View view) {
        initTitleBar(view);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mIOSLoadingView = new TwoBallRotationProgressBar(getActivity());

        Log.i(TAG, "initView getActivity() = " + getActivity());
        // ADJUST_RESIZE shrinks the window for the keyboard so page inputs stay visible;
        // STATE_HIDDEN keeps the keyboard closed on entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Log.e(TAG, "initView  mWebView = " + mWebView);
        initSetting();
        mWebView = WebViewPool.getInstance().getWebView(getActivity().getApplicationContext());
        // Page scripts reach the bridge under the name "android"; the listener calls it triggers
        // land in this fragment.
        mWebView.addJavascriptInterface(getWebInterface(), "android");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadCallbackBelow = uploadMsg;
                takePhoto();
            }


            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = uploadMsg;
                if (fileChooserParams.getAcceptTypes().length == 1){
                    if (fileChooserParams.getAcceptTypes()[0].contains("video")){
                        takeVideo();
                        return true;
                    }
                    if (fileChooserParams.getAcceptTypes()[0].contains("image")){
                        takePhoto();
                        return true;
                    }
                }
                takeShowFile();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title){
                super.onReceivedTitle(webView,  title);
              if(title.contains("404")){
                  Log.e(TAG,"title  is  404 !");
              }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                if(url == null){
                    return false;
                }
                view.getSettings().setBlockNetworkImage(true);
                view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                try {
                    if (url.startsWith("weixin://")
                            || url.startsWith("alipays://")
                            || url.startsWith("mailto:")
                            || url.startsWith("tel:")
                            || url.startsWith("wvjbscheme://")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    e.printStackTrace();
                    return true;//没有安装该app时，返回true，表示拦截自定义链接，但不跳转
                }
                //其余的url在当前WebView中加载
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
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
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                mPageUrl = s;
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
            public void onPageFinished(WebView view, String s) {
                super.onPageFinished(view, s);
                if (mIOSLoadingViewAdded) {
                    // 延迟一秒移除加载动画
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs one second after the finish, so the spinner stays briefly past
                            // the load.
                            llRootView.removeView(mIOSLoadingView);
                            mIOSLoadingViewAdded = false;
                        }
                    }, 1000);
                }
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                view.getSettings().setBlockNetworkImage(false);
                if (getActivity() != null && getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")) {
                    TablayoutEvent tablayoutEvent = new TablayoutEvent();
                    if (view.canGoBack()) {
                        tablayoutEvent.setHide(true);
                        EventBus.getDefault().post(tablayoutEvent);
                    }

                }

            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                sslErrorHandler.cancel();
            }


        });
        // 不允许混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        // The WebView goes into llRootView after its clients are set; the spinner is later added
        // to the same parent, on top of it.
        llRootView = (RelativeLayout) view.findViewById(R.id.llRootView);
        llRootView.addView(mWebView);

        /**
         * 装载网页
         */
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.getSettings().setJavaScriptEnabled(true);

                String url = Util.URL_NMG;
                mWebView.loadUrl(url);


            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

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

    /**
     * Colours come from TMSharedPUtil strings through Color.parseColor, which throws on a string
     * it cannot parse. The header uses the stored bitmap if present, otherwise the theme colour.
     * The close button shows only outside a BottomNavigationActivity host.
     */
    private void initTitleBar(View v) {
        StatusBarUtilA.translucentStatusBar(getActivity(), true);
        int color = Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity()));
        baseHeaderRL = (LinearLayout) v.findViewById(R.id.header_ic_nm);
        if(baseHeaderRL != null) {
            if(TMSharedPUtil.getTMTitleBarColor(getActivity()) != null){
                BitmapDrawable bd = new BitmapDrawable(getResources(),TMSharedPUtil.getTMTitleBarColor(getActivity()));
                baseHeaderRL.setBackground(bd);
            }else{
                baseHeaderRL.setBackgroundColor(color);
            }
        }
        tvTitle = (TextView) v.findViewById(R.id.title_tv);
        ivBack = (ImageView) v.findViewById(R.id.common_back_iv);
        tvBack = (TextView) v.findViewById(R.id.back_tv);
        closeIv = (ImageView) v.findViewById(R.id.right_iv);
        refreshTv = (ImageView) v.findViewById(R.id.right_tv);
        if(getActivity() != null && !getActivity().getClass().getSimpleName().contains("BottomNavigationActivity")) {
            closeIv.setVisibility(View.VISIBLE);
        }
        tvBack.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);
        if(tvTitle != null) {
            tvTitle.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));
            // Empty text when there are no arguments or "title" is empty.
            tvTitle.setText(getArguments() != null && !TextUtils.isEmpty(getArguments().getString("title")) ? getArguments().getString("title") : "");
        }
        if(ivBack != null) {
            ivBack.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));
        }
        if(tvBack != null) {
            tvBack.setTextColor(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));
        }
        if(closeIv != null) {
            closeIv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));
        }
        if(refreshTv != null) {
            refreshTv.setColorFilter(Color.parseColor(TMSharedPUtil.getTMTitleTextColor(getActivity())));
        }
        refreshTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // stopLoading before reload drops any load in progress so the reload starts clean.
                mWebView.stopLoading();
                mWebView.reload();
                mLastPageFinished = false;
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                onBackPressed();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                onBackPressed();
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // Close ends the whole host activity, unlike back, which first walks WebView
                // history.
                getActivity().finish();
            }
        });
    }


    /**
     * Shared by the image, video and any-file pickers, so onActivityResult cannot tell which one
     * answered.
     */
    private static final int RESULTCODE = 100;
    //上传文件转换Uri
    private Uri imageUri;
    //上传文件回调
    private ValueCallback<Uri> mUploadCallbackBelow = null;
    private ValueCallback<Uri[]> mUploadCallbackAboveL = null;

    /**
     * 低于5.0的回调
     *
     * @param resultCode
     * @param intent
     */
    private void chooseBelow(int resultCode, Intent intent) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (intent == null) {
                mUploadCallbackBelow.onReceiveValue(imageUri);
            } else {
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
        mUploadCallbackBelow = null;
    }

    /**
     * 更新照相机照片 防止在相册中找不到
     */
    private void updatePhotos() {
        // 该广播即使多发（即选取照片成功时也发送）对结果也无影响
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        getContext().sendBroadcast(intent);
    }

    /**
     * 5.0以上的回调
     *
     * @param resultCode
     * @param intent
     */
    private void chooseAbove(int resultCode, Intent intent) {
        if (Activity.RESULT_OK == resultCode) {
            updatePhotos();
            if (intent == null) {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
            } else {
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
        mUploadCallbackAboveL = null;
    }

    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE limits choices to streamable content; the
     * chooser's answer comes back in onActivityResult.
     */
    private void takePhoto() {
        Intent Photointent = new Intent(Intent.ACTION_GET_CONTENT);
        Photointent.addCategory(Intent.CATEGORY_OPENABLE);
        Photointent.setType("image/*");
        startActivityForResult(Intent.createChooser(Photointent, "图片选择"), RESULTCODE);
    }

    private void takeVideo() {
        Intent videointent = new Intent(Intent.ACTION_GET_CONTENT);
        videointent.addCategory(Intent.CATEGORY_OPENABLE);
        videointent.setType("video/*");
        startActivityForResult(Intent.createChooser(videointent, "视频选择"), RESULTCODE);
    }

    private void takeShowFile() {
        Intent videointent = new Intent(Intent.ACTION_GET_CONTENT);
        videointent.addCategory(Intent.CATEGORY_OPENABLE);
        videointent.setType("*/*");
        startActivityForResult(Intent.createChooser(videointent, "文件选择"), RESULTCODE);
    }


    @Override
    public void onPostMessage(String answerData) {
        if (!Util.sameHost(mPageUrl, Util.URL_NMG)) {
            return;
        }
        if (TextUtils.isEmpty(answerData)) {
            Log.e(TAG, "answerData is null ");
            return;
        }
        boolean b = false;
        if (getActivity().getClass().getSimpleName().contains("BottomNavi")) {
            b = true;
        }
        Function function = new Function(getContext(), this, b, mTitle);
        function.excute(answerData, mWebView);

     }

    /**
     * 处理Toobar的左侧按钮的点击事件 默认是退出当前界面
     */
    public boolean onBackPressed() {
        /**
         * 防止webView为空时的空指针 返回键失效
         */
        Log.e(TAG, "onBackPressed  mWebView = " + mWebView);
        if (mWebView != null && mWebView.canGoBack()) {
            //返回上一页面
            mWebView.goBack();
            return true;
        } else {
            //退出webView所在的Activity
            ShellEvent shellEvent = new ShellEvent();
            shellEvent.setType(1);
            EventBus.getDefault().post(shellEvent);

        }
        return false;
    }


    private void initSetting() {
    }

    /**
     * Lazily creates the single bridge instance held by this fragment.
     */
    private AnalyticsWebInterface getWebInterface() {
        if (sWebInterface == null) {
            sWebInterface = new AnalyticsWebInterface();
        }
        return sWebInterface;
    }

    /**
     * Function.mTitle is static, so the value is shared by every Function and the last fragment to
     * call this wins. With no arguments it is left unchanged.
     */
    public void setTitle() {
        Bundle bundle = getArguments();
        if (bundle == null)
            return;

        String title = bundle.getString("title", "");
        Log.i(TAG, "setTitle tilte = " + title);
        Function.mTitle = title;
    }

    @Override
    public void onWebPageLevelChanged(int level) {
        Log.i(TAG, "onWebPageLevelChanged level = " + level);
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TablayoutChange) = " + (getActivity() instanceof TablayoutChange));
        Log.i(TAG, "onWebPageLevelChanged (getActivity() instanceof TitleChange) = " + (getActivity() instanceof TitleChange));
        if (getActivity() instanceof TablayoutChange) {
            if (level != 1) {
                ((TablayoutChange) getActivity()).hideTablayout();
            } else {
                ((TablayoutChange) getActivity()).showTablayout();
            }
        }
    }

    @Override
    public void startLoadingAnimated() {
        if(!mIOSLoadingViewAdded){
            llRootView.addView(mIOSLoadingView,layoutParams);
            mIOSLoadingViewAdded = true;
        }
    }

    @Override
    public void stopLoadingAnimated() {
        llRootView.removeView(mIOSLoadingView);
        mIOSLoadingViewAdded = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化webView交互作用
        getWebInterface().setListeners(this);

        /**
         * 获取跳转界面的title参数
         */
        if (getArguments() != null
                && getArguments().get("title") != null
                && !TextUtils.isEmpty(getArguments().get("title").toString())){
            mTitle  = getArguments().get("title").toString();
        }

        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String json = getArguments().getString("param");
            Gson gson = new Gson();
            JsonObject data = gson.fromJson(json, JsonObject.class);
            if (data != null && data.has("title")) {
                mTitle = data.get("title").getAsString();
            }
        }

        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("param"))) {
            String json = getArguments().getString("param");
            Gson gson = new Gson();
            JsonObject data = gson.fromJson(json, JsonObject.class);
            if (data != null && data.has("openAnimated")) {
                openAnimated = data.get("openAnimated").getAsBoolean();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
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
        Log.e(TAG,"mOnLoginListener  onLogin");
        TMUser mTMUser = TMSharedPUtil.getTMUser(getActivity());
        Function.nativeLoginCallback(mWebView, mTMUser, isGotoLogin());
        if(isGotoLogin()){
            setGotoLogin(false);
        }
    }
    @Override
    public void onLogout() {
        Log.e(TAG,"mOnLoginListener  onLogout");
        Function.nativeLogoutCallback(mWebView);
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
     * 扫码获取数据
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QREvent(QREvent event) {
        Log.e(TAG, "QREvent  " + (event.getTimeStamp()  == getQrcodeTime()));
        if (event.getTimeStamp() != getQrcodeTime()) {
            return;
        }
        Function.nativeQRCallback(mWebView, event.getResult());
        setQrcodeTime(0L);
    }

    private boolean mLastPageFinished = false;
}
