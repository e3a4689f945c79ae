/*
 * A lazily created singleton pool that builds one configured WebView for each entry of UrlSet.
 * Each view is stored in the static available map under the matching UrlSetName key and wrapped in
 * a MutableContextWrapper so that the caller's context can be swapped in later. init must run
 * before getWebView can return a pooled view. A lookup miss creates a plain WebView on the
 * caller's context instead. All pooled views share one AnalyticsWebInterface, which pages reach
 * from JavaScript as "android".
 */
package com.quavovik.tm_new_time.util;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.pelnelix.ventures.log.TMLog;
import com.quavovik.tm_new_time.AnalyticsWebInterface;
import com.quavovik.tm_new_time.Util;

import java.util.HashMap;
import java.util.Map;

public class WebViewPool11 {
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed
	 * instance to other threads.
	 */
	private volatile static WebViewPool11 instance;

	private static long startTimes;

	/**
	 * The two arrays are parallel, so index i of UrlSet pairs with index i of UrlSetName. init
	 * uses only the length and the names, and loads no URL.
	 */
	private final static String[] UrlSet = { Util.URL_NEWTIME2, Util.URL_BAOLIAO2, Util.URL_ACTIVITY, };
	private final static String[] UrlSetName = { "URL_NEWTIME", "URL_BAOLIAO", "URL_ACTIVITY", };

	public static WebViewPool11 getInstance() {
		if (instance == null) {
			synchronized (WebViewPool11.class) {
				if (instance == null) {
					instance = new WebViewPool11();
				}
			}
		}
		return instance;
	}

	// 同步初始化的，
	public void init(Context mContext) {
		// Each call builds new views, and HashMap.put replaces any earlier view stored under the
		// same name.
		for (int i = 0; i < UrlSet.length; i++) {
			WebView mWebView = new WebView(new MutableContextWrapper(mContext));	//使用MutableContextWrapper，以便取用时替换为当前页面的context
			initWebSetting(mContext, mWebView);
			TMLog.i("wweb0", System.currentTimeMillis() + "---" + i);
			available.put(UrlSetName[i], mWebView);
		}
	}

	private static final String APP_CACAHE_DIRNAME = "webCache";
	/**
	 * WebView缓冲池
	 */
	private static Map<String, WebView> available;
	private static Map<String, WebView> inUse;
	static {
		available = new HashMap<String, WebView>();
		inUse = new HashMap<String, WebView>();
	}

	/**
	 * 最大储存个数
	 */
	private static int maxSize = 3;

	/**
	 * 当前存储个数
	 */
	private int currentSize = 0;

	/**
	 * 同步锁
	 */
	private static final byte[] lock = new byte[0];

	public WebView getWebView(Context mContext, String url) {
		synchronized (lock) {
			WebView mWebView;
			// A hit needs the second argument to be one of the UrlSetName keys, such as
			// "URL_BAOLIAO". The pooled view stays in available, so repeated calls with the same
			// key return the same instance.
			if (available.size() > 0 && available.get(url) != null) {
				mWebView=available.get(url);

				// 将预创建的WebView的context替换为当前页面的context
				MutableContextWrapper contextWrapper = (MutableContextWrapper) mWebView.getContext();
				// The cast holds only for views built by init, and those always wrap their context
				// in MutableContextWrapper.
				contextWrapper.setBaseContext(mContext);
			} else {
				// 直接用activity的上下文
				mWebView = new WebView(mContext);
			}
			// A view from the else branch is added to neither map and has none of initWebSetting's
			// configuration.
			return mWebView;
		}

	}

	public void removeWebView(WebView mWebView) {
		if (mWebView != null) {
			// The view must be attached to a parent ViewGroup, because a detached view has a null
			// parent.
			ViewGroup viewGroup = (ViewGroup) (mWebView.getParent());
			viewGroup.removeView(mWebView);
		}

	}

	/**
	 * Use this overload when the caller already holds the parent, which avoids the getParent
	 * lookup.
	 */
	public void removeWebView(ViewGroup viewGroup, WebView mWebView) {
		if (mWebView != null) {
			viewGroup.removeView(mWebView);
		}

	}

	/**
	 * 设置容量大小
	 * 
	 * @param size
	 */
	public void setMaxPoolSize(int size) {
		synchronized (lock) {
			maxSize = size;
		}

	}

	/**
	 * Sets full-size layout, cache-first loading, DOM storage, database and app cache in the app's
	 * cache directory, wide viewport with overview zoom, file access, hidden scrollbars and the
	 * JavaScript bridge.
	 */
	private void initWebSetting(Context mContext, WebView mWebView) {
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 优先使用缓存
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setUseWideViewPort(true);// - 将图片调整到适合webview的大小
		mWebView.getSettings().setLoadWithOverviewMode(true);// - 缩放至屏幕的大小

		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		// 设置缓存路径
		String cacheDirPath = mContext.getCacheDir().getAbsolutePath();
		mWebView.getSettings().setAppCachePath(cacheDirPath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		// 查询是否支持多窗口
		mWebView.getSettings().supportMultipleWindows();
		// 设置缓存最大容量
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 25);
		// 设置优先级
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// 是否保存密码
		mWebView.getSettings().setSavePassword(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		// 保存表单数据
		mWebView.getSettings().setSaveFormData(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// 启动数据库
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);

		mWebView.getSettings().setLoadWithOverviewMode(true);

		mWebView.getSettings().setJavaScriptEnabled(true);
		// 当前透明没有效果
		mWebView.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
		// This call runs after the transparent color, so the white resource is the background that
		// remains.
		mWebView.setBackgroundResource(android.R.color.white);

		// Every pooled view receives the same instance from getWebInterface.
		mWebView.addJavascriptInterface(getWebInterface(), "android");
	}

	private AnalyticsWebInterface sWebInterface;

	/**
	 * The interface is created on first use and then reused for every later call on this pool.
	 */
	public AnalyticsWebInterface getWebInterface() {
		if (sWebInterface == null) {
			sWebInterface = new AnalyticsWebInterface();
		}
		return sWebInterface;
	}
}
