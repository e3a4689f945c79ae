/*
 * A Tencent SDK WebView that fills a LinearLayout parent, turns on JavaScript, DOM storage,
 * database and app cache with cache-first loading, and adds a horizontal ProgressBar as a child
 * view. Both constructors load the given URL, if it is not null, before the settings are applied.
 */
package com.quavovik.tm_new_time.util;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class MyWebView extends WebView {

	private ProgressBar progressbar;
	private int progressHeight = 8;
	private Context mContext;

	public MyWebView(Context context, AttributeSet attrs, String loadUrl) {
		super(context, attrs);
		this.mContext = context;
		if(loadUrl!=null)
			this.loadWebUrl(loadUrl);
		initWebViewSettings();
		LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(wrapperParams);
	}

	public MyWebView(Context context, String loadUrl) {
		super(context);
		this.mContext = context;
		if(loadUrl!=null)
			this.loadWebUrl(loadUrl);
		LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(wrapperParams);
		initWebViewSettings();
	}

	@SuppressWarnings("deprecation")
	private void initWebViewSettings() {
		WebSettings webSettings = this.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setDomStorageEnabled(true);
		// A cached copy is used even when it has expired, and the network is used only when
		// nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

		}

		// ProgressBar Setting;
		 progressbar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		 // The bar is added as a child of the WebView itself and uses the platform's horizontal
		 // progress style.
		 this.addView(progressbar);
	}

	public void loadWebUrl(String loadUrl) {
		this.loadUrl(loadUrl);
	}

	public void loadLocalUrl(String loadUrl) {
		this.loadUrl("file:///android_asset/" + loadUrl);
	}
}
