/*
 * Abstract hooks the player calls to switch its layout-specific parts; each subclass supplies one
 * layout. The constructor takes a context but stores nothing, and init gets the player itself.
 */
package com.pelbelio.news.mobile.live_xm.player;

import android.content.Context;

import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;

/**
 * The part of FcPlayer's controls that differs between the list (normal) and the full-screen
 * layout: loading, title and counts, the pause and watermark adverts.
 */
public abstract class BasePlayerDelegate {

    public BasePlayerDelegate(Context context) {
    }

    protected abstract void init(Context context, FcPlayer player);

    protected abstract void hideCustomLoading();

    protected abstract void showCustomLoading();

    protected abstract void setParam(VideoItem param);

    protected abstract void changeUiToNormal();

    protected abstract void changeUiToPreparingShow();

    protected abstract void release();

    /**
     * Count and time arrive as ready-made strings.
     */
    protected abstract void setTimeAndCount(String count, String time);

    /**
     * Takes the advert picture's address and the page a tap on it opens.
     */
    protected abstract void showPauseAd(String pauseAdUrl, String externalH5Url);

    protected abstract void hidePauseAD();

    protected abstract void showWaterAd(String waterAdUrl, String externalH5Url);

    protected abstract void enableListMode();
}
