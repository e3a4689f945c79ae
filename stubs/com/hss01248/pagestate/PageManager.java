/*
 * Stand-in for hss01248's pagestate (com.hss01248.pagestate, not served): a content view is put in
 * a frame together with the app's loading, empty and error pages (layouts given once by initInApp),
 * and one of the four shows at a time. A tap on the empty or error page asks the listener to retry.
 */
package com.hss01248.pagestate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PageManager {

    private static int emptyLayout;
    private static int loadingLayout;
    private static int errorLayout;

    private final View content;
    private final View empty;
    private final View loading;
    private final View error;

    public static void initInApp(Context context, int emptyLayoutId, int loadingLayoutId, int errorLayoutId) {
        emptyLayout = emptyLayoutId;
        loadingLayout = loadingLayoutId;
        errorLayout = errorLayoutId;
    }

    public static PageManager generate(View container, boolean retryEnable, PageListener listener) {
        PageManager manager = new PageManager(container, retryEnable, listener);
        manager.showLoading();
        return manager;
    }

    private PageManager(View content, boolean retryEnable, final PageListener listener) {
        this.content = content;
        Context context = content.getContext();
        FrameLayout frame = new FrameLayout(context);
        ViewGroup parent = (ViewGroup) content.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(content);
            ViewGroup.LayoutParams params = content.getLayoutParams();
            parent.removeView(content);
            parent.addView(frame, index, params);
        }
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(context);
        empty = inflater.inflate(emptyLayout, frame, false);
        loading = inflater.inflate(loadingLayout, frame, false);
        error = inflater.inflate(errorLayout, frame, false);
        frame.addView(empty);
        frame.addView(loading);
        // No method here shows the error page, so it stays hidden once show has run; the library
        // has showError for this.
        frame.addView(error);
        if (retryEnable && listener != null) {
            View.OnClickListener retry = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    listener.onRetry(v);
                }
            };
            empty.setOnClickListener(retry);
            error.setOnClickListener(retry);
        }
    }

    private void show(View shown) {
        for (View v : new View[]{content, empty, loading, error}) {
            v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
        }
    }

    public void showContent() {
        show(content);
    }

    public void showEmpty() {
        show(empty);
    }

    public void showLoading() {
        show(loading);
    }
}
