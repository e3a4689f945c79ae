/*
 * Builds the top header of a news home screen inside a fragment, picking one of five layouts by
 * the config's topStyle and wiring each layout's taps. The constructor prepares a permission
 * requester and rounded image options, then starts loadMenu, which fetches the publish menu in the
 * background into menuDataList, the list the upload popup later shows. Header buttons ask for
 * runtime permissions through RxPermissions before opening the camera, the scanner or the popup.
 * The weather style takes one location fix and fetches weather for the resulting district.
 * showPopWindow builds its PopupWindow once, sizes it with measureContentWidth, and routes each
 * menu tap by account state and item type.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.matisse.Matisse;
import com.ixnevex.matisse.MimeType;
import com.ixnevex.matisse.engine.impl.GlideEngine;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.PopupListAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.NewsDataUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.MenuResp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Type 根据topStyle的类型 创建对应的头部View
 */
public class TMMainHeadView {


    /**
     * Callers pick permissions by index (0 camera, 1 fine location, 2 audio), so reordering this
     * array changes what each click asks for.
     */
    private String[] permission = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO};

    /**
     * Bound to the fragment; each request emits a single true only when every requested permission
     * is granted.
     */
    private RxPermissions rxPermissions;
    private Fragment mFragment;
    private Context mContext;
    private RequestOptions requestOptions;
    /**
     * Null until loadMenu gets a response with a non-null menuResp; the popup reads identity,
     * effect and matrix_id from it.
     */
    private MenuResp menuResp;
    /**
     * Never null; PopupListAdapter gets this same instance, so later reloads show up after
     * notifyDataSetChanged.
     */
    private List<MenuResp.MenuData> menuDataList = new ArrayList<>();
    /**
     * Created on the first showPopWindow call and reused for every later one.
     */
    private PopupWindow popupWindow;
    private PopupListAdapter listAdapter;
    private AMapLocationClient mLocationClient;
    /**
     * Area shown by the weather header: seeded from configData.area and replaced by the located
     * district after a successful fix.
     */
    private String mArea;


    /**
     * mContext is read once here, so the fragment should already be attached when the header is
     * created.
     */
    public TMMainHeadView(Fragment fragment) {
        this.mFragment = fragment;
        this.mContext = mFragment.getContext();
        rxPermissions = new RxPermissions(mFragment);
        // An 8dp corner radius converted to pixels, applied to the siteLogo image in styles 2, 3
        // and 5.
        requestOptions = new RequestOptions()
                .transform(new RoundTransformation(CommonUtils.dip2px(mContext, 8)));
        // The menu request starts at construction so the list is usually filled before a tap; a
        // tap before it arrives finds the list empty and does nothing.
        loadMenu();
    }


    /**
     * @Type 加载发布菜单数据
     */
    public void loadMenu() {
        // The request runs on the IO scheduler and delivers on the main thread, so the list
        // changes on the same thread as the click handlers.
        Api.getInstance().service.getPublishMenu(ServerConfig.getUserId(mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(menu -> {
                    if (menu.menuResp != null) {
                        menuResp = menu.menuResp;
                        // Only a non-empty server list replaces the current contents; an empty or
                        // missing list keeps whatever was loaded before.
                        if (menuResp.menuDataList != null && !menuResp.menuDataList.isEmpty()) {
                            menuDataList.clear();
                            menuDataList.addAll(menuResp.menuDataList);
                            // An extra entry of type -1 goes after the server items and acts as
                            // the personal-center row; for example 3 server items give a 4-row
                            // menu.
                            menuDataList.add(new MenuResp.MenuData(-1, "个人中心"));
                        }
                    }

                }, throwable -> {
                    // Failures are only logged; menuDataList and menuResp keep their previous
                    // values.
                    throwable.printStackTrace();
                });
    }


    /**
     * Each call inflates without attaching, then adds the view at the end of its branch, so
     * calling twice adds two headers; topStyle values outside 1 to 5 add nothing.
     */
    public void addHeadView(AppConfig.Config configData, ViewGroup topViewGroup) {
        if (configData.topStyle == 1) {//默认样式
            View rooView = LayoutInflater.from(mContext).inflate(R.layout.tim_qing_news_default_head, topViewGroup, false);
            ImageView matrixa_Mine = rooView.findViewById(R.id.matrixa);
            ImageView logoImage = rooView.findViewById(R.id.logo);
            ImageView searchImage = rooView.findViewById(R.id.search);
            // Style 1 loads siteHomeLogo without the rounded transform, unlike the siteLogo loads
            // in the other styles.
            GlideApp.with(mContext).load(configData.siteHomeLogo).into(logoImage);//title左边的图标
            if (configData.matrixSwitch) {//矩阵号开启时才会显示
                matrixa_Mine.setVisibility(View.VISIBLE);
                GlideApp.with(mContext).load(configData.matrixLogo).into(matrixa_Mine);//矩阵号
            } else {
                // INVISIBLE rather than GONE keeps the icon's space in the layout.
                matrixa_Mine.setVisibility(View.INVISIBLE);
            }
            CommonUtils.setImageColor(searchImage);

            matrixa_Mine.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                //查看是否开启了上传功能
                if (configData.isEnableMedia) {
                    // With media upload enabled, a tap before the menu has loaded returns
                    // silently.
                    if (menuDataList != null) {
                        if (menuDataList.isEmpty()) {
                            return;
                        }
                        // All three permissions are requested; the popup opens only if every one
                        // is granted, with type 0 (left arrow, left-aligned drop-down).
                        rxPermissions.request(permission[0], permission[1], permission[2])
                                .subscribe(granted -> {
                                    if (granted) {
                                        showPopWindow(matrixa_Mine, 0);
                                    } else {
                                        Toast.makeText(mContext, "请开启必要的权限", Toast.LENGTH_SHORT).show();
                                    }
                                });

                    }
                } else {
                    //未开启上传功能 请求相机权限 打开相机
                    rxPermissions.request(permission[0])
                            .subscribe(granted -> {
                                if (granted) {
                                    // Opens the system camera; no result is read back.
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    mContext.startActivity(intent);
                                } else {
                                    Toast.makeText(mContext, "请开启相机权限", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            });

            searchImage.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mContext.startActivity(new Intent(mContext, TMNewsSearchActivity.class));
            });
            topViewGroup.addView(rooView);


        } else if (configData.topStyle == 2) {//白色搜索样式
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.tm_qings_news_white_search_head, topViewGroup, false);
            ImageView whiteLogo_iamge = rootView.findViewById(R.id.white_search_logo);
            LinearLayout whiteSearch = rootView.findViewById(R.id.linear_white_search);
            ImageView scan_iamge = rootView.findViewById(R.id.image_whitehead_scan);
            // Logo is loaded with the shared rounded-corner options.
            GlideApp.with(mContext).load(configData.siteLogo).apply(requestOptions).into(whiteLogo_iamge);

            whiteSearch.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mContext.startActivity(new Intent(mContext, TMNewsSearchActivity.class));
            });
            scan_iamge.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                // 打开扫一扫
                rxPermissions.request(permission[0])
                        .subscribe(granted -> {
                            if (granted) {
                                try {
                                    // The scanner activity is looked up by name at run time; if
                                    // the class is not in the app, the exception is only logged
                                    // and nothing opens.
                                    Intent intent = new Intent(mContext, Class.forName("com.pelnelix.ventures.qrcode.QRActivity"));
                                    mContext.startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Toast.makeText(mContext, "请开启相机权限", Toast.LENGTH_SHORT).show();
                            }
                        });

            });

            topViewGroup.addView(rootView);


        } else if (configData.topStyle == 3) {//黄色的天气样式
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.tm_qing_news_yellow_wea_head, topViewGroup, false);
            ImageView weaLogo_image = rootView.findViewById(R.id.yellow_wea_logo);
            TextView area_TV = rootView.findViewById(R.id.tv_yellow_area);
            TextView temperature_TV = rootView.findViewById(R.id.yellow_temperature);
            LinearLayout searchLinear = rootView.findViewById(R.id.linear_yellow_search);
            GlideApp.with(mContext).load(configData.siteLogo).apply(requestOptions).into(weaLogo_image);
            CommonUtils.setTitleColor(area_TV);
            CommonUtils.setTitleColor(temperature_TV);
            // mArea is set before the permission reply so the denial path and location failures
            // show the configured area.
            mArea = configData.area;
            // Location starts only when all three permissions are granted; otherwise the
            // configured area is displayed and used for the weather query.
            rxPermissions.request(permission[0], permission[1], permission[2])
                    .subscribe(granted -> {
                        if (granted) {
                            initLocation(area_TV, temperature_TV);
                        } else {
                            area_TV.setText(mArea);
                            getWeather(temperature_TV, mArea);
                        }
                    });


            searchLinear.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mContext.startActivity(new Intent(mContext, TMNewsSearchActivity.class));
            });

            topViewGroup.addView(rootView);

        } else if (configData.topStyle == 5) {//相机样式
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.tm_qing_news_camera_head, topViewGroup, false);
            ImageView camera_Logo = rootView.findViewById(R.id.camera_logo);
            LinearLayout cameraSearch = rootView.findViewById(R.id.linear_camera_search);
            ImageView cameraImage = rootView.findViewById(R.id.image_camera);
            GlideApp.with(mContext).load(configData.siteLogo).apply(requestOptions).into(camera_Logo);
            CommonUtils.setImageColor(cameraImage);

            cameraSearch.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mContext.startActivity(new Intent(mContext, TMNewsSearchActivity.class));
            });

            // Same flow as the style 1 icon, except the popup opens with type 1 (right arrow,
            // right-aligned drop-down).
            cameraImage.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                //查看是否开启了上传功能
                if (configData.isEnableMedia) {
                    if (menuDataList != null) {
                        if (menuDataList.isEmpty()) {
                            return;
                        }
                        rxPermissions.request(permission[0], permission[1], permission[2])
                                .subscribe(granted -> {
                                    if (granted) {
                                        // Type 1 picks the right-hand arrow and the right-gravity
                                        // offsets in showPopWindow.
                                        showPopWindow(cameraImage, 1);
                                    } else {
                                        Toast.makeText(mContext, "请开启必要的权限", Toast.LENGTH_SHORT).show();
                                    }
                                });

                    }
                } else {
                    //未开启上传功能 请求相机权限 打开相机
                    rxPermissions.request(permission[0])
                            .subscribe(granted -> {
                                if (granted) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    mContext.startActivity(intent);
                                } else {
                                    Toast.makeText(mContext, "请开启相机权限", Toast.LENGTH_SHORT).show();
                                }
                            });
                }

            });

            topViewGroup.addView(rootView);


        } else if (configData.topStyle == 4) {//农历样式
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.tm_qing_news_wea_date_head, topViewGroup, false);
            TextView weaDate = rootView.findViewById(R.id.wea_service_date);
            TextView weaWeak = rootView.findViewById(R.id.wea_service_weak);
            TextView nlDate = rootView.findViewById(R.id.wea_service_date_nl);
            ImageView search_iamge = rootView.findViewById(R.id.wea_service_search);
            ImageView logo_image = rootView.findViewById(R.id.wea_service_logo);
            View dot_view = rootView.findViewById(R.id.dot);
            GlideApp.with(mContext).load(configData.siteHomeLogo).into(logo_image);
            CommonUtils.setTitleColor(weaDate);
            CommonUtils.setTitleColor(weaWeak);
            CommonUtils.setTitleColor(nlDate);
            CommonUtils.setImageColor(search_iamge);
            CommonUtils.setViewBgDrawableColor(dot_view);
            // Date, weekday and lunar texts are computed once when the header is built and are not
            // refreshed later.
            weaDate.setText(NewsDataUtils.getYLDate());
            weaWeak.setText(NewsDataUtils.getWeek());
            nlDate.setText(NewsDataUtils.lunar());

            search_iamge.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                mContext.startActivity(new Intent(mContext, TMNewsSearchActivity.class));
            });

            topViewGroup.addView(rootView);

        }

    }


    /**
     * @desc 初始化高德定位
     */
    private void initLocation(TextView topText, TextView temperatureTV) {
        // Only a non-null result with error code 0 counts as a successful fix; anything else falls
        // back to the stored area.
        AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    //获取定位信息
                    String record = aMapLocation.getDistrict();
                    // Stored so any later fallback reuses the last located district instead of the
                    // configured one.
                    mArea = record;
                    topText.setText(record);
                    getWeather(temperatureTV, record);
                } else {//定位失败 使用当前保存的地区
                    // On failure mArea holds configData.area unless an earlier fix replaced it.
                    ToastUtils.showToast(mContext, "获取位置信息失败");
                    topText.setText(mArea);
                    getWeather(temperatureTV, mArea);

                }

            }
        };

        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One-shot mode: after each start the listener gets a single fix, then updates stop.
        mLocationOption.setOnceLocation(true);
        //设置定位监听和定位参数 启动定位
        mLocationClient = new AMapLocationClient(mContext);
        mLocationClient.setLocationListener(mAMapLocationListener);
        mLocationClient.setLocationOption(mLocationOption);
        // Each call creates a new client and overwrites the field, so stop then start applies only
        // to this fresh client.
        mLocationClient.stopLocation();
        mLocationClient.startLocation();


    }


    /**
     * @desc 设置页面天气信息
     */
    private void getWeather(TextView temperatureTV, String record) {
        // Queries weather for an area name on IO and updates the label on the main thread.
        Api.getInstance().service.getWeather("http://weather-service.example/saas/api/getweather", record)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tmWeather -> {
                    // The label is the condition text followed by the temperature formatted
                    // through the string resource; if dataBean or weather is null the label keeps
                    // its layout text.
                    if (tmWeather.dataBean != null && tmWeather.dataBean.weather != null)
                        temperatureTV.setText(tmWeather.dataBean.weather.nowWeather.weather + mContext.getResources().getString(R.string.tm_qing_news_weather_temperature
                                , tmWeather.dataBean.weather.nowWeather.temperature));
                }, throwable -> {
                    // Errors are only logged, leaving the temperature label unchanged.
                    throwable.printStackTrace();
                });
    }


    /**
     * @desc 显示上传Popwindow
     */
    private void showPopWindow(ImageView anchorView, int type) {
        // The window, arrow visibility and item listener come from the first call's type; later
        // calls only refresh the data and show again.
        if (popupWindow == null) {
            // No parent is passed because the PopupWindow supplies the container.
            View root = LayoutInflater.from(mContext).inflate(R.layout.tm_qing_news_popup_layout, null, false);
            ListView popListView = root.findViewById(R.id.popup_listView);
            ImageView leftImage = root.findViewById(R.id.image_left);
            ImageView rightImage = root.findViewById(R.id.image_right);
            if (type == 0) {
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
            } else {
                leftImage.setVisibility(View.GONE);
                rightImage.setVisibility(View.VISIBLE);
            }
            // The adapter shares menuDataList, so a later loadMenu result is shown after
            // notifyDataSetChanged.
            listAdapter = new PopupListAdapter(menuDataList, mContext);
            popListView.setAdapter(listAdapter);
            popListView.setOnItemClickListener((parent, view, position, id) -> {
                // Checks run in a fixed order: login, type 11, identity, type 99, effect, then
                // type dispatch; reordering changes which users reach which page. When toLogin
                // returns null the popup just closes.
                if (CommonUtils.toLogin(mContext) == null) {
                    popupWindow.dismiss();
                    return;
                }


                // Type 11 goes to the QA page before the identity and effect checks, so it is
                // reachable even for identity 0 or effect 0.
                if (menuDataList.get(position).type == 11) {
                    NavigateUtils.navigateMedia(mContext, "QA_type");
                    popupWindow.dismiss();
                    return;
                }

                // menuResp is non-null here because the list is only filled after it is set;
                // identity 0 sends every remaining type to the asset page.
                if (menuResp.identity == 0) {
                    NavigateUtils.navigateAsset(mContext);
                    popupWindow.dismiss();
                    return;
                }


                // Type 99 opens the new manuscript page regardless of effect.
                if (menuDataList.get(position).type == 99) {
                    //跳转新建稿件
                    NavigateUtils.navigateManuscript(mContext);
                    popupWindow.dismiss();
                    return;
                }


                // With effect 0 only the personal-center row (type -1) works; for example identity
                // 1, effect 0 and a tap on type 1 shows the frozen-account toast.
                if (menuResp.effect == 0) {
                    if (menuDataList.get(position).type == -1) {
                        NavigateUtils.navigatePersonMatrix(mContext, menuResp.matrix_id);
                        popupWindow.dismiss();
                        return;
                    } else {
                        ToastUtils.showToast(mContext, "当前账号已冻结");
                        popupWindow.dismiss();
                        return;
                    }
                }

                // Dispatch by type: 1 article, 4 video picker, 10 short video, 6 live, -1 personal
                // center, 2 picture set; any other type just closes the popup.
                if (menuDataList.get(position).type == 1) {//文章
                    NavigateUtils.navigateMedia(mContext, "article_type");
                } else if (menuDataList.get(position).type == 4) {//视频
                    Map<String, String> map = new HashMap<>();
                    map.put("class_type", "video_type");
                    // Opens a single-video picker from the fragment; the result for request code
                    // 100 goes back to the fragment, and the map carries class_type to the named
                    // target class.
                    Matisse.from(mFragment)
                            .choose(MimeType.ofVideo())
                            .theme(R.style.Matisse_Dracula_ixnevex)
                            .showSingleMediaType(true)
                            .countable(false)
                            .maxSelectable(1)
                            .imageEngine(new GlideEngine())
                            .setTurnToClass("com.ixnevex.matrixnum.ui.activity.PostMediaActivity")
                            .setKeyValues(map)
                            .forResult(100);
                } else if (menuDataList.get(position).type == 10) {//短视频
                    NavigateUtils.navigateShort(mContext);
                } else if (menuDataList.get(position).type == 6) {//直播
                    NavigateUtils.navigateLive(mContext, "live_type", menuResp.matrix_id);
                } else if (menuDataList.get(position).type == -1) {//个人中心
                    NavigateUtils.navigatePersonMatrix(mContext,menuResp.matrix_id);
                }else if (menuDataList.get(position).type == 2){//图集
                    NavigateUtils.navigatePic(mContext);
                }
                // Reached after every branch of the type dispatch, including unmatched types.
                popupWindow.dismiss();
            });
            //计算PopupWindow的宽度
            int contentWidth = measureContentWidth(listAdapter);
            //创建一个PopupWindow，传递测量好的宽度和高度
            popupWindow = new PopupWindow(root, contentWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置点击空白部分PopupWindow消失
            popupWindow.setOutsideTouchable(true);
            //设置获取焦点
            popupWindow.setFocusable(true);
        }
        //刷新一下控件
        listAdapter.notifyDataSetChanged();
        // Type 0 drops the popup 20px right of the anchor with left gravity; type 1 drops it 20px
        // left and 20px down with right gravity.
        if (type == 0) {
            popupWindow.showAsDropDown(anchorView, 20, 0, Gravity.LEFT);
        } else {
            popupWindow.showAsDropDown(anchorView, -20, 20, Gravity.RIGHT);
        }


    }




    /**
     * @desc 计算ListView的宽度
     */
    private int measureContentWidth(PopupListAdapter adapter) {

        // Returns the widest measured row in pixels, so the popup fits its longest entry; an empty
        // adapter gives 0.
        int maxWidth = 0;
        View item = null;
        FrameLayout frameLayout = null;
        int viewType = 0;
        // UNSPECIFIED specs let each row report its natural width with no parent limit.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            //判断条目的类型，如果和之前的类型不一样，创建一个干净的用作于缓存判断的View
            int positionType = adapter.getItemViewType(i);
            // A row view is reused only between rows of the same view type; for types 0, 0, 1 rows
            // 0 and 1 share a view and row 2 gets a fresh one.
            if (positionType != viewType) {
                item = null;
                viewType = positionType;
            }
            if (frameLayout == null) {
                // A throwaway parent is created once so getView can inflate rows with layout
                // params; it is never shown.
                frameLayout = new FrameLayout(mContext);
            }
            item = adapter.getView(i, item, frameLayout);
            item.measure(widthSpec, heightSpec);
            int width = item.getMeasuredWidth();
            // Keeps the maximum; for row widths 120, 180 and 150 the result is 180.
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }

}
