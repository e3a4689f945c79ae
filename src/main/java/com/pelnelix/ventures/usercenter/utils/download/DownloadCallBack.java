/*
 * Two hooks that DownloadApi posts on the main thread: onLoad first, then onFinish.
 */
package com.pelnelix.ventures.usercenter.utils.download;

/**
 * One file download: onLoad while its bytes arrive, onFinish once it is stored.
 */
public interface DownloadCallBack {

    void onFinish();

    void onLoad();
}
