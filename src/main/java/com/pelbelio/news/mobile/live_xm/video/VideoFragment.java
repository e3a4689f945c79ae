/*
 * Builds a video tab with a top bar holding a create-live button and a channel-manage button,
 * above a ViewPager of channel pages with a MagicIndicator title strip. On view creation it
 * fetches the app config, saves it, chooses between the two live-list implementations and checks
 * live permission. It then loads categories, first requesting storage permission on Android 6.0
 * and later. getCategory merges the server list with the saved channel selection, and addFragment
 * turns each category into a page chosen by component id or template id. Playback is released when
 * pages change in this pager or in a parent ViewPager, and every subscription goes into one
 * Disposables container that onDestroyView clears.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.rep.PermissonRep;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.AgentWebFragment;
import com.pelbelio.news.mobile.live_xm.LazyFragment;
import com.pelbelio.news.mobile.live_xm.LiveGraphicActivity;
import com.pelbelio.news.mobile.live_xm.LiveHistoryListActivity;
import com.pelbelio.news.mobile.live_xm.LiveListFragment;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.ViewPagerAdapter;
import com.pelbelio.news.mobile.live_xm.audio.AudioPlayManger;
import com.pelbelio.news.mobile.live_xm.chanel.ChanelManageActivity;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.common.CountUtils;
import com.pelbelio.news.mobile.live_xm.helper.FragmentBackHelper;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.new_live.ui.Live2ListFragment;
import com.pelbelio.news.mobile.live_xm.player.floating.FloatWindow;
import com.pelbelio.news.mobile.live_xm.pojo.ApiRes;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.pojo.TResult;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelbelio.news.mobile.live_xm.util.ChannelUtils;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoListFragment;
import com.pelbelio.news.mobile.live_xm.video.ui.WaterFallFragment;
import com.pelbelio.news.mobile.live_xm.video.ui.WaterFallRectangleFragment;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.devkit.network.TmOkClient;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.TMThemeManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;

public class VideoFragment extends TMFragment {
    /**
     * Request code that links the channel-manage launch in onCreateView to its handling in
     * onActivityResult; the two must stay equal.
     */
    public static final int CHANEL_ADD = 4369;
    // 标识直播模块
    private static final String TYPE_LIVE = "videoa01";
    // 广播电台
    private static final String TYPE_RADIO = "radio";
    // 电视台
    private static final String TYPE_TV = "tv";
    // 原创电视台
    private static final String TYPE_ORIGINAL_TV = "originalTv";
    // 原创广播电台
    private static final String TYPE_ORIGINAL_RADIO = "originalRadio";

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Rebuilt by every addFragment call, in the same order as the category list, so that pager
     * index i and title index i describe the same category.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    /**
     * Holds a single "domain" entry set to the server base URL. It is attached to the saved
     * config's header and sent as headers to the V2 permission endpoint.
     */
    private Map<String, Object> headParams = new HashMap<>();
    private ImageView addImageView;
    /**
     * Set to true in getCategory when the server returns two or fewer categories. It then hides
     * the add button and switches the title strip to adjust mode.
     */
    private boolean mNeedHideChannel = false;
    /**
     * Cached in onActivityCreated; dip2px reads it, so it must be set before any indicator is
     * built.
     */
    private Context context;
    private int nightThemeColor;
    private int themeColor;
    private ImageView ivLiveCreate;
    private PopupWindow popupWindow;
    private Typeface mTypeface;
    /**
     * Guards hookParentViewPager so that repeated onResume calls attach only one listener to the
     * parent pager.
     */
    private boolean mHasAdd;

    /**
     * Registered in onActivityCreated and unregistered in onDestroyView. Login refreshes the
     * stored user and re-checks live permission. Logout hides the create button, and INVISIBLE
     * keeps its layout space.
     */
    private TMLoginManager.OnLoginListener loginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            VideoUtils.setUser(getContext());
            getLivePermission();
        }

        @Override
        public void onLogout() {
            ivLiveCreate.setVisibility(View.INVISIBLE);
        }
    };

    private Disposables disposables = new Disposables();
    /**
     * Set from the fetched config before categories load, so addFragment already knows which live
     * list to build.
     */
    private boolean isLiveV2 = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_fragment_layout, container, false);
        VideoUtils.initModule(getContext());
        View titleBarBg = view.findViewById(R.id.title_container);
        // When the toolbar is hidden, a separate indicator-top view is shown and styled in place
        // of the title bar.
        if (VideoUtils.sHideToolbar) {
            titleBarBg.setVisibility(View.GONE);
            View indicatorTop = view.findViewById(R.id.indicator_top);
            indicatorTop.setVisibility(View.VISIBLE);
            CommonUtils.initIndicatorTop(getActivity(), indicatorTop);
        } else {
            CommonUtils.initTitleBar(getActivity(), titleBarBg);
        }
        viewPager = view.findViewById(R.id.news_view_pager);
        magicIndicator = view.findViewById(R.id.magic_indicator);
        addImageView = view.findViewById(R.id.iv_add);
        ivLiveCreate = view.findViewById(R.id.create_btn);

        CommonUtils.setImageColor(ivLiveCreate);
        ivLiveCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                showPopupWindow();
            }
        });
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                Intent intent = new Intent(getActivity(), ChanelManageActivity.class);
                intent.putExtra("type", "video");
                startActivityForResult(intent, CHANEL_ADD);
            }
        });

        // Filled before the config request so the header map attached to the saved config already
        // holds the domain.
        headParams.put("domain", TMServerConfig.BASE_URL);
        // Config request with argument 1. Category loading starts from both the success and the
        // error callbacks, so the pager is built even when the config fails. It runs only after
        // this call finishes, which lets isLiveV2 be settled first.
        Disposable disposable = Api.getInstance().service.getAppConfig(1)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TResult<AppConfig>>() {
                    @Override
                    public void accept(TResult<AppConfig> appConfigTResult) throws Exception {
                        // Saving the config, the SAAS domain override, the V2 flag and the
                        // permission check happen only when both data and config are present.
                        // Category loading below still runs when they are missing.
                        if (appConfigTResult.data != null && appConfigTResult.data.config != null) {
                            appConfigTResult.data.config.header = headParams;
                            AppConfiger.getInstance().saveConfig(getContext(), appConfigTResult.data.config);
                            if (!TextUtils.isEmpty(appConfigTResult.data.config.saasDomain)) {
                                // Overrides the client's V2 SAAS host only for a non-empty value;
                                // otherwise the existing value is kept.
                                TmOkClient.SAAS_V2 = appConfigTResult.data.config.saasDomain;
                            }
                            if ("V2".equals(appConfigTResult.data.config.liveVersion)) {
                                isLiveV2 = true;
                            }
                            getLivePermission();
                        }
                        // Below Android 6.0 storage permissions are granted at install time, so
                        // categories load directly. From 6.0 on they go through a runtime request
                        // first.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            getCategory();
                        } else {
                            readExternalStorage();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            getCategory();
                        } else {
                            readExternalStorage();
                        }
                    }
                });
        disposables.add(disposable);

        CountUtils.upload(getContext());
        return view;
    }


    private void showPopupWindow() {
        // The popup is built on first use and then reused, so its listeners and layout are created
        // once per fragment instance.
        if (null == popupWindow) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.layout_video_popup, null);
            LinearLayout linearContainerVideo = view.findViewById(R.id.linear_video);
            LinearLayout linearContainerImgAndTxt = view.findViewById(R.id.linear_img_txt);

            // Each entry opens its activity and then dismisses the popup, so it does not stay open
            // on return.
            linearContainerVideo.setOnClickListener((v) -> {
                AutoTrackerAgent.onViewClick(v);
                startActivity(new Intent(getActivity(), LiveHistoryListActivity.class));
                popupWindow.dismiss();
            });
            linearContainerImgAndTxt.setOnClickListener((v) -> {
                AutoTrackerAgent.onViewClick(v);
                startActivity(new Intent(getActivity(), LiveGraphicActivity.class));
                popupWindow.dismiss();
            });
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(getActivity().getDrawable(R.drawable.live_xm_select_bg));
            // With a background drawable set, outside-touchable plus focusable lets a tap outside
            // or the back key dismiss the popup.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

        }
        popupWindow.showAsDropDown(ivLiveCreate, -20, 20, 5);

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView tvTitle = view.findViewById(R.id.tv_title);
        // Without arguments the title text from the layout is kept; the title color is applied
        // either way.
        if (getArguments() != null) {
            String title = getArguments().getString("title");
            tvTitle.setText(title);
        }
        CommonUtils.setTitleColor(tvTitle);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getContext() != null) {
            // A missing or unreadable font asset leaves mTypeface null, and the tab titles then
            // use the default typeface.
            try {
                mTypeface = Typeface.createFromAsset(getContext().getAssets(), "TitleFont.ttc");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TMLoginManager.registerLoginChangeListener(loginListener);
        context = getContext();
        // Color.parseColor throws on a malformed string, so the stored theme color values must be
        // in a form it accepts.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(context));
        boolean isNightTheme = TMSharedPUtil.getTMNight(context);
        TMThemeManager.setThemeMode(isNightTheme ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
        onThemeChanged();
    }


    @Override
    public void onResume() {
        super.onResume();
        // If the parent is not a ViewPager, mHasAdd stays false and the check runs again on each
        // resume.
        if (!mHasAdd) {
            hookParentViewPager();
        }
    }

    private void hookParentViewPager() {
        // Applies only when this fragment's root view sits directly inside a ViewPager, meaning
        // the whole tab is itself a page of an outer pager.
        if (getView() != null && getView().getParent() instanceof ViewPager) {
            ViewPager parentPager = (ViewPager) getView().getParent();
            parentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // When the outer pager switches away and no floating window exists, all video
                    // and audio are released and a "stop_tv_original" event is posted on the
                    // default EventBus for subscribers to stop playback. With a floating window
                    // present nothing is released, so that playback continues.
                    if (FloatWindow.get() == null) {
                        GSYVideoManager.releaseAllVideos();
                        AudioPlayManger.releaseAll();
                        EventBus.getDefault().post("stop_tv_original");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            mHasAdd = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHANEL_ADD:
                // After channels were edited, the page list is rebuilt from the stored selection
                // only. Null means no fresh server list is merged. The read runs on the io thread
                // and the pages are rebuilt on the main thread.
                if (resultCode == Activity.RESULT_OK) {
                    Observable<List<VideoCategory>> observable = Observable.create(new ObservableOnSubscribe<List<VideoCategory>>() {
                        @Override
                        public void subscribe(ObservableEmitter<List<VideoCategory>> e) throws Exception {
                            e.onNext(getCategoryFormCache(null));
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    Disposable disposable = observable.subscribe(this::addFragment);
                    disposables.add(disposable);
                }
                break;
        }
    }

    public void readExternalStorage() {
        // The success callback calls getCategory whatever the granted value is, so categories load
        // even if the user denies. The toast appears only if the permission stream itself errors.
        Disposable disposable = new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe((granted) -> getCategory(), e -> ToastUtil.showToast("需要获取相关权限"));
        disposables.add(disposable);
    }

    /**
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 权限结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked; categories load when it is granted.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getCategory();
        }
    }

    private void getCategory() {
        // The server list is saved with the "video" key, then, when it has more than two entries,
        // it is replaced by the user's channel selection from getCategoryFormCache. Three entries
        // give the cached selection; two give the raw list with the add button hidden. The map
        // step runs on the io thread.
        Disposable disposable = Api.getInstance().service.getCategory(1, 1, null)
                .subscribeOn(Schedulers.io())
                .map(new Function<ApiRes<List<VideoCategory>>, List<VideoCategory>>() {
                    @Override
                    public List<VideoCategory> apply(ApiRes<List<VideoCategory>> listApiRes) throws Exception {
                        ChannelUtils.saveAllChannel(getActivity(), listApiRes.data, "video");
                        // Null data makes map return null, which RxJava 2 rejects, so that case
                        // ends in the error toast rather than in addFragment.
                        if (listApiRes.data != null && listApiRes.data.size() > 2) {
                            return getCategoryFormCache(listApiRes.data);
                        } else {
                            mNeedHideChannel = true;
                            return listApiRes.data;
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<VideoCategory>>() {
                    @Override
                    public void accept(List<VideoCategory> list) throws Exception {
                        addImageView.setVisibility(mNeedHideChannel ? View.GONE : View.VISIBLE);
                        addFragment(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ToastUtil.showToast("获取分类失败，请检查网络");
                    }
                });
        disposables.add(disposable);
    }

    private List<VideoCategory> getCategoryFormCache(List<VideoCategory> data) {
        // Passes data through to ChannelUtils.getChannelWarp under the "video" key and keeps only
        // its myChannel list. getCategory passes the server list; onActivityResult passes null.
        return ChannelUtils.getChannelWarp(getActivity(), "video", data).myChannel;
    }

    private void addFragment(@NonNull List<VideoCategory> data) {
        // Clearing first means each call fully replaces the pages. For example, categories [live
        // component, template 8, template 3] become [live list, WaterFallFragment,
        // VideoListFragment].
        fragmentList.clear();
        for (VideoCategory category : data) {
            LazyFragment fragment = null;
            // Only categories with is_component 1 and a non-empty component id are checked against
            // the five known ids. A component id matching none of them falls through to the
            // template-based page below.
            if (category.getIs_component() == 1 && !TextUtils.isEmpty(category.getComponent_id())) {
                String componentId = category.getComponent_id();
                if (TYPE_LIVE.equals(componentId)) {
                    Bundle b = new Bundle();
                    // The V2 live list receives the category's other_plate_id as "plate_id"; the
                    // older LiveListFragment gets no arguments.
                    if (isLiveV2) {
                        int liveCityId = category.getOther_plate_id();
                        b.putInt("plate_id", liveCityId);
                        Fragment liveFragment = new Live2ListFragment();
                        liveFragment.setArguments(b);
                        fragmentList.add(liveFragment);
                    } else {
                        //直播
                        fragmentList.add(new LiveListFragment());
                    }
                    continue;
                } else if (TYPE_RADIO.equals(componentId)) {
                    Bundle b = new Bundle();
                    b.putString("title", category.getPlate_name());
                    // Radio and TV pages are web pages whose URL is the server base URL plus a
                    // fixed path, and whose title is the category's plate name.
                    b.putString("load_url", TMServerConfig.BASE_URL + "/application/tvradio/h5/gbList.html");
                    Fragment fragment1 = AgentWebFragment.newInstance(b);
                    fragmentList.add(fragment1);
                    continue;
                } else if (TYPE_TV.equals(componentId)) {
                    Bundle b = new Bundle();
                    b.putString("title", category.getPlate_name());
                    b.putString("load_url", TMServerConfig.BASE_URL + "/application/tvradio/h5/tvList.html");
                    Fragment fragment1 = AgentWebFragment.newInstance(b);
                    fragmentList.add(fragment1);
                    continue;
                } else if (TYPE_ORIGINAL_TV.equals(componentId)) {
                    // Created by class name through Fragment.instantiate, so that class must be
                    // present at runtime or instantiation throws.
                    Fragment originalTv = Fragment.instantiate(getContext(), "com.ixnevex.tvlive2.ui.TvShowDetailsFragment");
                    fragmentList.add(originalTv);
                    continue;
                } else if (TYPE_ORIGINAL_RADIO.equals(componentId)) {
                    Fragment originalRadio = Fragment.instantiate(getContext(), "com.ixnevex.tvlive2.ui.RadioDetailsNewFragment");
                    fragmentList.add(originalRadio);
                    continue;
                }
            }
            // Template 8 gives WaterFallFragment, template 15 gives WaterFallRectangleFragment,
            // and any other value gives VideoListFragment; each receives the category's plate_id.
            if (category.getTemplate_id() == 8) {
                fragment = new WaterFallFragment();
            } else if (category.getTemplate_id() == 15) {
                fragment = new WaterFallRectangleFragment();
            } else {
                fragment = new VideoListFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("plate_id", category.getPlate_id());
            fragment.setArguments(bundle);
            fragmentList.add(fragment);
        }

        // The adapter gets both the page list and the category list, which were built in the same
        // order.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), getContext(), fragmentList, data);
        viewPager.setAdapter(pagerAdapter);
        // Setting the offscreen limit to the page count keeps every page alive instead of
        // destroying pages that scroll out of view.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.setCurrentItem(0);
        final CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setSkimOver(true);
        if (mNeedHideChannel) {
            // With few channels, adjust mode lets the titles share the strip's width instead of
            // scrolling.
            commonNavigator.setAdjustMode(true);
        }
        commonNavigator.setAdapter(new PagerNavigator(data));
        magicIndicator.setNavigator(commonNavigator);
        // The pager's scroll, selection and state events are forwarded by hand so the
        // MagicIndicator follows the pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Video is kept alive while a floating window exists, but audio is always released
                // on a page change.
                if (FloatWindow.get() == null) {
                    GSYVideoManager.releaseAllVideos();
                }
                AudioPlayManger.releaseAll();
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }


    /**
     * Supplies the title strip from the same category list given to the pager adapter, so tapping
     * title i selects page i.
     */
    private class PagerNavigator extends CommonNavigatorAdapter {
        private List<VideoCategory> titleList;

        PagerNavigator(List<VideoCategory> data) {
            titleList = data;
        }

        @Override
        public int getCount() {
            // A null list counts as zero titles, so the strip stays empty.
            return null == titleList ? 0 : titleList.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
            colorTransitionPagerTitleView.setNormalColor(Color.rgb(90, 90, 90));
            colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            colorTransitionPagerTitleView.setSelectedColor(themeColor);
            if (mTypeface != null) {
                colorTransitionPagerTitleView.setTypeface(mTypeface);
            }
            colorTransitionPagerTitleView.setText(titleList.get(index).getPlate_name());
            colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    viewPager.setCurrentItem(index);
                }
            });

            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            // The line is a fixed 20dp wide and 2dp tall with 4dp corner radius, converted to
            // pixels with dip2px.
            indicator.setLineWidth(dip2px(20));
            indicator.setLineHeight(dip2px(2));
            indicator.setRoundRadius(dip2px(4));
            indicator.setColors(themeColor);
            return indicator;
        }
    }


    public int dip2px(float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. At density
        // 2.0, 20dp gives 40.5, stored as 40; at density 1.5, 2dp gives 3.5, stored as 3.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 获取直播权限
     */
    private void getLivePermission() {
        HashMap<String, Object> params = new HashMap<>();
        TMUser user = TMSharedPUtil.getTMUser(getContext());
        // Without a stored user or with a member id below 1, no request is made and the create
        // button keeps its current visibility.
        int memberId = -1;
        if (user != null) {
            memberId = user.getMember_id();
        }
        if (memberId < 1) {
            return;
        }
        params.put("user_id", memberId);
        Observable<PermissonRep> observable = Api.getInstance().service.getPermission(params);
        AppConfig.Config config = AppConfiger.getInstance().getConfig(getActivity());
        // The V2 endpoint is chosen from the saved config's liveVersion, not from isLiveV2, and it
        // sends headParams as headers.
        if (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")) {
            observable = Api2.getService().getPermissionV2(headParams, params);
        }
        Disposable disposable = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PermissonRep>() {
                    @Override
                    public void accept(PermissonRep rep) throws Exception {
                        // The server's ret flag alone decides whether the create-live button
                        // shows; a failed request only prints its stack trace.
                        ivLiveCreate.setVisibility(rep.isRet() ? View.VISIBLE : View.INVISIBLE);
                    }
                }, Throwable::printStackTrace);
        disposables.add(disposable);
    }

    @Override
    public void onDestroyView() {
        // Unregistering pairs with the registration in onActivityCreated. Clearing the shared
        // container covers every subscription this fragment added, so callbacks no longer target a
        // destroyed view.
        TMLoginManager.unregisterLoginChangeListener(loginListener);
        disposables.clear();
        super.onDestroyView();
    }


    @Override
    public boolean onBackPress() {
        // Back handling is delegated to FragmentBackHelper, which receives this fragment.
        return FragmentBackHelper.handleBackPress(this);
    }
}
