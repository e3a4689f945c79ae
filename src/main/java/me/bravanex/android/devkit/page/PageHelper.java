/*
 * Tracks which page of a paged list to request next and turns each server response into listener
 * callbacks. The caller registers all six listeners through the chained setters, calls load with
 * each response or error when a request fails, and calls refresh to restart. All three of those
 * throw if any listener is unset. The page counter advances only on success, and whether it equals
 * the start page decides between first-screen and load-more handling.
 */
package me.bravanex.android.devkit.page;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * APP 端分页辅助类
 *
 * @param <T> {@link me.bravanex.android.devkit.page.PageModel#data}
 */
public class PageHelper<T> {

    /**
     * 起始页为0
     */
    public static final int START_ZERO = 0;

    /**
     * 起始页为1
     */
    public static final int START_ONE = 1;

    /**
     * Page the next load or error applies to; starts at mStartPage.
     */
    private int mPage;

    private int mSize;

    private int mStartPage;

    private PageListener mOnFirstFailListener;

    private PageListener mOnLoadMoreFailListener;

    private PageListener mOnEmptyListener;

    private PageListener mOnNoMoreDataListener;

    private PageListener mOnClearDataListener;

    private OnAddDataListener<T> mOnAddDataListener;

    /**
     * The start page is also the first page requested. size must be above zero, or succeed divides
     * by zero.
     */
    public PageHelper(int size, @StartPage int startPage) {
        mPage = 1;
        mSize = size;
        mStartPage = startPage;
        mPage = startPage;
    }

    /**
     * 设置首屏失败时监听
     *
     * @param listener 监听
     */
    public PageHelper<T> setOnFirstFailListener(PageListener listener) {
        mOnFirstFailListener = listener;
        return this;
    }

    /**
     * 设置加载更多失败时监听
     *
     * @param listener 监听
     */
    public PageHelper<T> setOnLoadMoreFailListener(PageListener listener) {
        mOnLoadMoreFailListener = listener;
        return this;
    }

    /**
     * 设置首屏为空时监听
     *
     * @param listener 监听
     */
    public PageHelper<T> setOnEmptyListener(PageListener listener) {
        mOnEmptyListener = listener;
        return this;
    }

    /**
     * 设置无更多数据时监听
     *
     * @param listener 监听
     */
    public PageHelper<T> setOnNoMoreDataListener(PageListener listener) {
        mOnNoMoreDataListener = listener;
        return this;
    }

    /**
     * 设置清空数据时监听
     *
     * @param listener 监听
     */
    public PageHelper<T> setClearDataListener(PageListener listener) {
        mOnClearDataListener = listener;
        return this;
    }

    /**
     * 设置新增数据时监听
     *
     * @param listener 监听
     */
    public PageHelper<T> setOnAddDataListener(OnAddDataListener<T> listener) {
        mOnAddDataListener = listener;
        return this;
    }

    /**
     * 加载列表
     *
     * @param pageModel {@link PageModel} 接口数据
     */
    public void load(PageModel<T> pageModel) {
        // A null data list counts as failure, while an empty one counts as success.
        check();
        if (pageModel.data == null) {
            fail();
            return;
        }
        succeed(pageModel);
    }

    public void error() {
        check();
        fail();
    }

    /**
     * Listeners are checked in field order, so the exception names the first missing one.
     */
    private void check() {
        if (mOnFirstFailListener == null) {
            throw new NullPointerException("未设置首屏失败监听");
        } else if (mOnLoadMoreFailListener == null) {
            throw new NullPointerException("未设置加载更多失败监听");
        } else if (mOnEmptyListener == null) {
            throw new NullPointerException("未设置首屏为空监听");
        } else if (mOnNoMoreDataListener == null) {
            throw new NullPointerException("未设置无更多数据时监听");
        } else if (mOnClearDataListener == null) {
            throw new NullPointerException("未设置清空数据监听");
        } else if (mOnAddDataListener == null) {
            throw new NullPointerException("未设置新增数据监听");
        }
    }

    private void fail() {
        // The page is not advanced on failure, so a retry requests the same page.
        if (mPage == mStartPage) {
            mOnFirstFailListener.callback();
        } else {
            mOnLoadMoreFailListener.callback();
        }
    }

    private void succeed(PageModel<T> pageModel) {
        if (mPage == mStartPage) {
            // Clearing only here means a refresh keeps old items until new first-page data
            // arrives.
            mOnClearDataListener.callback();
            if (pageModel.data.isEmpty()) {
                mOnEmptyListener.callback();
            } else {
                mOnAddDataListener.onAddData(pageModel.data, true);
            }
        } else {
            mOnAddDataListener.onAddData(pageModel.data, false);
        }
        mPage++;
        // Ceiling division: total 45 and size 10 give (45 + 9) / 10 = 5 pages.
        int pages = (pageModel.total + mSize - 1) / mSize;
        // Zero-based pages end at pages - 1. Loading page 4 of 5 sets mPage to 5, and 5 + 1 > 5
        // reports no more data. With one-based pages, loading page 5 sets mPage to 6 > 5.
        if (mStartPage == START_ZERO) {
            if (mPage + 1 > pages) {
                mOnNoMoreDataListener.callback();
            }
        } else {
            if (mPage > pages) {
                mOnNoMoreDataListener.callback();
            }
        }
    }

    public int getCurrentPage() {
        return mPage;
    }

    /**
     * Only rewinds the counter; the list is cleared by the next successful load.
     */
    public void refresh() {
        check();
        mPage = mStartPage;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface StartPage {
    }
}
