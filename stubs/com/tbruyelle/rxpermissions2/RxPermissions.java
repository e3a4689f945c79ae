/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served): only what the app calls.
 * Hands on to Android's permission checks: the answer is whether all are granted to the app.
 */
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;

public class RxPermissions {

    private final Fragment mFragment;
    private final FragmentActivity mActivity;

    public RxPermissions(Fragment fragment) {
        mFragment = fragment;
        mActivity = null;
    }

    public RxPermissions(FragmentActivity activity) {
        mFragment = null;
        mActivity = activity;
    }

    /**
     * Only checks what is already granted and never asks the user, unlike RxPermissions, which
     * shows the system permission dialog.
     */
    public Observable<Boolean> request(String... permissions) {
        return Observable.fromCallable(() -> {
            Context context = mFragment != null ? mFragment.getContext() : mActivity;
            for (String permission : permissions) {
                if (context == null || ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        });
    }
}
