/*
 * Keeps Live2ListFragment's behaviour but sets isUIVisible to true before the parent's
 * onActivityCreated runs.
 */
package com.pelbelio.news.mobile.live_xm.new_live.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 使用非懒加载方式加载数据
 */
public class Live2NoLazyFragment extends Live2ListFragment {
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        isUIVisible = true;
        super.onActivityCreated(savedInstanceState);
    }
}
