package me.bravanex.android.rvhelper.adapter;

import android.view.View;

/**
 * item点击监听器
 */
public interface OnItemClickListener<T> {

    /**
     * @param position item位置
     * @param data     item对应的数据
     * @param v        被点击的item view
     */
    void onItemClick(int position, T data, View v);
}
