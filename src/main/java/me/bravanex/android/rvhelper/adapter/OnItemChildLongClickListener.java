package me.bravanex.android.rvhelper.adapter;

import android.view.View;

/**
 * item中的view长按监听器
 */
public interface OnItemChildLongClickListener<T> {

    /**
     * @return true 消费此次长按
     */
    boolean onItemChildLongClickListener(int position, T data, View v);
}
