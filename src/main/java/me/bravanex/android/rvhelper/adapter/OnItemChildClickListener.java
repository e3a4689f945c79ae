package me.bravanex.android.rvhelper.adapter;

import android.view.View;

/**
 * item中的view点击监听器
 */
public interface OnItemChildClickListener<T> {

    /**
     * @param v 被点击的child view
     */
    void onItemChildClickListener(int position, T data, View v);
}
