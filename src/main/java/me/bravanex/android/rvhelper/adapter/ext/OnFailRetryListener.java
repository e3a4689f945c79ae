/*
 * LoadMoreHolder calls it after switching the footer back to loading.
 */
package me.bravanex.android.rvhelper.adapter.ext;

/**
 * 加载更多失败后点击FootView重试
 */
public interface OnFailRetryListener {

    void onFailRetry();
}
