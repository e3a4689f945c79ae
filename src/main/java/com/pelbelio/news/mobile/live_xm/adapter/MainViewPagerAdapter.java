/*
 * Supplies a pager with one fragment per page from the given list, and gives each page an id taken
 * from its category's plate id. Returning POSITION_NONE makes the pager treat every page as
 * changed whenever the data set changes, so pages are rebuilt.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;

import java.util.List;

/**
 * @desc 頂部tab适配器
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private List<VideoCategory> categoryList;

    public MainViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<VideoCategory> categoryList) {
        super(fm);
        this.fragments = fragments;
        this.categoryList = categoryList;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * FragmentPagerAdapter tags each fragment with this id and reuses a fragment that already has
     * that tag, so plate ids keep pages matched to categories when their order changes.
     * categoryList needs at least as many entries as fragments.
     */
    @Override
    public long getItemId(int position) {
        if (categoryList == null) {
            return position;
        }
        return categoryList.get(position).getPlate_id();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE forces the pager to re-create every page on notifyDataSetChanged instead
        // of keeping the current ones.
        return POSITION_NONE;
    }

}
