/*
 * Abstract base for H5 page fragments: it declares the share, star and restart hooks that a host
 * activity calls, and back handling comes from OnFragmentBack.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import android.support.v4.app.Fragment;

/**
 * H5 Fragment 父类
 */


public abstract class BaseH5Fragment extends Fragment implements OnFragmentBack {

    public abstract boolean canReprint();

    public abstract String getShareLoadUrl();

    public abstract void handleShareCallback();

    public abstract void onReStart();

    public abstract void handleStar();
}
