/*
 * Hosts a web page in an AgentWeb view that loads the load_url argument. Unless the EXTERNAL flag
 * is set, it appends the stored user's token and member id to the URL and exposes a tmObj
 * JavaScript bridge. Article info the page reports through the bridge is stored in infoHashMap
 * under the WebView's current URL and forwarded to a hosting activity that implements H5Callback;
 * back navigation drops the info of the page being left and re-sends the info of the page returned
 * to. On login the current URL is reloaded with fresh credentials, and needClearHistory makes the
 * WebViewClient drop history once that reload is recorded. The lifecycle and URL methods
 * dereference mAgentWeb, so they depend on onViewCreated having run first.
 */
package com.pelnelix.ventures.tm_discover.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.IAgentWebSettings;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.devkit.web.TmHttpsWebViewClient;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_discover.common.NavigateUtils;
import com.pelnelix.ventures.tools.TMLoginManager;

import java.util.HashMap;

public class H5Fragment extends Fragment implements OnFragmentBack {
    /**
     * Argument key; when it is true the page gets no credentials appended and no tmObj bridge.
     */
    public static final String EXTERNAL = "EXTERNAL";
    private H5Callback h5Callback;
    private AgentWeb mAgentWeb;
    private Disposables disposables = new Disposables();
    private boolean isExternal;
    /**
     * Keyed by the exact WebView URL string at the time the info arrived, so the same page reached
     * with different query text gets a separate entry.
     */
    private HashMap<String, JSInfo> infoHashMap = new HashMap<>();
    /**
     * Set by the login listener just before the reload and reset in doUpdateVisitedHistory, so
     * history is cleared only on the first history update after that reload.
     */
    private boolean needClearHistory;
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            String oldUrl = mAgentWeb.getWebCreator().getWebView().getUrl();
            // The old page's info is dropped before the reload so the reloaded page can report it
            // afresh; this removal happens even when the URL is empty and nothing is reloaded.
            infoHashMap.remove(oldUrl);
            if (!TextUtils.isEmpty(oldUrl)) {
                //清空历史记录
                needClearHistory = true;
                TMUser tmUser = TMSharedPUtil.getTMUser(getActivity());
                // External pages are reloaded unchanged, and internal ones get the current user's
                // token and id appended.
                String loadUrl = isExternal ? oldUrl : appendParameter(tmUser, oldUrl);
                mAgentWeb.getUrlLoader().loadUrl(loadUrl);
            }
        }

        @Override
        public void onLogout() {
        }
    };
    private TmHttpsWebViewClient mWebViewClient = new TmHttpsWebViewClient() {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // The super call runs first so the new entry is recorded; clearing after it leaves the
            // reloaded page without the pages visited before login.
            super.doUpdateVisitedHistory(view, url, isReload);
            // 登录后重新加载的页面不保留之前的历史记录
            if (needClearHistory) {
                needClearHistory = false;
                view.clearHistory();
            }
        }
    };

    /**
     * The bundle should carry load_url and may carry EXTERNAL; it is stored as the fragment
     * arguments and read back in onViewCreated.
     */
    public static H5Fragment newInstance(Bundle bundle) {
        H5Fragment fragment = new H5Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_discover_fragment_h5, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        String loadUrl = null;
        if (bundle != null) {
            loadUrl = bundle.getString("load_url");
            isExternal = bundle.getBoolean(EXTERNAL, false);
        }
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        // Credentials are appended only for internal pages with a stored user whose member id is
        // nonzero; otherwise the URL loads as given, and it stays null when there are no
        // arguments.
        if (!isExternal && tmUser != null && tmUser.getMember_id() != 0) {
            loadUrl = appendParameter(tmUser, loadUrl);
        }
        // The WebView is added to the fragment's root view and fills it (-1 is MATCH_PARENT), uses
        // mWebViewClient so history clearing works, and starts loading before the settings below
        // are applied.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) view, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                //自定义客户端
                .setWebViewClient(mWebViewClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(loadUrl);
        IAgentWebSettings agentWebSettings = mAgentWeb.getAgentWebSettings();
        WebSettings webSettings = agentWebSettings.getWebSettings();
        // The devkit user agent is added only when the devkit is initialised and supplies a
        // non-empty value, and the WebView's default string is kept as the prefix.
        if (TmDevkit.isInit() && !TextUtils.isEmpty(TmDevkit.getInstance().getUserAgent())) {
            String userAgent = webSettings.getUserAgentString();
            webSettings.setUserAgentString(userAgent.concat(" agentweb/4.0.2 ").concat(" ").concat(TmDevkit.getInstance().getUserAgent()));
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextZoom(100);
        if (!isExternal) {
            // Only internal pages get the tmObj bridge, so external pages cannot call getTMUser or
            // the other bridge methods.
            mAgentWeb.getJsInterfaceHolder().addJavaObject("tmObj", new AndroidInterface(getContext()));
        }
        // Paired with the unregister in onDetach.
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        AndroidBug5497Workaround.assistActivity(getActivity());
    }

    /**
     * Chooses ? or & depending on whether the URL already has a query, then adds fc_token and, for
     * a nonzero member id, user_id; with token t and id 7, page?a=1 becomes
     * page?a=1&fc_token=t&user_id=7 and page becomes page?fc_token=t&user_id=7.
     */
    private String appendParameter(TMUser tmUser, String loadUrl) {
        if (loadUrl.contains("?")) {
            loadUrl += "&fc_token=";
        } else {
            loadUrl += "?fc_token=";
        }
        loadUrl += tmUser.getToken();
        if (tmUser.getMember_id() != 0) {
            loadUrl += "&user_id=" + tmUser.getMember_id();
        }
        return loadUrl;
    }

    /**
     *  获取实际加载的URL
     */
    public String getLoadUrl() {
        // Removes the credentials that appendParameter added to the live WebView URL, each at its
        // last occurrence, trying the ? form before the & form; page?fc_token=t&user_id=7 first
        // loses &user_id=7 and then ?fc_token=t, which leaves page. An empty URL, or a missing
        // stored user, gives the URL back unchanged.
        String url = mAgentWeb.getWebCreator().getWebView().getUrl();
        if(!TextUtils.isEmpty(url)){
            TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
            if(tmUser == null){
                return url;
            }
            if(url.contains("?user_id=" + tmUser.getMember_id())){
                url = replaceLast(url, "?user_id=" + tmUser.getMember_id(), "");
            }else if(url.contains("&user_id=" + tmUser.getMember_id())){
                url = replaceLast(url, "&user_id=" + tmUser.getMember_id(), "");
            }
            if(url.contains("?fc_token=" + tmUser.getToken())){
                url = replaceLast(url, "?fc_token=" + tmUser.getToken(), "");
            }else if(url.contains("&fc_token=" + tmUser.getToken())){
                url = replaceLast(url, "&fc_token=" + tmUser.getToken(), "");
            }
        }
        return url;
    }

    private static String replaceLast(String text, String regex, String replacement) {
        // The pattern is matched as literal text through lastIndexOf, not as a regular expression,
        // and only its last occurrence is replaced.
        int index = text.lastIndexOf(regex);
        if(index > -1){
            return text.substring(0,index) + replacement
                    + text.substring(index+regex.length());
        }else{
            return text;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // h5Callback is set only when the hosting activity implements H5Callback; otherwise page
        // info is stored but not forwarded.
        if (getActivity() instanceof H5Callback) {
            h5Callback = (H5Callback) getActivity();
        }
    }

    @Override
    public void onDetach() {
        // After this unregister, logins no longer reload the page.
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
        // The WebView's lifecycle follows the fragment's, and it is destroyed together with the
        // fragment's view rather than in onDetach.
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }

    @Override
    public boolean onKeyBack() {
        // The URL is read before back() because after it the WebView reports the previous page.
        String currentUrl = mAgentWeb.getWebCreator().getWebView().getUrl();
        boolean handled = mAgentWeb.back();
        if (handled) {
            // Only when AgentWeb actually navigated back is the info of the page being left
            // dropped and the new page's info, possibly null, sent to the callback; otherwise the
            // method just returns false.
            infoHashMap.remove(currentUrl);
            if (h5Callback != null) {
                String url = mAgentWeb.getWebCreator().getWebView().getUrl();
                JSInfo info = infoHashMap.get(url);
                h5Callback.updateJsInfo(info);
            }
        }
        return handled;
    }

    private void putInfo(String url, JSInfo info) {
        // The first report for a URL is stored as it is, even when null; later non-null reports
        // are merged into the stored object through JSInfo.update, and later nulls are ignored.
        if (!infoHashMap.containsKey(url)) {
            infoHashMap.put(url, info);
        } else {
            if (info != null) {
                JSInfo sourceJS = infoHashMap.get(url);
                sourceJS.update(info);
            }
        }
    }

    public void handleShareCallback() {
        String url = mAgentWeb.getWebCreator().getWebView().getUrl();
        JSInfo jsInfo = infoHashMap.get(url);
        if (jsInfo != null) {
            int informationId = jsInfo.informationId;
        }
    }

    public boolean canReprint() {
        String url = mAgentWeb.getWebCreator().getWebView().getUrl();
        JSInfo jsInfo = infoHashMap.get(url);
        // Reprinting is allowed when the current page has reported no info or a nonzero isReprint;
        // only an explicit 0 forbids it.
        return jsInfo == null || jsInfo.isReprint != 0;
    }

    private class AndroidInterface {
        private Context context;

        AndroidInterface(Context context) {
            this.context = context;
        }

        /**
         * 获取当前用户信息
         *
         * @return 传过去String 格式的json
         */
        @JavascriptInterface
        public String getTMUser() {
            // Returns an empty string when there is no context or no stored user; otherwise it
            // returns the user serialised to JSON by Gson.
            String json = "";
            if (context != null) {
                TMUser tmuser = TMSharedPUtil.getTMUser(context);
                if (tmuser != null) {
                    json = new Gson().toJson(tmuser);
                }
            }
            return json;
        }


        /**
         * 跳登录页
         */
        @JavascriptInterface
        public void goToLogin() {
            if (context != null) {
                // The login screen is reached through an implicit intent whose action is the app's
                // package name followed by .usercenter.login.
                String action = context.getPackageName() + ".usercenter.login";
                Intent intent = new Intent(action);
                context.startActivity(intent);
            }
        }


        /**
         * @param json 文章信息，解析为 JSInfo 并按当前页面URL保存
         * isReprint--文章是否可转载 : int(非0:可转载；0:不可转载);
         * informationId--文章id: int;
         */
        @JavascriptInterface
        public void informationCallback(String json) {
            Log.e("TAGTAG", json);
            if (getActivity() == null) {
                return;
            }
            // Bridge methods are called on a WebView background thread, so reading the URL, the
            // callback and the map update are posted to the UI thread; exceptions from parsing are
            // caught and printed instead of propagating.
            getActivity().runOnUiThread(() -> {
                try {
                    String loadUrl = mAgentWeb.getWebCreator().getWebView().getUrl();
                    JSInfo jsInfo = new Gson().fromJson(json, JSInfo.class);
                    if (h5Callback != null && jsInfo != null) {
                        h5Callback.updateJsInfo(jsInfo);
                    }
                    // The callback only receives non-null info, but putInfo is given whatever Gson
                    // produced, null included.
                    putInfo(loadUrl, jsInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        /**
         * @param id 视频ID
         */
        @JavascriptInterface
        public void videoDetailCallback(int id) {
            // An id of 0 is treated as invalid and shows an error toast instead of opening the
            // video.
            if (id == 0) {
                Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
                return;
            }
            if (context != null) {
                NavigateUtils.navigate2Video(context, id);
            }
        }
    }
}
