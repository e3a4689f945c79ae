/*
 * Holds a Banner's items and builds a view for each one. setData only replaces the list;
 * notifyDataSetChanged must follow for the Banner to rebuild, which it does through the observer
 * it registers here.
 */
package com.bravanex.android.banner;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Banner} 的数据与页面：改了数据后调用 {@link #notifyDataSetChanged()}
 *
 * @param <T> 每页的数据
 */
public abstract class Adapter<T> {

    private final List<T> mItems = new ArrayList<>();
    private final DataSetObservable mObservable = new DataSetObservable();

    /**
     * 创建一页
     *
     * @param parent   Banner
     * @param item     这一页的数据
     * @param position 这一页在数据中的位置（不是循环后的位置）
     */
    @NonNull
    public abstract View getItemView(@NonNull ViewGroup parent, @NonNull T item, int position);

    /**
     * 替换数据，null 视为空
     */
    public void setData(List<T> data) {
        // The old items are dropped first, so null or empty data leaves the banner with no pages
        // once notified.
        mItems.clear();
        if (data != null) {
            mItems.addAll(data);
        }
    }

    public List<T> getItems() {
        // This is the live list, not a copy; changes made through it also need
        // notifyDataSetChanged.
        return mItems;
    }

    /**
     * 按当前数据重建 Banner 的页面，并回到第一页
     */
    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    /**
     * Package-private so that only Banner registers; its setAdapter swaps the registration from
     * the old adapter to the new one.
     */
    void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
