package me.bravanex.android.rvhelper.adapter;

import android.view.View;

/**
 * item长按监听器
 */
public interface OnItemLongClickListener<T> {

    /**
     * @return true 消费此次长按
     */
    boolean onItemLongClick(int position, T data, View v);
}
