/*
 * Hosts a Tencent X5 WebView that shows a live-stream H5 page whose URL comes from the intent.
 * onCreate checks the URL, records its host, adds the signed-in user's token and id as query
 * parameters, configures the WebView, registers a login listener and then loads the page. The page
 * talks back through the "tmObj" JavaScript bridge: livenewsCallback supplies the live info that
 * sets the title and enables sharing, and getTMUser hands out the stored user only while the
 * WebView is still on the original host. A login restarts the activity with the same URL and live
 * id, and onDestroy unregisters the listener and sends the leave-tracking event.
 */
package com.pelbelio.news.mobile.live_xm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.pojo.LiveH5Info;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.JsonUtils;
import com.pelbelio.news.mobile.live_xm.util.ShareUtil;
import com.pelbelio.news.mobile.live_xm.util.TencentWebClient;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.ixnevex.tmkit.dev.track2.TrackUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tools.TMLoginManager;

public class LiveH5Activity extends TMActivity implements View.OnClickListener {

    /**
     * Intent extra key for the page URL; the int extra "live_id" is read alongside it.
     */
    public static final String H5_URL = "h5_url";

    /**
     * Holds the URL as loaded, with token and user_id appended; the share handler strips those
     * again and overwrites this field.
     */
    private String _h5Url;

    /**
     * Host of the intent URL, taken before parameters are appended; isOriginalHostPage compares
     * against it to gate getTMUser.
     */
    private String _h5Host;

    /**
     * Stays null until the page calls livenewsCallback; sharing and the leave-tracking call in
     * onDestroy both require it.
     */
    private LiveH5Info _h5Info;

    private int liveId;

    private TextView _tvTitle;

    private ImageView _shareView;

    private WebView
            mWebView;
    private ProgressBar mProgressBar;
    /**
     * Created once per activity instance and passed to both the show and leave tracking calls, so
     * the two events can be paired.
     */
    private String mUUID;
    /**
     * On login, the activity relaunches itself with the same URL and live id and finishes, so the
     * new onCreate reads the stored user again and appends the fresh token.
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {

        @Override
        public void onLogin() {
            VideoUtils.setUser(LiveH5Activity.this);
            Intent intent = new Intent(LiveH5Activity.this, LiveH5Activity.class);
            intent.putExtra(H5_URL, _h5Url);
            intent.putExtra("live_id", liveId);
            startActivity(intent);
            finish();
        }

        @Override
        public void onLogout() {

        }
    };
    private ImageView star;
    private FrameLayout titleContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_h5_activity);
        // Sensor orientation lets the page rotate; onConfigurationChanged then hides or shows the
        // title bar.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        titleContainer = findViewById(R.id.title_container);
        CommonUtils.initTitleBar(this, titleContainer);
        mWebView = findViewById(R.id.webview);
        mProgressBar = findViewById(R.id.progress_bar);
        _tvTitle = findViewById(R.id.dc_title_tv);
        _shareView = findViewById(R.id.share);
        ImageView backView = findViewById(R.id.back);
        TextView closeView = findViewById(R.id.tv_close);
        _shareView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        star = findViewById(R.id.star);
        CommonUtils.setImageColor(backView);
        CommonUtils.setImageColor(_shareView);
        CommonUtils.setImageColor(star);
        CommonUtils.setTitleColor(_tvTitle);
        CommonUtils.setTitleColor(closeView);
        backView.setOnClickListener(this);
        _h5Url = getIntent().getStringExtra(H5_URL);
        // A missing or empty URL ends the activity; the return keeps Uri.parse and loadUrl from
        // running on null.
        if (TextUtils.isEmpty(_h5Url)) {
            ToastUtil.showToast("参数错误");
            finish();
            return;
        }
        _h5Host = Uri.parse(_h5Url).getHost();
        mUUID = TrackUtils.createUUID();
        liveId = getIntent().getIntExtra("live_id", 0);
        VideoUtils.trackShowDetails(liveId, "直播", mUUID);
        VideoUtils.closeAudio();
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        // Parameters are added only for a user with a non-empty token; a member id of 0 also skips
        // user_id inside appendParameter.
        if (tmUser != null && !TextUtils.isEmpty(tmUser.getToken())) {
            _h5Url = appendParameter(tmUser, _h5Url);
        }
        initWebView(this);
        initFullScreen();
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        AndroidBug5497Workaround.assistActivity(this);
        // Loading comes last so the first page already sees the client, the bridge and the X5
        // video parameters.
        mWebView.loadUrl(_h5Url);
    }

    private void initWebView(Context context) {
        com.tencent.smtt.sdk.WebSettings settings = mWebView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setPluginState(com.tencent.smtt.sdk.WebSettings.PluginState.ON);
        settings.setTextZoom(100);
        settings.setRenderPriority(com.tencent.smtt.sdk.WebSettings.RenderPriority.HIGH);
        settings.setAllowContentAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabasePath(context.getFilesDir().getAbsolutePath() + "/databases");
        // 1024 * 1024 * 32 = 33,554,432 bytes, a 32 MiB app cache.
        settings.setAppCacheMaxSize(1024 * 1024 * 32);
        settings.setAppCachePath(context.getFilesDir().getAbsolutePath() + "/cache");
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_DEFAULT);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);

        mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= 21) {
            // 不允许混合内容
            settings.setMixedContentMode(1);
        }
        // The suffix is added only when the devkit is initialised and reports a non-empty agent;
        // the concatenation gives default agent + " agentweb/4.0.2 " + " " + devkit agent, with
        // two spaces before the devkit part.
        if (TmDevkit.isInit() && !TextUtils.isEmpty(TmDevkit.getInstance().getUserAgent())) {
            String userAgent = settings.getUserAgentString();
            userAgent = userAgent.concat(" agentweb/4.0.2 ").concat(" ").concat(TmDevkit.getInstance().getUserAgent());
            settings.setUserAgentString(userAgent);
        }
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setWebViewClient(new TencentWebClient(this));
        mWebView.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mProgressBar.setProgress(i, true);
                } else {
                    mProgressBar.setProgress(i);
                }
                // Above 90 percent the bar is hidden; nothing in this class makes it visible again
                // on later navigations.
                if (i > 90) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
        // Exposes the @JavascriptInterface methods getTMUser, goToLogin and livenewsCallback to
        // page scripts under the name tmObj.
        mWebView.addJavascriptInterface(this, "tmObj");
    }

    private void initFullScreen() {
        // The extension is non-null only when the X5 kernel is active; otherwise the video
        // parameters are skipped.
        if (mWebView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// false表示X5全屏
            data.putBoolean("supportLiteWnd", false);// 关闭小窗
            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放
            mWebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);

        }
    }

    /**
     * Example: "page?a=1" with token "t" and id 5 becomes "page?a=1&token=t&user_id=5", and "page"
     * becomes "page?token=t&user_id=5"; user_id always uses "&" because the token has already
     * opened the query.
     */
    private String appendParameter(TMUser tmUser, String url) {
        if (url.contains("?")) {
            url += ("&token=" + tmUser.getToken());
        } else {
            url += ("?token=" + tmUser.getToken());
        }
        if (tmUser.getMember_id() != 0) {
            url += ("&user_id=" + tmUser.getMember_id());
        }
        return url;
    }

