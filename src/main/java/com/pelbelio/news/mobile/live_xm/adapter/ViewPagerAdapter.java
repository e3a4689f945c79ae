/*
 * Pages through caller-supplied fragments, taking the page count from the categories list, so
 * fragments and categories must line up index by index.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private List<Fragment> fragmentList;
    private List<VideoCategory> categories;

    public ViewPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragmentList, List<VideoCategory> categories) {
        super(fm);
        this.context = context;
        this.fragmentList = fragmentList;
        this.categories = categories;
    }

    //重新赋值
    public void resetData(List<Fragment> list) {
        // If either list is null, nothing changes; otherwise the list given to the constructor is
        // refilled in place.
        if (fragmentList == null || list == null) {
            return;
        }
        fragmentList.clear();
        fragmentList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        if (categories == null) {
            return 0;
        }
        return categories.size();
    }


    @Override
    public long getItemId(int position) {
        if (categories == null) {
            return position;
        }
        // FragmentPagerAdapter names each fragment by this id. With POSITION_NONE below, every
        // refresh rebuilds all pages, but a page whose plate id is unchanged reattaches its
        // existing fragment rather than calling getItem.
        return categories.get(position).getPlate_id();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
