/*
 * Singleton reached through getInstance, and all pool state is guarded by the instance's lock.
 * Each WebView's MutableContextWrapper is the link between uses: getWebView points it at the
 * page's context, and removeWebView points it back at the application context before keeping the
 * view.
 */
package com.quavovik.tm_new_time.util;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pool of ready WebViews for the H5 pages, filled once by init when the app starts. getWebView
 * hands one out for the page's context (or a new one when the pool is empty); removeWebView takes
 * it off its page and puts it back. Unlike WebViewPool11, pages are not keyed by address.
 */
public class WebViewPool {

	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built instance.
	 */
	private static volatile WebViewPool instance;

	/** Pre-created WebViews; each wraps a MutableContextWrapper so a page can lend it its context. */
	private final List<WebView> available = new ArrayList<>();
	private Context appContext;
	/**
	 * At most this many WebViews are kept; any extra one returned to removeWebView is destroyed.
	 */
	private int maxSize = 2;

	public static WebViewPool getInstance() {
		if (instance == null) {
			synchronized (WebViewPool.class) {
				if (instance == null) {
					instance = new WebViewPool();
				}
			}
		}
		return instance;
	}

	/** Keeps the application context and creates the first pooled WebView. */
	public static void init(Context context) {
		WebViewPool pool = getInstance();
		synchronized (pool) {
			pool.appContext = context.getApplicationContext();
			// A repeated init updates the context but adds no second WebView.
			if (pool.available.isEmpty()) {
				pool.available.add(new WebView(new MutableContextWrapper(pool.appContext)));
			}
		}
	}

	public synchronized WebView getWebView(Context context) {
		if (!available.isEmpty()) {
			WebView webView = available.remove(0);
			((MutableContextWrapper) webView.getContext()).setBaseContext(context);
			return webView;
		}
		// Even a new view wraps its context, so it can be pooled when it comes back.
		return new WebView(new MutableContextWrapper(context));
	}

	/** Detaches the WebView from its page and, while the pool has room, keeps it for the next page. */
	public synchronized void removeWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		// Pooling needs init to have run, room below maxSize and a wrapped context; any other view
		// is destroyed.
		if (appContext != null && available.size() < maxSize && webView.getContext() instanceof MutableContextWrapper) {
			webView.stopLoading();
			// Blanking the page and clearing the history keep the last page out of the next one.
			webView.loadUrl("about:blank");
			webView.clearHistory();
			((MutableContextWrapper) webView.getContext()).setBaseContext(appContext);
			available.add(webView);
		} else {
			webView.destroy();
		}
	}
}
