/*
 * Gives a ViewPager one TMNewsNoLazyPageFragment per sub-plate. The plate's id is passed as the
 * "plate_id" argument, and the plate's name is used as the tab title.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNoLazyPageFragment;

import java.util.List;

/**
 * The sub-plates of a political channel, one news page each.
 */
public class TMPoliticalAdapter extends FragmentStatePagerAdapter {

    private final List<Plates.Plate> mPlates;

    public TMPoliticalAdapter(FragmentManager fm, List<Plates.Plate> plates) {
        super(fm);
        mPlates = plates;
    }

    @Override
    public Fragment getItem(int position) {
        TMNewsNoLazyPageFragment fragment = new TMNewsNoLazyPageFragment();
        Bundle bundle = new Bundle();
        // The plate id goes into arguments rather than a constructor parameter, because arguments
        // survive when the state adapter recreates the fragment.
        bundle.putInt("plate_id", mPlates.get(position).plateId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so getItem and getPageTitle are never called with it.
        return mPlates == null ? 0 : mPlates.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPlates.get(position).plateName;
    }
}
