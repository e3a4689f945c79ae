/*
 * A ViewPager that maps its own page indexes onto an Adapter's items. In cyclic mode
 * BannerPagerAdapter reports CYCLIC_TIMES pages per item, and every index is folded back with
 * realPosition; startPosition picks a page that shows item 0. Auto play posts mNextPage to itself
 * each interval, while touch, attach and detach stop or restart that chain. Data changes flow from
 * Adapter.notifyDataSetChanged through mObserver, which rebuilds all pages and returns to the
 * start.
 */
package com.bravanex.android.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 轮播图：{@link ViewPager}，可循环（最后一页之后是第一页），可按间隔自动翻页（手指按住时暂停）。
 * 通过 {@link #addOnPageChangeListener(OnPageChangeListener)} 收到的位置都是数据中的位置。
 */
public class Banner extends ViewPager {

    /** 循环时页数为数据条数的这么多倍，从中间开始，两个方向都能一直滑 */
    private static final int CYCLIC_TIMES = 1000;

    private Adapter<?> mAdapter;
    private final BannerPagerAdapter mPagerAdapter = new BannerPagerAdapter();
    /**
     * Registered on the current Adapter. Every change rebuilds all pages, since getItemPosition
     * reports none as kept, and then jumps back to item 0.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mPagerAdapter.notifyDataSetChanged();
            setCurrentItem(startPosition(), false);
        }
    };

    private boolean mCyclic;
    /**
     * Milliseconds; 3 s by default.
     */
    private int mAutoInterval = 3000;
    private boolean mAutoPlay;
    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            int count = mPagerAdapter.getCount();
            // With fewer than two items nothing moves, but the runnable still reposts itself, so
            // paging starts once enough data arrives.
            if (realCount() > 1) {
                int next = getCurrentItem() + 1;
                if (next < count) {
                    setCurrentItem(next, true);
                } else {
                    // the end of the cyclic pages or of the plain list: back to the first page
                    setCurrentItem(startPosition(), !mCyclic);
                }
            }
            // Reposts itself every time; only removeCallbacks ends the chain.
            postDelayed(this, mAutoInterval);
        }
    };

    public Banner(@NonNull Context context) {
        super(context);
    }

    public Banner(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是否循环，须在 {@link #setAdapter(Adapter)} 之前设置
     */
    public void setCyclicEnable(boolean cyclic) {
        mCyclic = cyclic;
    }

    /**
     * @param interval 自动翻页间隔，毫秒
     */
    public void setAutoInterval(int interval) {
        mAutoInterval = interval;
    }

    /**
     * 翻页动画时长为 ViewPager 默认时长的 factor 倍，0 为直接跳页
     */
    public void setScrollDurationFactor(final double factor) {
        try {
            // Replaces ViewPager's private mScroller by reflection with one whose scrolls last
            // factor times the requested duration.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext(), new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    // Ease-out curve (t−1)^5 + 1: t = 0.5 gives 0.96875, so most of the distance
                    // is covered early.
                    return t * t * t * t * t + 1.0f;
                }
            }) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // factor 2 doubles a scroll's length; factor 0 makes the duration 0, an
                    // instant jump.
                    super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
                }
            });
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // another ViewPager build: keep its own scroll speed
        }
    }

    public void setAdapter(Adapter<?> adapter) {
        // Unregistering from the old adapter keeps its later notifications from moving this
        // banner. adapter must not be null.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        // mPagerAdapter is a PagerAdapter, so this calls ViewPager's own setAdapter, not this
        // overload.
        setAdapter(mPagerAdapter);
        setCurrentItem(startPosition(), false);
    }

    /**
     * 开始自动翻页，间隔 {@link #setAutoInterval(int)}；再次调用重新计时
     */
    public void autoPay() {
        mAutoPlay = true;
        // Removing any pending run first keeps a single chain scheduled, so the timer restarts
        // instead of doubling.
        removeCallbacks(mNextPage);
        postDelayed(mNextPage, mAutoInterval);
    }

    @Override
    public void addOnPageChangeListener(@NonNull final OnPageChangeListener listener) {
        // Each listener is wrapped so positions arrive folded to item indexes; offsets and scroll
        // state pass through unchanged.
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(realPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mAutoPlay) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Pressing stops the timer. Lifting or cancelling restarts a full interval, so
                // after a swipe the next page waits the whole delay.
                removeCallbacks(mNextPage);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                autoPay();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoPlay) {
            // mAutoPlay survives detaching, so play resumes when the view is attached again.
            autoPay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-posting chain while the view is off the window.
        removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }

    private int realCount() {
        return mAdapter == null ? 0 : mAdapter.getItems().size();
    }

    private int realPosition(int position) {
        int realCount = realCount();
        // Example: with 5 items, pager page 2503 maps to item 3. Empty data maps to 0.
        return realCount == 0 ? 0 : position % realCount;
    }

    /**
     * The first item: in the middle of the cyclic pages, so the user can also swipe backwards.
     */
    private int startPosition() {
        int count = mPagerAdapter.getCount();
        int realCount = realCount();
        // Cyclic with 5 items: count is 5000 and count/2 is 2500, already a multiple of 5, so page
        // 2500 shows item 0. In plain mode count/2 is below realCount, so subtracting its
        // remainder gives 0.
        return realCount == 0 ? 0 : count / 2 - (count / 2) % realCount;
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            int realCount = realCount();
            // A single item is not repeated, so it cannot be swiped onto itself; 5 items in cyclic
            // mode give 5000 pages.
            return mCyclic && realCount > 1 ? realCount * CYCLIC_TIMES : realCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int realPosition = realPosition(position);
            // The unchecked cast lets the item read from the adapter's own list go back into that
            // adapter's getItemView.
            Adapter<Object> adapter = (Adapter<Object>) mAdapter;
            View view = adapter.getItemView(container, adapter.getItems().get(realPosition), realPosition);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // every page is rebuilt from the new data
            return POSITION_NONE;
        }
    }
}
