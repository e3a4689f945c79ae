/*
 * Adds a per-holder cache of child views keyed by id, so repeated lookups in convert skip
 * findViewById.
 */
package me.bravanex.android.rvhelper.adapter;

import android.support.annotation.IdRes;
import android.util.SparseArray;
import android.view.View;

/**
 * <pre>
 *         desc   : 为了方便child控件的使用，减少类型间的强制转换
 *
 * </pre>
 */
public final class HelperHolder<T> extends BaseHelperHolder<T> {

    private SparseArray<View> mViewsCache = new SparseArray<>();

    public HelperHolder(View itemView) {
        super(itemView);
    }

    /**
     * 获取Item中的child view，如果被查找两次以上则有一个缓存控制
     *
     * @param viewId child view id
     */
    public <V extends View> V getView(@IdRes int viewId) {
        View tempView = mViewsCache.get(viewId);
        if (tempView == null) {
            tempView = itemView.findViewById(viewId);
            // A missing view is stored as null, which get treats as absent, so its lookup is
            // retried on every call.
            mViewsCache.put(viewId, tempView);
        }

        return (V) tempView;
    }
}
