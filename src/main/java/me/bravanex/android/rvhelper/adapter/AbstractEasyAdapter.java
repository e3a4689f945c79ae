/*
 * Abstract pass-through subclass; its constructor just forwards the item layout resource.
 */
package me.bravanex.android.rvhelper.adapter;

/**
 * {@link BaseEasyAdapter} 的另一个名字，子类只需实现 convert
 */
public abstract class AbstractEasyAdapter<T> extends BaseEasyAdapter<T> {

    public AbstractEasyAdapter(int layoutResId) {
        super(layoutResId);
    }
}
