/*
 * Holds the item list and the click listener settings that the adapters built on it share.
 * getItemCount reports the list size, get reads one item, and the addData, remove, resetData and
 * clearData overloads edit the list in place. None of these editing methods notify the
 * RecyclerView, so a caller follows them with the matching notify call. The listener setters only
 * store their arguments. BaseHelpHolderAdapter reads them only when it creates a holder, so a
 * listener set later reaches only holders created after that.
 */
package me.bravanex.android.rvhelper.adapter;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *         desc   : 需要使用具体实现类 {@link BaseEasyAdapter}  {@link BaseHelpHolderAdapter}
 * </pre>
 *
 */
abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Public and mutable. Edits made directly through it skip the methods below but still need a
     * notify call.
     */
    public List<T> mDatas = new ArrayList<>();

    /** 布局文件资源id */
    int mLayoutResId;

    /** item点击监听器 */
    OnItemClickListener<T> mOnItemClickListener;
    /** item长按监听器 */
    OnItemLongClickListener<T> mOnItemLongClickListener;
    /** item中的view点击监听器 */
    OnItemChildClickListener<T> mOnItemChildClickListener;
    /** item中的view长按监听器 */
    OnItemChildLongClickListener<T> mOnItemChildLongClickListener;

    /** item中的view id，用于{@link #mOnItemChildClickListener} */
    int[] mChildIds;
    /** item中的view id，用于{@link #mOnItemChildLongClickListener} */
    int[] mChildLongIds;

    /**
     * @param layoutResId 布局文件资源id
     */
    public BaseAdapter(@LayoutRes int layoutResId) {
        this.mLayoutResId = layoutResId;
    }

    @Override public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickListener(@NonNull OnItemClickListener<T> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(@NonNull OnItemLongClickListener<T> onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    public void setOnItemChildClickListener(@NonNull OnItemChildClickListener<T> onItemChildClickListener, @IdRes @NonNull int... childIds) {
        // Each call replaces the earlier ids rather than merging with them. An empty id array is
        // stored, but BaseHelpHolderAdapter then attaches no child listeners.
        this.mChildIds                  = childIds;
        this.mOnItemChildClickListener = onItemChildClickListener;
    }

    public void setOnItemChildLongClickListener(@NonNull OnItemChildLongClickListener<T> onItemChildLongClickListener, @IdRes @NonNull int... childIds) {
        this.mChildLongIds                      = childIds;
        this.mOnItemChildLongClickListener = onItemChildLongClickListener;
    }

    /**
     * 追加一批数據
     */
    public void addData(@NonNull List<T> datas) {
        if (!datas.isEmpty()) {
            mDatas.addAll(datas);
        }
    }

    /**
     * @param position item位置
     * @param datas    追加的数据
     */
    public void addData(int position, @NonNull List<T> datas) {
        //数据为空过滤
        if (datas.isEmpty()) {
            return;
        }
        // position may equal the current size to append at the end. Outside 0..size, addAll throws
        // IndexOutOfBoundsException.
        mDatas.addAll(position, datas);
    }

    /**
     * 追加一条数据
     */
    public void addData(@NonNull T data) {
        mDatas.add(data);
    }

    /**
     * @param position item位置
     * @param data     追加的数据
     */
    public void addData(int position, @NonNull T data) {
        // Same bounds as the list overload: 0..size inclusive, otherwise
        // IndexOutOfBoundsException.
        mDatas.add(position, data);
    }

    /**
     * 移除某一个数据
     *
     * @param data 需要移除的数据
     */
    public void remove(@NonNull T data) {
        // Removes only the first element equal by equals(), so later duplicates stay.
        mDatas.remove(data);
    }

    /**
     * 移除某一个数据
     *
     * @param position item位置
     */
    public void remove(int position) {
        // Overload resolution picks this version for an int argument, so with Integer items
        // remove(5) removes index 5, not the value 5.
        mDatas.remove(position);
    }

    /**
     * 移除一批
     *
     * @param datas 需要移除的数据
     */
    public void remove(@NonNull List<T> datas) {
        if (!datas.isEmpty()) {
            // removeAll drops every occurrence of each given element, unlike remove(T), which
            // drops one.
            mDatas.removeAll(datas);
        }
    }

    /**
     * 获取对应位置item数据
     * @param position 需要数据在列表中的位置
     */
    public T get(int position) {
        return mDatas.get(position);
    }

    /**
     * 直接重置原数据列表，达到更新数据的作用
     *
     * @param datas 新数据
     */
    public void resetData(@NonNull List<T> datas) {
        // An empty list leaves the old data untouched, so emptying the list takes clearData.
        if (!datas.isEmpty()){
            mDatas.clear();
            mDatas.addAll(datas);
        }
    }

    /**
     * 清楚全部数据
     */
    public void clearData() {
        mDatas.clear();
    }

    /**
     * 数据列表是否存在该数据
     */
    public boolean contains(@NonNull T data) {
        return mDatas.contains(data);
    }

    /**
     * Item数据绑定从这里回调出来
     *
     * @param helper   holder
     * @param position position
     * @param data     当前item对应的数据
     */
    protected abstract void convert(@NonNull VH helper, int position, T data);
}
