/*
 * Shows the news home screen: a row of channel titles above a swipeable pager of channel pages.
 * Once the activity exists, it fetches the app config on an io thread, stores it, and takes the
 * default tab and the fixed-channel count from it. It then adds the header view and fetches the
 * category list, whether or not the config request succeeded. That list is filtered, saved, and
 * rebuilt from the local channel cache before titles and pages are bound on the main thread. The
 * channel manager is opened for a result, and when it reports edits the cache is reread and the
 * pager rebuilt. Login changes and EventBus string events reload the header menu, and
 * onDestroyView releases every subscription, the login listener and the EventBus registration.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.network.TmOkClient;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.TMNewsMainAdapter;
import com.pelnelix.ventures.tm_qing_news.callback.TMNewsMainCallback;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CategoryHelper;
import com.pelnelix.ventures.tm_qing_news.common.ChannelUtils;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.Logger;
import com.pelnelix.ventures.tm_qing_news.common.NewsUtils;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.BottomConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.ChannelWarp;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;
import com.pelnelix.ventures.tm_qing_news.web.FragmentBackHelper;
import com.pelnelix.ventures.tm_qing_news.widget.QinghaiPagerTitleView;
import com.pelnelix.ventures.tm_qing_news.widget.RightAngleIndicator;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新闻首页
 **/
public class TMNewsMainFragment extends TMFragment implements TMNewsMainCallback {

