/*
 * Feeds the news home ViewPager with one page per channel category, each built on demand by
 * CategoryHelper. The adapter copies the list it is given. resetData replaces that list and forces
 * every page to be rebuilt. Each page's tab title is the category's plateName.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.pelnelix.ventures.tm_qing_news.common.CategoryHelper;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the news home, one per channel, each made by CategoryHelper from its channel.
 */
public class TMNewsMainAdapter extends FragmentStatePagerAdapter {

    private final Context mContext;
    /**
     * A private copy, so later changes to the caller's list do not reach the pager until resetData
     * is called.
     */
    private final List<PCategory.Category> mData = new ArrayList<>();

    public TMNewsMainAdapter(Context context, FragmentManager fm, List<PCategory.Category> data) {
        super(fm);
        mContext = context;
        mData.addAll(data);
    }

    public void resetData(List<PCategory.Category> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = CategoryHelper.newInstance(mContext, mData.get(position));
        // a channel whose page can't be made shows an empty page
        return fragment != null ? fragment : new Fragment();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mData.get(position).plateName;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
        // reordered or replaced channel list shows no stale fragments.
        return PagerAdapter.POSITION_NONE;
    }
}
