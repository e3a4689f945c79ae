/*
 * Shows a detail screen for one theme, chosen by the themeId extra. The screen has a header with
 * an image, name, keywords and description, a two-tab strip, and a paged list of related items.
 * onCreate wires the views, builds the adapter, the tab strip and the load-more behaviour, then
 * requests the first page. Later pages are requested by the refresh layout's load-more callback
 * through the same loadData method. Each successful response refills the header via setInfo and
 * appends its list, while mPage tracks the next page to ask for.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.ixnevex.tmkit.dev.track2.TrackUtils;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.PoliticalDetailsAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.Theme;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.bravanex.android.devkit.utils.StatusBarHelper;
import me.bravanex.android.rvhelper.decoration.SimpleDivider;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 政务详情页
 */
public class TMPoliticalDetailsActivity extends TMActivity {
    private View mBackView;
    private MagicIndicator mMagicIndicator;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private ImageView mImvHead;
    private TextView mTvDes, mTvName, mTvIntroduce;
    private ViewGroup mIntroduceContainer;
    /**
     * Holds the subscription of every request so onDestroy can cancel them all at once.
     */
    private Disposables mDisposables = new Disposables();
    private static final int PAGE_SIZE = 10;
    /**
     * Next page number to request; starts at 1 and advances only after a successful response.
     */
    private int mPage = 1;
    private int mThemeId;
    private PoliticalDetailsAdapter mAdapter;
    /**
     * Pairs the show and dismiss tracking events for this screen instance.
     */
    private String mUUID;
    /**
     * Used for the selected tab title and the tab underline.
     */
    private int mThemeColor;

    /**
     * Launch helper; onCreate reads the themeId extra it puts.
     */
    public static void start(Context context, int themeId) {
        Intent starter = new Intent(context, TMPoliticalDetailsActivity.class);
        starter.putExtra("themeId", themeId);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_political_details);
        // Falls back to theme 1 when the intent carries no themeId.
        mThemeId = getIntent().getIntExtra("themeId", 1);

        mBackView = findViewById(R.id.imv_back);
        mMagicIndicator = findViewById(R.id.magic_indicator);
        mRefreshLayout = findViewById(R.id.smart_refresh_layout);
        mRecyclerView = findViewById(R.id.recycler_view);

        mImvHead = findViewById(R.id.imv_head);
        mTvDes = findViewById(R.id.tv_description);
        mTvName = findViewById(R.id.tv_name);
        mTvIntroduce = findViewById(R.id.tv_introduce);
        mIntroduceContainer = findViewById(R.id.introduce_container);