    /**
     * Title strip bound to mViewPager; it receives a new CommonNavigator on every rebuild of the
     * pager.
     */
    private MagicIndicator magicIndicator;
    private ViewPager mViewPager;
    /**
     * Collects every Rx subscription started here so onDestroyView can cancel them all at once.
     */
    private Disposables disposables = new Disposables();
    /**
     * Number of fixed channels from the app config, passed to the channel cache read; it stays 0
     * when the config request fails.
     */
    private int mFixCount = 0;
    /**
     * Zero-based tab to open first. The config's defaultIndex is one-based, so a defaultIndex of 3
     * gives 2. It is clamped in initIndicatorAndPager.
     */
    private int mStartIndex;
    private TMMainHeadView headView;
    /**
     * Map holding the base domain, attached to the app config before that config is saved.
     */
    private Map<String, Object> header = new HashMap<>();
    private FrameLayout mFrameHead;
    /**
     * Adapter of the current title strip. refreshTitle edits its list, so it is null until
     * categories have loaded once.
     */
    private PagerNavigator pagerNavigator;
    /**
     * Request code for the channel manager, matched again in onActivityResult.
     */
    private static final int REQUEST_CHANNEL = 1;
    /**
     * After a login the tracker user is updated and the header menu reloaded. headView is created
     * only in onActivityCreated, hence the null check.
     */
    private TMLoginManager.OnLoginListener mOnLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            Track.setUser(getContext());
            if (headView != null) {
                headView.loadMenu();
            }
        }

        @Override
        public void onLogout() {
        }
    };
    private int themeColor;
    private Typeface mTypeface;///字体
    /**
     * True only when the base config's isQingHai parses to 1; it switches the title and indicator
     * style in PagerNavigator.
     */
    private boolean isQingHai = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.tm_qing_news_fragment_main, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // A host activity implementing TitleChange hides its own title, because this layout has
        // its own title bar.
        if (getActivity() instanceof TitleChange) {
            ((TitleChange) getActivity()).hideTitle();
        }

        magicIndicator = view.findViewById(R.id.magic_indicator);
        mViewPager = view.findViewById(R.id.news_view_pager);
        mFrameHead = view.findViewById(R.id.frame_title_head);
        //管理界面
        view.findViewById(R.id.manage).setOnClickListener(this);

        // Colour for the selected title and the indicator, read once here and used by
        // PagerNavigator.
        themeColor = ServerConfig.getThemeColor(view.getContext());

        CommonUtils.initTitleBar(getActivity(), view.findViewById(R.id.title_container));

        String baseConfigString = TMSharedPUtil.getTMBaseConfigString(view.getContext());
        // The base config is stored as JSON in shared preferences. If it is absent, the parse
        // below throws.
        BottomConfig bottomConfig = new Gson().fromJson(baseConfigString, BottomConfig.class);

        // Any failure here is caught and leaves isQingHai false: a null config, or a missing or
        // non-numeric value.
        try {
            isQingHai = Integer.parseInt(bottomConfig.isQingHai) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getContext() != null) {
            try {
                // Title font loaded from assets. If loading fails, mTypeface stays null and titles
                // keep the default font.
                mTypeface = Typeface.createFromAsset(getContext().getAssets(), "TitleFont.ttc");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        NewsUtils.initModule(getContext());


        // Filled before the config request so the map attached to the saved config already carries
        // the domain.
        header.put("domain", TMServerConfig.BASE_URL);

        TMLoginManager.registerLoginChangeListener(mOnLoginListener);

        // Built before any request because both config callbacks and the login listener use it.
        headView = new TMMainHeadView(this);

        // Registers uploadMenu; this is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);


        // The map step runs on the io thread, so saving the config and changing the shared SAAS
        // address happen off the main thread.
        Disposable disposable1 = Api.getInstance().service.getAppConfig(1)
                .subscribeOn(Schedulers.io())
                .map(tResult -> {
                    // When data or config is missing, the result passes through unchanged, so
                    // mStartIndex and mFixCount keep their earlier values.
                    if (tResult.data == null || tResult.data.config == null) {
                        Logger.e("app config error");
                        return tResult;
                    }
                    tResult.data.config.header = header;
                    AppConfiger.getInstance().saveConfig(getContext(), tResult.data.config);

                    if (!TextUtils.isEmpty(tResult.data.config.saasDomain)) {
                        // Replaces the client's shared SAAS base address only when the server
                        // sends a non-empty value.
                        TmOkClient.SAAS_V2 = tResult.data.config.saasDomain;
                    }

                    mStartIndex = tResult.data.config.defaultIndex - 1;
                    mFixCount = tResult.data.config.fixedCount;
                    return tResult;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appConfigTResult -> {

                    // The header is added only for a valid config, but the category load below
                    // runs in every case.
                    if (appConfigTResult.data != null && appConfigTResult.data.config != null) {
                        headView.addHeadView(appConfigTResult.data.config, mFrameHead);
                    }

                    loadData();
                }, throwable -> {
                    throwable.printStackTrace();
                    // Even if the config request fails, categories still load with the default
                    // start index and fixed count.
                    loadData();
                });

        disposables.add(disposable1);
    }

    private void loadData() {
        // The category list is filtered and cached on the io thread, then bound on the main
        // thread. On failure only a toast is shown and the pager stays empty.
        Disposable disposable2 = Api.getInstance().service.getCategory()
                .subscribeOn(Schedulers.io())
                .map(this::preHandleCategory)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::initIndicatorAndPager, throwable -> {
                    throwable.printStackTrace();
                    ToastUtils.showToast(getActivity(), "获取分类失败，请检查网络");
                });
        disposables.add(disposable2);
    }

    // 对配置文件二次处理 ： 隐藏不显示的频道 ； 根据插件功能隐藏 某些频道 ； 保存频道到本地
    private List<PCategory.Category> preHandleCategory(PCategory pCategory) {
        // Returns the list read back from the cache rather than the server list, so the user's
        // saved channel choice and order apply.
        if (pCategory.categoryList != null) {
            // Each optional module is detected by loading one of its classes. A
            // ClassNotFoundException means it is absent and its flag stays false.
            boolean havePkgLive = false, havePkgMatrix = false, havePkgShortVideo = false;

            // 直播监测
            try {
                Thread.currentThread()
                        .getContextClassLoader().loadClass("com.pelbelio.news.mobile.live_xm.LiveListFragment");
                havePkgLive = true;
            } catch (ClassNotFoundException e) {
            }

            // 媒体号监测
            try {
                Thread.currentThread()
                        .getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.MatrixFragment");
                havePkgMatrix = true;
            } catch (ClassNotFoundException e) {
            }

            // 媒体号短视频
            try {
                Thread.currentThread()
                        .getContextClassLoader().loadClass("com.ixnevex.matrixnum.ui.ShortVideoListFragment");
                havePkgShortVideo = true;
            } catch (ClassNotFoundException e) {
            }

            // An iterator is used so entries can be removed while walking. Entries with isShow 2
            // are dropped, and so are entries whose module is missing. For example, isOther 1 with
            // typeName "tv" and no live module is removed.
            Iterator<PCategory.Category> it = pCategory.categoryList.iterator();
            while (it.hasNext()) {
                PCategory.Category item = it.next();
                if (item.isShow == 2) {
                    it.remove();
                } else if (isLiveFuc(item) && !havePkgLive) {
                    it.remove();
                } else if (isMatrix(item) && !havePkgMatrix) {
                    it.remove();
                } else if (isShortVideo(item) && !havePkgShortVideo) {
                    it.remove();
                }
            }
        }

        // Saves the filtered server list before the cache is read back below.
        ChannelUtils.saveAllChannel(getActivity(), pCategory.categoryList);

        // Reads the cache split by mFixCount, which the config step set earlier in the same chain.
        return getCategoryFormCache();
    }

    /**
     * True only for channels with isOther 1 whose typeName is live, radio or tv.
     */
    private boolean isLiveFuc(PCategory.Category category) {
        String typeName = category.typeName;
        if (category.isOther == 1) {
            if ("live".equals(typeName) || "radio".equals(typeName) || "tv".equals(typeName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only for channels with isOther 1 whose typeName is matrixFollow or matrixRecommend.
     */
    private boolean isMatrix(PCategory.Category category) {
        String typeName = category.typeName;
        if (category.isOther == 1) {
            if ("matrixFollow".equals(typeName) || "matrixRecommend".equals(typeName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for channels with isOther 1 whose typeName is matrixShortVideo.
     */
    private boolean isShortVideo(PCategory.Category category) {
        String typeName = category.typeName;
        if (category.isOther == 1) {
            if ("matrixShortVideo".equals(typeName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations from onActivityCreated. Clearing the disposables stops pending
        // callbacks from touching views that are gone.
        TMLoginManager.unregisterLoginChangeListener(mOnLoginListener);
        disposables.clear();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Any String posted on the default EventBus reloads the header menu, whatever the string
     * holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uploadMenu(String obj) {
        headView.loadMenu();
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the tracker before it is handled. Only the manage view is given
        // this listener in this file.
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if (id == R.id.search) {
            final Intent intent = new Intent(getActivity(), TMNewsSearchActivity.class);
            startActivity(intent);
        } else if (id == R.id.manage) {
            final Intent intent = new Intent(getActivity(), TMNewsManage2Activity.class);
            // The result comes back to onActivityResult under REQUEST_CHANNEL.
            startActivityForResult(intent, REQUEST_CHANNEL);
        } else if (id == R.id.matrixa) {
            TMNewsNavigateActivity.navigate2Matrixa(getActivity());
        }
    }

    private void initIndicatorAndPager(@NonNull List<PCategory.Category> result) {
        // An index past the end falls back to 0, and a negative one is raised to 0. With 5 tabs, 7
        // becomes 0; with defaultIndex 0, -1 becomes 0.
        mStartIndex = mStartIndex < result.size() ? mStartIndex : 0;
        mStartIndex = Math.max(mStartIndex, 0);

        pagerNavigator = new PagerNavigator(result);
        final CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setSkimOver(true);
        commonNavigator.setAdapter(pagerNavigator);

        // Later rebuilds reuse the adapter with the new list and show the first tab. The first
        // build creates the adapter and opens mStartIndex.
        if (mViewPager.getAdapter() instanceof TMNewsMainAdapter) {
            ((TMNewsMainAdapter) mViewPager.getAdapter()).resetData(result);
            magicIndicator.setNavigator(commonNavigator);
            ViewPagerHelper.bind(magicIndicator, mViewPager);
            mViewPager.setCurrentItem(0);
        } else {
            TMNewsMainAdapter tmNewsMainAdapter = new TMNewsMainAdapter(
                    getContext(),
                    getChildFragmentManager(),
                    result);
            // Keeps up to 8 pages on each side of the current page alive, so swiping back does not
            // recreate them.
            mViewPager.setOffscreenPageLimit(8);
            mViewPager.setAdapter(tmNewsMainAdapter);
            magicIndicator.setNavigator(commonNavigator);
            ViewPagerHelper.bind(magicIndicator, mViewPager);
            mViewPager.setCurrentItem(mStartIndex);
        }

        // Forwards page events to the indicator, which keeps the title strip in step with swipes.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // When the flag says a list video is playing, all videos are released so playback
                // does not continue on a page that is no longer shown.
                if (ServerConfig.itemPlayerPlaying) {
                    GSYVideoManager.releaseAllVideos();
                }
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Reads the saved channels split by mFixCount and keeps only myChannel. It sets fragmentName
     * on each item so the adapter knows which page to build.
     */
    private List<PCategory.Category> getCategoryFormCache() {
        final ChannelWarp channelWarp = ChannelUtils.getChannelWarp(getActivity(), mFixCount);

        List<PCategory.Category> data = new ArrayList<>();
        for (PCategory.Category item : channelWarp.myChannel) {
            item.fragmentName = CategoryHelper.getFragmentName(item);
            data.add(item);
        }

        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result from any request is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CHANNEL) {
            if (data != null) {
                // IS_EDITED defaults to false, and CLICK_POSITION defaults to -1, which means no
                // channel was tapped.
                boolean isEdited = data.getBooleanExtra(TMNewsManage2Activity.IS_EDITED, false);
                int position = data.getIntExtra(TMNewsManage2Activity.CLICK_POSITION, -1);
                if (isEdited) {
                    // After edits the cache is reread on the io thread and the pager rebuilt
                    // before the jump, so the position refers to the new list.
                    Disposable disposable = Observable.create((ObservableOnSubscribe<List<PCategory.Category>>)
                            e -> e.onNext(getCategoryFormCache()))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(categories -> {
                                initIndicatorAndPager(categories);
                                switchPage(position);
                            });
                    disposables.add(disposable);
                    return;
                }

                // With no edits it only jumps; switchPage ignores -1.
                switchPage(position);
            }
        }
    }

    private void switchPage(int position) {
        // Negative means nothing was chosen. The jump is done without animation.
        if (position >= 0) {
            mViewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void scrollItem(int position, boolean isAction) {
        // Lets pages select another tab; isAction chooses whether the move is smooth.
        mViewPager.setCurrentItem(position, isAction);
    }

    public void refreshTitle(String plateName) {
        // Renames every regionalRecommend tab to plateName and redraws the titles. It needs
        // pagerNavigator, so categories must have loaded.
        for (PCategory.Category item : pagerNavigator.categoryList) {
            if ("regionalRecommend".equals(item.typeName)) {
                item.plateName = plateName;
            }
        }
        pagerNavigator.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPress() {
        // Back handling is delegated to the helper, whose result says whether the press was
        // consumed.
        return FragmentBackHelper.handleBackPress(this);
    }

    /**
     * Supplies MagicIndicator with one title view per category and a single indicator, in one of
     * two styles chosen by isQingHai.
     */
    class PagerNavigator extends CommonNavigatorAdapter {
        private List<PCategory.Category> categoryList;

        PagerNavigator(List<PCategory.Category> categoryList) {
            this.categoryList = categoryList;
        }

        @Override
        public int getCount() {
            // A null list gives zero tabs instead of throwing.
            return categoryList == null ? 0 : categoryList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {

            ColorTransitionPagerTitleView simplePagerTitleView;
            // Titles default to 16dp; the Qinghai style uses 14dp.
            float textSize = 16f;
            if (isQingHai) {
                simplePagerTitleView = new QinghaiPagerTitleView(context);
                textSize = 14;
            } else {
                simplePagerTitleView = new ColorTransitionPagerTitleView(context);
            }

            simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            // Unselected titles are grey (90, 90, 90), and the selected title uses themeColor.
            simplePagerTitleView.setNormalColor(
                    Color.rgb(90, 90, 90)
            );

            simplePagerTitleView.setSelectedColor(themeColor);


            if (mTypeface != null) {
                simplePagerTitleView.setTypeface(mTypeface);
            }

            // In the Qinghai style the first character is drawn at 18dp and the rest at 14dp. The
            // span covers index 0 to 1, so plateName must be non-empty.
            if (isQingHai) {
                SpannableString txt = new SpannableString(categoryList.get(index).plateName);
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(18, true);
                txt.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                simplePagerTitleView.setText(txt);
            } else {
                simplePagerTitleView.setText(categoryList.get(index).plateName);
            }

            // Tapping a title selects its page with the default smooth scroll.
            simplePagerTitleView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mViewPager.setCurrentItem(index);
            });

            return simplePagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // The Qinghai style uses RightAngleIndicator. Otherwise a fixed-width line is used:
            // 20dp wide, 2dp tall, 4dp corner radius.
            if (isQingHai) {
                RightAngleIndicator titleIndicator = new RightAngleIndicator(context);
                titleIndicator.setColors(themeColor);
                return titleIndicator;

            } else {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);

                indicator.setLineWidth(CommonUtils.dip2px(context, 20));
                indicator.setLineHeight(CommonUtils.dip2px(context, 2));
                indicator.setRoundRadius(CommonUtils.dip2px(context, 4));
                indicator.setColors(themeColor);
                return indicator;
            }
        }
    }
}
