/*
 * Builds a Cordova web view each time the view is created. It parses a config, creates the
 * interface and the system engine, and initialises the web view with the plugin entries. Only then
 * does it hand the web view's plugin manager to the interface and load the URL. Resume, pause and
 * destroy are forwarded to the web view so that plugins see those events.
 */
package com.pelnelix.ventures.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.config.TMConstant;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * A Cordova page: loads load_url in a Cordova web view whose plugins (the kit's TMController JS
 * bridge among them) come from res/xml/config.xml, or from the xml resource config_xml names.
 */
public class TMWebFragment extends TMFragment {

  private CordovaWebView cordovaWebView;
  private CordovaInterfaceImpl cordovaInterface;

  public static Fragment newInstance(Bundle args) {
    Fragment fragment = new TMWebFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Without arguments there is no config name and no URL: the default config is used and nothing
    // is loaded.
    Bundle args = getArguments() == null ? new Bundle() : getArguments();
    ConfigXmlParser parser = new ConfigXmlParser();
    String configXml = args.getString(TMConstant.BundleParams.CONFIG_XML);
    // The name works with or without ".xml": "my_config.xml" looks up the xml resource
    // "my_config". An empty or unknown name gives 0 and falls back to the default config.xml.
    int configId = TextUtils.isEmpty(configXml) ? 0
        : getResources().getIdentifier(configXml.replace(".xml", ""), "xml", getActivity().getPackageName());
    if (configId != 0) {
      parser.parse(getResources().getXml(configId));
    } else {
      parser.parse(getActivity());
    }
    // Bound to the hosting activity, which receives plugin activity requests.
    cordovaInterface = new CordovaInterfaceImpl(getActivity());
    cordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine(new SystemWebView(getActivity()), parser.getPreferences()));
    cordovaWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
    // getPluginManager is read only after init, which sets up the plugins.
    cordovaInterface.onCordovaInit(cordovaWebView.getPluginManager());
    String url = args.getString(TMConstant.BundleParams.LOAD_URL);
    // An empty or missing load_url leaves a ready but blank page.
    if (!TextUtils.isEmpty(url)) {
      cordovaWebView.loadUrl(url);
    }
    // The engine's SystemWebView becomes the fragment's view; a later onCreateView replaces both
    // fields with new instances.
    return cordovaWebView.getView();
  }

  public CordovaWebView getCordovaWebView() {
    return cordovaWebView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The guard covers a fragment whose view was never created.
    if (cordovaWebView != null) {
      cordovaWebView.handleResume(true);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (cordovaWebView != null) {
      cordovaWebView.handlePause(true);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (cordovaWebView != null) {
      // Tears down the web view when the fragment is destroyed, not when only its view goes.
      cordovaWebView.handleDestroy();
    }
  }
}
