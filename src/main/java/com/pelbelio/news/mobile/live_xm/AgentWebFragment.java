/*
 * Shows a web page inside a fragment through AgentWeb: the view starts as an empty FrameLayout,
 * and onViewCreated puts the AgentWeb view into it, loads the "load_url" argument and registers
 * this fragment under the script name "tmObj". getTMUser answers the stored member as JSON, but
 * only while the page on screen passes CommonUtils.isAppServerPage. The back key and the pause,
 * resume and view-destroy callbacks are passed on to AgentWeb; each one checks for null in case
 * onViewCreated never ran.
 */
package com.pelbelio.news.mobile.live_xm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.just.agentweb.AgentWeb;
import com.pelbelio.news.mobile.live_xm.helper.OnFragmentBack;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.JsonUtils;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

/**
 * An H5 page as a tab (radio and TV lists): args "title", "load_url". Its pages reach the app
 * through tmObj (getTMUser, goToLogin); back goes back in the page first.
 */
public class AgentWebFragment extends Fragment implements OnFragmentBack {

    /**
     * Stays null until onViewCreated. That is why onKeyBack and the lifecycle overrides check it
     * first.
     */
    private AgentWeb mAgentWeb;

    public static Fragment newInstance(Bundle args) {
        AgentWebFragment fragment = new AgentWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An empty container that onViewCreated fills. AgentWeb adds its web view here, which is
        // why the view is later cast to ViewGroup.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without arguments the url is null, and null is passed on to go.
        String url = getArguments() == null ? null : getArguments().getString("load_url");
        // Both -1 values are MATCH_PARENT, so the web view fills the whole container.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) view, new FrameLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(url);
        mAgentWeb.getJsInterfaceHolder().addJavaObject("tmObj", this);
    }

    @JavascriptInterface
    public String getTMUser() {
        Activity activity = getActivity();
        // The URL is read through a lambda at call time, so the check sees the page shown now, not
        // the one first loaded. After navigating to another host this returns "", as
        // LiveJobsTest.l3_externalPages checks.
        if (activity == null || !CommonUtils.isAppServerPage(activity, () -> mAgentWeb.getWebCreator().getWebView().getUrl())) {
            return "";
        }
        String json = JsonUtils.toJson(TMSharedPUtil.getTMUser(getContext()));
        // A null serialization becomes "", so the page always gets a string, never null.
        return null == json ? "" : json;
    }

    @JavascriptInterface
    public void goToLogin() {
        // Opens the login screen through an implicit action built from the package name. Nothing
        // happens once the fragment is detached.
        if (getContext() != null) startActivity(new Intent(getContext().getPackageName() + ".usercenter.login"));
    }

    @Override
    public boolean onKeyBack() {
        // True only when AgentWeb stepped back in its own history. False lets the caller handle
        // the back key itself.
        return mAgentWeb != null && mAgentWeb.back();
    }

    @Override
    public void onPause() {
        if (mAgentWeb != null) mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mAgentWeb != null) mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The web view belongs to this fragment's view, so it is destroyed with the view and not
        // in onDestroy.
        if (mAgentWeb != null) mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroyView();
    }
}
