/*
 * Stand-in for the com.xw.banner banner (a youth-banner fork, not served): only what the app calls.
 * A pager of pictures with their titles (an advert's tag beside it) that moves on by itself every
 * delay, and reports taps and page changes.
 */
package com.xw.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xw.banner.listener.OnBannerListener;
import com.xw.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final ViewPager mPager;
    private final List<Object> mImages = new ArrayList<>();
    private final List<TitleData> mTitles = new ArrayList<>();
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;
    private ViewPager.OnPageChangeListener mPageListener;
    private int mDelay = 2000;
    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (mImages.size() > 1) {
                // From the last page this jumps back to the first, unlike the banner, which loops
                // on to the first page seamlessly.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mImages.size());
                postDelayed(this, mDelay);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only onPageSelected reaches the listener here, unlike the banner, which also
                // passes on page scrolls and scroll-state changes.
                if (mPageListener != null) mPageListener.onPageSelected(position);
            }
        });
    }

    public Banner setImages(List<?> images) {
        mImages.clear();
        mImages.addAll(images);
        return this;
    }

    public Banner setBannerTitles(List<TitleData> titles) {
        mTitles.clear();
        mTitles.addAll(titles);
        return this;
    }

    /**
     * The style is ignored and no indicator is drawn, unlike the banner, which draws its indicator
     * or titles by this style.
     */
    public Banner setBannerStyle(int style) {
        return this;
    }

    public Banner setImageLoader(ImageLoader loader) {
        mImageLoader = loader;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            mPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public Banner setDelayTime(int delay) {
        mDelay = delay;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageListener = listener;
    }

    /** Shows the pages from the first and starts moving on. */
    public Banner start() {
        removeCallbacks(mNext);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                FrameLayout page = new FrameLayout(getContext());
                ImageView image = mImageLoader != null ? mImageLoader.createImageView(getContext()) : new ImageView(getContext());
                page.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (mImageLoader != null) mImageLoader.displayImage(getContext(), mImages.get(position), image);
                if (position < mTitles.size()) {
                    TitleData data = mTitles.get(position);
                    TextView title = new TextView(getContext());
                    title.setText(data.tag == null ? data.title : data.title + "  " + data.tag);
                    title.setTextColor(Color.WHITE);
                    title.setBackgroundColor(0x66000000);
                    page.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                }
                page.setOnClickListener(v -> {
                    if (mListener != null) mListener.OnBannerClick(position);
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        postDelayed(mNext, mDelay);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