    /**
     * Reverses appendParameter by removing the last "?" or "&" occurrence of each pair; for
     * example "page?token=t&user_id=5" becomes "page?token=t" and then "page".
     */
    private String removeParameter(TMUser tmUser, String url) {
        if (url.contains("?user_id=" + tmUser.getMember_id())) {
            url = replaceLast(url, "?user_id=" + tmUser.getMember_id(), "");
        } else if (url.contains("&user_id=" + tmUser.getMember_id())) {
            url = replaceLast(url, "&user_id=" + tmUser.getMember_id(), "");
        }
        if (url.contains("?token=" + tmUser.getToken())) {
            url = replaceLast(url, "?token=" + tmUser.getToken(), "");
        } else if (url.contains("&token=" + tmUser.getToken())) {
            url = replaceLast(url, "&token=" + tmUser.getToken(), "");
        }
        return url;
    }

    /**
     * Replaces only the last occurrence; for example replaceLast("a&x&x", "&x", "") gives "a&x",
     * and with no match the source comes back unchanged.
     */
    private static String replaceLast(String source, String oldString, String newString) {
        int index = source.lastIndexOf(oldString);
        if (index > -1) {
            return source.substring(0, index)
                    + newString
                    + source.substring(index + oldString.length());
        }
        return source;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the title bar and goes full screen, and portrait restores both; any
        // other orientation value leaves the window as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleContainer.setVisibility(View.GONE);
            Window window = getWindow();
            if (null != window) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleContainer.setVisibility(View.VISIBLE);
            Window window = getWindow();
            if (null != window) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            return;
        }


    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history and leaves the activity only when there is none
        // left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // JavaScript timers are paused while the activity is in the background and resumed in
        // onResume.
        mWebView.pauseTimers();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mWebView.resumeTimers();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        // The leave event is sent only if the page ever reported its info, so it uses the news id
        // from that callback, not liveId.
        if (_h5Info != null) {
            VideoUtils.disDetails(_h5Info.newsId, "直播", mUUID);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.share) {
            // Sharing needs page info. Token and user_id are stripped from the stored URL only
            // when the member id is non-zero, so with id 0 the token stays in the shared link.
            if (_h5Info != null && !TextUtils.isEmpty(_h5Url)) {
                TMUser tmUser = TMSharedPUtil.getTMUser(LiveH5Activity.this);
                if(tmUser!=null && tmUser.getMember_id()!=0){
                    _h5Url = removeParameter(tmUser,_h5Url);
                }
                ShareUtil.shareH5Live(this, _h5Info, _h5Url);
            }
        } else if (id == R.id.tv_close) {
            finish();
        }
    }

    @JavascriptInterface
    public String getTMUser() {
        if (!isOriginalHostPage()) {
            return "";
        }
        String json = JsonUtils.toJson(TMSharedPUtil.getTMUser(this));
        if (json == null) {
            return "";
        }
        return json;
    }

    private boolean isOriginalHostPage() {
        // getUrl has to be read on the UI thread, so the value is fetched through readOnUiThread;
        // a null URL or host, or any host that differs from _h5Host, gives false.
        String url = CommonUtils.readOnUiThread(this, () -> mWebView.getUrl());
        return url != null && _h5Host != null && _h5Host.equals(Uri.parse(url).getHost());
    }

    @JavascriptInterface
    public void goToLogin() {
        String localClassName = getPackageName() + ".usercenter.login";
        Intent intent = new Intent(localClassName);
        startActivity(intent);
    }

    @JavascriptInterface
    public void livenewsCallback(String json) {

        Log.e("TAGTAG",json);

        // JSON that cannot be parsed gives null and is ignored; the view updates are posted to the
        // UI thread because bridge calls arrive on another thread.
        LiveH5Info liveH5Info = JsonUtils.fromJson(json, LiveH5Info.class);
        if (liveH5Info != null) {
            _h5Info = liveH5Info;
            runOnUiThread(() -> {
                _tvTitle.setText(liveH5Info.title);
                _shareView.setVisibility(View.VISIBLE);
            });
        }
    }

}
