/*
 * Callback for a tap on a row, giving the clicked view, the row's data and its position.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.view.View;

/**
 * A tap on a row of the module's lists.
 */
public interface OnItemClickListener<T> {

    void onItemClick(View v, T data, int position);
}
