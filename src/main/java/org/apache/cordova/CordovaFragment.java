/*
 * Hosts a Cordova web view in a support Fragment. onCreate loads the config and creates the
 * CordovaInterfaceImpl, and init builds the web view lazily on the first onCreateView or loadUrl,
 * keeping it across view recreation. Lifecycle callbacks reach the web view only once it exists,
 * while activity results, saved state and permission results always go to cordovaInterface.
 * Subclasses adjust the setup through getConfigXml, makeWebViewEngine and makeWebView.
 */
package org.apache.cordova;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Cordova 页面的 Fragment 宿主，同 CordovaActivity：读取配置（getConfigXml 指定的 res/xml，默认 config），
 * 由 makeWebViewEngine 提供的引擎建立 CordovaWebView，loadUrl 装载页面，并把生命周期转交给插件。
 */
public class CordovaFragment extends Fragment {

    public static String TAG = "CordovaFragment";

    protected CordovaWebView appView;
    protected CordovaPreferences preferences;
    protected String launchUrl;
    protected ArrayList<PluginEntry> pluginEntries;
    protected CordovaInterfaceImpl cordovaInterface;
    /**
     * Overwritten from the KeepRunning preference in onCreate and passed along on pause and
     * resume.
     */
    protected boolean keepRunning = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, because the log level, keepRunning and later the engine all read the
        // preferences it sets.
        loadConfig();
        LOG.setLogLevel(preferences.getString("loglevel", "ERROR"));
        keepRunning = preferences.getBoolean("KeepRunning", true);
        cordovaInterface = new CordovaInterfaceImpl(getActivity());
        if (savedInstanceState != null) {
            // Restored before any web view exists, from state written in onSaveInstanceState.
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
    }

    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        String name = getConfigXml();
        // getIdentifier returns 0 for a missing resource; parsing is then skipped and the parser's
        // defaults are used.
        int id = getResources().getIdentifier(name == null ? "config" : name, "xml", getActivity().getPackageName());
        if (id != 0) {
            parser.parse(getResources().getXml(id));
        }
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(getActivity().getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
        // This is a static field, so Config sees whichever fragment loaded its config last.
        Config.parser = parser;
    }

    /**
     * 配置文件名（res/xml 下），为空时用 config
     */
    protected String getConfigXml() {
        return null;
    }

    /**
     * 页面所用的 WebView 引擎，默认按配置创建
     */
    protected CordovaWebViewEngine makeWebViewEngine() {
        return CordovaWebViewImpl.createEngine(getActivity(), preferences);
    }

    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine());
    }

    protected void init() {
        appView = makeWebView();
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        // Also runs for a reused, already initialized view, handing its plugin manager to the
        // interface.
        cordovaInterface.onCordovaInit(appView.getPluginManager());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (appView == null) {
            init();
        }
        View view = appView.getView();
        // After the fragment's view is destroyed and recreated, the kept web view may still sit in
        // its old parent, so it must be detached before it is returned again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * 在 WebView 中装载页面
     */
    public void loadUrl(String url) {
        // May be called before onCreateView but not before onCreate, which sets the preferences
        // and cordovaInterface that init uses.
        if (appView == null) {
            init();
        }
        appView.loadUrlIntoView(url, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null checks skip forwarding while no web view has been built, as for a fragment that
        // was never shown and never given a URL.
        if (appView != null) {
            appView.handleStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appView != null) {
            appView.handleResume(keepRunning);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (appView != null) {
            appView.handlePause(keepRunning);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (appView != null) {
            appView.handleStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.handleDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // There is no null check here, so this relies on onCreate having created cordovaInterface.
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        try {
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (org.json.JSONException e) {
            // The exception is only logged at debug level, and the method then returns normally.
            LOG.d(TAG, "JSONException: Parameters fed into the method are not valid");
        }
    }
}
