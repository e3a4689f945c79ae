/*
 * Inflates one layout for every row and wraps it in the holder a subclass creates, attaching the
 * stored listeners once at that point. Binding stores the position and item on the holder and then
 * hands both to convert.
 */
package me.bravanex.android.rvhelper.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * <pre>
 *         desc   : 本Adapter使用{@link BaseHelperHolder}，Holder由子类在{@link #onCreateHelpHolder(View)}中创建，
 *                  点击、长按监听器在创建Holder时统一设置
 * </pre>
 */
public abstract class BaseHelpHolderAdapter<T, VH extends BaseHelperHolder<T>> extends BaseAdapter<T, VH> {

    public BaseHelpHolderAdapter(int layoutResId) {
        super(layoutResId);
    }

    @NonNull @Override public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself. The parent is passed so
        // that the layout root's params are resolved against it.
        VH helperHolder = onCreateHelpHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false));
        if (mOnItemClickListener != null) {
            helperHolder.setOnItemClickListener(mOnItemClickListener);
        }

        if (mOnItemLongClickListener != null) {
            helperHolder.setOnItemLongClickListener(mOnItemLongClickListener);
        }

        // Child listeners are attached only when at least one id was given. Since this runs once
        // per holder, a listener changed afterwards affects only holders created later.
        if (mOnItemChildClickListener != null && mChildIds != null && mChildIds.length > 0) {
            helperHolder.setOnItemChildClickListener(mOnItemChildClickListener, mChildIds);
        }

        if (mOnItemChildLongClickListener != null && mChildLongIds != null && mChildLongIds.length > 0) {
            helperHolder.setOnItemChildLongClickListener(mOnItemChildLongClickListener, mChildLongIds);
        }

        return helperHolder;
    }

    @Override public void onBindViewHolder(@NonNull VH holder, int position) {
        // Both bind paths end in the payload version with an empty list. Payloads are ignored, so
        // a partial update rebinds the whole row.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        T data = get(position);
        // bind runs before convert, so the holder's stored position and item are current both for
        // click callbacks and for anything convert reads from the holder.
        holder.bind(position, data);
        convert(holder, position, data);
    }

    /**
     * 创建Holder，返回具体类型，使用时不用再强制转换
     */
    @NonNull
    protected abstract VH onCreateHelpHolder(View viewItem);
}
