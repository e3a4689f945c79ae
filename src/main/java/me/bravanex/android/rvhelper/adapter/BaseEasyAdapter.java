/*
 * Fixes the holder type to HelperHolder, so a subclass supplies only the layout id and convert.
 * Holder creation, listener wiring and binding all come from BaseHelpHolderAdapter.
 */
package me.bravanex.android.rvhelper.adapter;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * <pre>
 *         desc   : 本Adapter使用{@link HelperHolder}，提供的优势：
 *                      1.获取child控件时不用强制转换
 *                      2.使用child控件时可以直接使用而无需itemView.findViewById(int)更加方便
 *                      3.{@link HelperHolder#getView(int)} 内部有返回结果的缓存机制，如果id相同，无需在执行itemView.findViewById(int)
 * </pre>
 */
public abstract class BaseEasyAdapter<T> extends BaseHelpHolderAdapter<T, HelperHolder<T>> {

    public BaseEasyAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * The caller attaches the stored listeners to this holder after it returns.
     */
    @NonNull @Override protected HelperHolder<T> onCreateHelpHolder(View itemView) {
        return new HelperHolder<>(itemView);
    }
}