        mBackView.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });

        // Read before initIndicator because the tab strip's title and indicator colors use it.
        mThemeColor = ServerConfig.getThemeColor(this);

        initToolbar();
        initAdapter();
        initIndicator();
        initRefreshAndLoad(this);
        // Loads page 1 directly; later pages come only from the load-more listener.
        loadData();

        // A fresh UUID per screen instance; the same value goes to Track.disDetail in onDestroy so
        // both events can be matched.
        mUUID = TrackUtils.createUUID();
        Track.showDetail(mThemeId, mUUID);
    }


    private void initToolbar() {
        StatusBarHelper.translucent(this);
        // When light status bar mode isn't applied, a black shade with alpha 40 of 255 is used
        // instead.
        if (!StatusBarHelper.setStatusBarLightMode(this)) {
            StatusBarHelper.setShadeColor(this, Color.argb(40, 0, 0, 0));
        }
        StatusBarHelper.offsetViews(mBackView);
    }


    private void initAdapter() {
        mAdapter = new PoliticalDetailsAdapter(R.layout.tm_qing_news_item_political_details);
        // Tapping a row hands the clicked item to NavigateUtils, which picks the destination.
        mAdapter.setOnItemClickListener((position, information, view) -> {
            NavigateUtils.navigate(this, information);
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SimpleDivider(Color.rgb(240, 240, 240)).setDividerHeight(1));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * No ViewPager sits behind this strip; the tabs only switch which content block is visible,
     * which PagerNavigator's click listener handles.
     */
    private void initIndicator() {
        List<String> strings = new ArrayList<>();
        strings.add("相关新闻");
        strings.add("履历介绍");
        CommonNavigator navigator = new CommonNavigator(this);
        // Adjust mode spreads the two titles across the full width.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new PagerNavigator(strings));
        mMagicIndicator.setNavigator(navigator);
    }

    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80f);
        // Pull-down refresh is off, so after onCreate loadData runs only when the list reaches its
        // end.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);
        // Each load-more reuses loadData with the current mPage, so pages are fetched in order 1,
        // 2, 3 and so on.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadData());
    }

    private void loadData() {
        // Requests page mPage of size PAGE_SIZE on the io scheduler and handles the result on the
        // main thread, where views and mPage are touched.
        Disposable disposable = Api.getInstance().service.queryThemeList(mThemeId, mPage, PAGE_SIZE, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The header is set again from each page's info, not only the first page's.
                    setInfo(result.data.info);
                    mPage++;
                    // mPage has already advanced, so with totalPage 3 the third success sets mPage
                    // to 4, 4 > 3, and the footer switches to no-more-data; with totalPage 0 the
                    // first response already ends loading.
                    if (mPage > result.data.totalPage) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        // Ends the load-more animation after 300 ms and leaves further loading
                        // enabled.
                        mRefreshLayout.finishLoadMore(300);
                    }
                    mAdapter.addData(result.data.list);
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    throwable.printStackTrace();
                    // mPage is not advanced on failure, so the next load-more asks for the same
                    // page again.
                    mRefreshLayout.finishLoadMore(false);
                });
        mDisposables.add(disposable);
    }

    /**
     * Info arrives as an untyped JsonElement; only the non-array form is parsed, while an array
     * leaves info null and the header unchanged.
     */
    private void setInfo(JsonElement element) {
        Theme.Info info = null;
        if (!element.isJsonArray()) {
            Gson gson = new Gson();
            try {
                info = gson.fromJson(element, Theme.Info.class);//解析类型为Info的对象
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (info != null) {
            // Loads the theme image, cropped to a circle, into the header image view.
            GlideApp.with(this).load(info.themeImg)
                    .transform(new CropCircleTransformation())
                    .into(mImvHead);
            mTvName.setText(info.themeName);
            mTvDes.setText(info.keyWords);
            mTvIntroduce.setText(info.description);
        }

    }

    @Override
    protected void onDestroy() {
        // Sent before requests are cleared and super runs, using the themeId and UUID set in
        // onCreate.
        Track.disDetail(mThemeId, mUUID);
        // Cancels pending requests so their callbacks don't touch views of the destroyed activity.
        mDisposables.clear();
        super.onDestroy();
    }

    /**
     * Supplies the two fixed tab titles and the underline indicator, reading mThemeColor from the
     * enclosing activity.
     */
    private class PagerNavigator extends CommonNavigatorAdapter {
        private List<String> mTitles;

        PagerNavigator(List<String> titles) {
            mTitles = titles;
        }

        @Override
        public int getCount() {
            return mTitles == null ? 0 : mTitles.size();
        }


        @Override
        public IPagerTitleView getTitleView(Context context, int index) {
            ColorTransitionPagerTitleView pagerTitleView = new ColorTransitionPagerTitleView(context);
            pagerTitleView.setNormalColor(Color.BLACK);
            pagerTitleView.setTextSize(18);
            pagerTitleView.setSelectedColor(mThemeColor);
            pagerTitleView.setText(mTitles.get(index));
            pagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // Tab 0 hides the introduction block and any other tab shows it; the list
                    // itself is left as it is.
                    if (index == 0) {
                        mIntroduceContainer.setVisibility(View.GONE);
                    } else {
                        mIntroduceContainer.setVisibility(View.VISIBLE);
                    }
                    // With no ViewPager bound, selection is pushed by hand: the navigator is
                    // refreshed and onPageSelected moves the highlight to the tapped tab.
                    mMagicIndicator.getNavigator().notifyDataSetChanged();
                    mMagicIndicator.onPageSelected(index);
                }
            });
            return pagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            // Wrap-content mode sizes the underline to the title text; it is 4 dp tall with corner
            // radius 2.
            indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
            indicator.setLineHeight(CommonUtils.dip2px(context, 4));
            indicator.setRoundRadius(2);
            indicator.setColors(mThemeColor);
            return indicator;
        }
    }

}
