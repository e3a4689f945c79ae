/*
 * Abstract fragment base holding two pieces of per-fragment state: a flag saying a login was
 * started from this page, and a timestamp identifying the QR scan it is waiting for. It also
 * declares the loading-indicator and page-level hooks that subclasses must implement.
 */
package com.quavovik.tm_new_time;

import android.os.Bundle;

import com.pelnelix.ventures.base.TMFragment;

public abstract class BaseFragment extends TMFragment{
    private boolean gotoLogin;
    private long qrcodeTime;
    public BaseFragment() {
    }

    public abstract void onWebPageLevelChanged(int level);
    public abstract void startLoadingAnimated();
    public abstract void stopLoadingAnimated();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean isGotoLogin() {
        return gotoLogin;
    }

    public void setGotoLogin(boolean gotoLogin) {
        this.gotoLogin = gotoLogin;
    }

    public long getQrcodeTime() {
        return qrcodeTime;
    }

    public void setQrcodeTime(long qrcodeTime) {
        this.qrcodeTime = qrcodeTime;
    }
}
