/*
 * Supplies the title tabs and underline indicator for a pager indicator tied to a ViewPager: there
 * is one colour-changing title per name in the list, and clicking a title moves the pager to that
 * page. Colours, text size and indicator size sit in fields that are read only when views are
 * built, so the setters must run before the navigator asks for views. Views already built keep the
 * old values.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 标题导航
 */

public class TMPagerNavigator extends CommonNavigatorAdapter {


    /**
     * Grey for unselected titles; the selected title and the indicator both use the theme colour
     * given to the constructor.
     */
    private int _normalColor = Color.rgb(90,90,90);
    private float _textSize = 16.0f;
    private float _lineWidth = 36.0f;
    private float _lineHeight = 8.0f;
    private float _roundRadius = 8.0f;

    private List<String> _navigatorName;
    private ViewPager _viewPager;
    private int _themeColor;

    public TMPagerNavigator(ViewPager viewPager, List<String> navigatorName, int themeColor){
        _navigatorName = navigatorName;
        _viewPager = viewPager;
        _themeColor = themeColor;
    }


    public void setIndicatorSize(float w, float h, float roundRadius){
        _lineWidth = w;
        _lineHeight = h;
        _roundRadius = roundRadius;
    }

    public void setTextSize(float sp){
        _textSize = sp;
    }

    @Override
    public int getCount() {
        // A null name list counts as zero tabs instead of throwing.
        return _navigatorName == null ? 0 : _navigatorName.size();
    }
    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);

        titleView.setNormalColor(_normalColor);
        titleView.setTextSize(_textSize);
        titleView.setSelectedColor(_themeColor);
        titleView.setText(_navigatorName.get(index));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                // index is the tab position captured when this view was made, so each title jumps
                // to its own page.
                _viewPager.setCurrentItem(index);
            }
        });

        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // Exact mode draws the line at the fixed _lineWidth as given, rather than sizing it to the
        // title.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineWidth(_lineWidth);
        indicator.setLineHeight(_lineHeight);
        indicator.setRoundRadius(_roundRadius);
        indicator.setColors(_themeColor);
        return indicator;
    }
}
