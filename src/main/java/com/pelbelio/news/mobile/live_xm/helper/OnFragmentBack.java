package com.pelbelio.news.mobile.live_xm.helper;

/**
 * A page that handles the back key itself (e.g. to leave a full-screen player).
 */
public interface OnFragmentBack {

    /**
     * @return whether the back key was handled
     */
    boolean onKeyBack();
}
