/*
 * Shows a web page in an AgentWeb view and connects it to the app. onViewCreated reads the
 * arguments, adds the logged-in member's token and id to the app's own URL, loads it and exposes
 * AndroidInterface to scripts as "tmObj". Article pages report their settings through
 * informationCallback. The settings are kept in infoHashMap, keyed by the WebView's current URL,
 * so going back, starring and canReprint all find them through currentUrl(). A login reloads the
 * page through onReStart with fresh parameters, and needClearHistory, read in the WebViewClient,
 * drops the history behind it.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.JsonUtils;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.Star;
import com.pelnelix.ventures.tools.TMLoginManager;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A web page of the module (args load_url, EXTERNAL, is_recommend). A page of the app's own gets
 * the member's token and id; an article page tells through the JS object "tmObj" whether it may be
 * shared, starred and reprinted, which the host (H5Callback) shows.
 */
public class H5Fragment extends BaseH5Fragment {

    public static final String EXTERNAL = "EXTERNAL";

    /**
     * Set in onAttach only when the activity implements H5Callback and null otherwise, so every
     * call through it is guarded.
     */
    private H5Callback h5Callback;
    /**
     * Created in onViewCreated. The lifecycle, back and URL methods use it without a null check,
     * so they expect the view to exist.
     */
    private AgentWeb mAgentWeb;
    /**
     * Holds the star requests and is cleared in onDetach together with the login listener.
     */
    private final Disposables disposables = new Disposables();
    private boolean isExternal;
    /**
     * Article settings per page URL, as the WebView reports it, so with the token and id when they
     * were appended. Entries are dropped on back and on reload.
     */
    private final HashMap<String, JSInfo> infoHashMap = new HashMap<>();
    /**
     * Raised by onReStart and lowered by the first history update after it, which also clears the
     * WebView history.
     */
    private boolean needClearHistory;
    /**
     * Host of the load_url argument. getTMUser hands the member to scripts only while pageHost
     * equals it.
     */
    private String appHost;
    /**
     * Written in doUpdateVisitedHistory and read by the JavaScript bridge methods, which WebView
     * calls off the UI thread, hence volatile.
     */
    private volatile String pageHost;
    /**
     * A login reloads the page so it gets the new token. A logout changes nothing shown.
     */
    private final TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            onReStart();
        }

        @Override
        public void onLogout() {
        }
    };
    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // A URL without a host gives null. getTMUser then counts the page as foreign, unless
            // appHost is null as well.
            pageHost = url == null ? null : Uri.parse(url).getHost();
            // a page loaded again after login keeps no history before it
            if (needClearHistory) {
                needClearHistory = false;
                view.clearHistory();
            }
        }
    };

    public static BaseH5Fragment newInstance(Bundle bundle) {
        H5Fragment fragment = new H5Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_fragment_h5, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String loadUrl = null;
        if (bundle != null) {
            // Without arguments, loadUrl stays null and isExternal stays false.
            loadUrl = bundle.getString("load_url");
            isExternal = bundle.getBoolean(EXTERNAL, false);
        }
        if (loadUrl != null) {
            appHost = Uri.parse(loadUrl).getHost();
        }
        // The URL passed to go already carries the member parameters for the app's own pages. The
        // WebViewClient above adds host tracking and history clearing.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) view, new FrameLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebViewClient(mWebViewClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(appendParameter(loadUrl));
        WebSettings webSettings = mAgentWeb.getAgentWebSettings().getWebSettings();
        // Wide pages are fitted to the screen width, and the text stays at 100% whatever the
        // system font scale is.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextZoom(100);
        // Pages call the AndroidInterface methods as tmObj.getTMUser(),
        // tmObj.informationCallback(...) and so on.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("tmObj", new AndroidInterface(getContext()));
        TMLoginManager.registerLoginChangeListener(onLoginListener);
    }

    /** The url with the member's token and id, for the app's own pages when someone is logged in. */
    private String appendParameter(String loadUrl) {
        // Example: "page?x=1" with token t and member 7 becomes "page?x=1&fc_token=t&user_id=7",
        // and "page" becomes "page?fc_token=t&user_id=7". External pages, empty URLs, no member
        // and member id 0 are returned unchanged.
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        if (isExternal || TextUtils.isEmpty(loadUrl) || tmUser == null || tmUser.getMember_id() == 0) {
            return loadUrl;
        }
        return loadUrl + (loadUrl.contains("?") ? "&" : "?") + "fc_token=" + tmUser.getToken()
                + "&user_id=" + tmUser.getMember_id();
    }

    /**
     * The URL the WebView shows now, which is also the key into infoHashMap.
     */
    private String currentUrl() {
        return mAgentWeb.getWebCreator().getWebView().getUrl();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof H5Callback) {
            h5Callback = (H5Callback) getActivity();
        }
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onViewCreated.
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        disposables.clear();
        super.onDetach();
    }

    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }

    @Override
    public boolean onKeyBack() {
        // The URL is read before going back, so its settings can be dropped once the WebView has
        // moved to the previous page.
        String url = currentUrl();
        boolean handled = mAgentWeb.back();
        if (handled) {
            infoHashMap.remove(url);
            if (h5Callback != null) {
                // The host gets the previous page's stored settings, or null when that page
                // reported none.
                h5Callback.updateJsInfo(infoHashMap.get(currentUrl()));
            }
        }
        return handled;
    }

    /** The page shown, without the member's token and id. */
    @Override
    public String getShareLoadUrl() {
        // Removes the pair appendParameter added, after either "&" or "?". Example:
        // "page?x=1&fc_token=t&user_id=7" becomes "page?x=1", and "page?fc_token=t&user_id=7"
        // becomes "page". With nobody logged in, the URL is returned as it is.
        String url = currentUrl();
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        if (TextUtils.isEmpty(url) || tmUser == null) {
            return url;
        }
        return url.replace("&fc_token=" + tmUser.getToken() + "&user_id=" + tmUser.getMember_id(), "")
                .replace("?fc_token=" + tmUser.getToken() + "&user_id=" + tmUser.getMember_id(), "");
    }

    /** A share went through: nothing more to do here. */
    @Override
    public void handleShareCallback() {
    }

    @Override
    public boolean canReprint() {
        // A page that reported nothing may be reprinted. Otherwise any non-zero isReprint allows
        // it.
        JSInfo jsInfo = infoHashMap.get(currentUrl());
        return jsInfo == null || jsInfo.isReprint != 0;
    }

    /** Loads the page again, with the member's token and id after a login. */
    @Override
    public void onReStart() {
        // Starts from the URL without the old parameters, so appendParameter does not add a second
        // pair.
        String url = getShareLoadUrl();
        if (!TextUtils.isEmpty(url)) {
            // The old settings go, and the reloaded page reports new ones through
            // informationCallback.
            infoHashMap.remove(currentUrl());
            needClearHistory = true;
            mAgentWeb.getUrlLoader().loadUrl(appendParameter(url));
        }
    }

    /** Stars the article shown, or takes its star away; a member must be logged in. */
    @Override
    public void handleStar() {
        JSInfo jsInfo = infoHashMap.get(currentUrl());
        // Stops when the page reported no article (no settings, or informationId 0) or when
        // CommonUtils.toLogin returns null.
        if (jsInfo == null || jsInfo.informationId == 0 || CommonUtils.toLogin(getContext()) == null) {
            return;
        }
        int memberId = TMSharedPUtil.getTMUser(getContext()).getMember_id();
        // A non-zero starId means the article is starred, so the request removes the star.
        // Otherwise it adds one.
        boolean starred = jsInfo.starId != 0;
        Star star = new Star();
        star.h5url = getShareLoadUrl();
        // 1 marks a page opened with EXTERNAL.
        star.extUrl = isExternal ? 1 : 0;
        // The request runs on the io scheduler, its result is handled on the main thread, and the
        // subscription is kept in disposables.
        disposables.add((starred
                ? Api.getInstance().service.deleteStar(jsInfo.informationId, memberId)
                : Api.getInstance().service.addStar(jsInfo.informationId, memberId, false, star.h5url, JsonUtils.toJson(star), 1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.code == 200) {
                        // Only on code 200 does the local state flip: starring sets starId to the
                        // article id and removing sets it to 0. This object is the one stored in
                        // infoHashMap, so the change persists for that page.
                        jsInfo.starId = starred ? 0 : jsInfo.informationId;
                        if (h5Callback != null) {
                            h5Callback.updateJsInfo(jsInfo);
                        }
                    }
                    // The server's message is shown whatever the code. A failed request shows a
                    // fixed message instead.
                    ToastUtils.showToast(getContext(), result.message);
                }, e -> ToastUtils.showToast(getContext(), "操作失败")));
    }

    /**
     * The first report for a URL is stored as it comes. Later ones are copied into the stored
     * object, so the instance handleStar and the host hold stays current. A null report stores
     * null for a new URL and leaves an existing entry untouched.
     */
    private void putInfo(String url, JSInfo info) {
        JSInfo old = infoHashMap.get(url);
        if (old == null) {
            infoHashMap.put(url, info);
        } else if (info != null) {
            old.update(info);
        }
    }

    private class AndroidInterface {
        private final Context context;

        AndroidInterface(Context context) {
            this.context = context;
        }

        /** The member, as JSON text ("" when nobody is logged in or the page is not the app's own). */
        @JavascriptInterface
        public String getTMUser() {
            // External pages and scripts on other hosts get an empty string, so the member's data
            // reaches only pages on the host of load_url.
            if (isExternal || !TextUtils.equals(appHost, pageHost)) {
                return "";
            }
            TMUser tmUser = context == null ? null : TMSharedPUtil.getTMUser(context);
            return tmUser == null ? "" : new Gson().toJson(tmUser);
        }

        @JavascriptInterface
        public void goToLogin() {
            if (context != null) {
                // Opens the login screen through an implicit intent whose action is built from the
                // package name.
                context.startActivity(new Intent(context.getPackageName() + ".usercenter.login"));
            }
        }

        /** The article's share, star and reprint settings (JSInfo as JSON), kept per page. */
        @JavascriptInterface
        public void informationCallback(String json) {
            // Reports that arrive after the fragment has left its activity are dropped.
            if (getActivity() == null) {
                return;
            }
            // Moves to the UI thread, where the WebView's URL can be read and the map is used.
            getActivity().runOnUiThread(() -> {
                JSInfo jsInfo = JsonUtils.fromJson(json, JSInfo.class);
                if (h5Callback != null && jsInfo != null) {
                    h5Callback.updateJsInfo(jsInfo);
                }
                // Keyed by the URL shown when the report is handled, not when it was sent.
                putInfo(currentUrl(), jsInfo);
            });
        }

        @JavascriptInterface
        public void videoDetailCallback(int id) {
            // An id of 0 shows an error toast instead of opening a video.
            if (id == 0) {
                ToastUtils.showToast(context, "参数错误");
                return;
            }
            if (context != null) {
                NavigateUtils.navigate2Video(context, id);
            }
        }
    }
}
