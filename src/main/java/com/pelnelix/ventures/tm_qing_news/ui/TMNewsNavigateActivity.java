/*
 * Hosts one content fragment that is chosen from the launch intent's extras, with a shared title
 * bar showing back and share buttons. Static helpers build the intent. onCreate then checks the
 * extras in fixed priority: a fragment class path first, then a service id whose network lookup
 * picks a native screen, another activity or a web page, then a plate id that shows a news or
 * political list. The fetched ServiceInfo stays in a field so the share button can reuse it. A
 * detail tracking event opened in onCreate is closed in onDestroy, where pending subscriptions are
 * also cleared.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.ixnevex.tmkit.dev.track2.TrackUtils;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.callback.TMNewsNavigateCallback;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.ServiceInfo;
import com.pelnelix.ventures.tm_qing_news.pojo.TResult;
import com.pelnelix.ventures.tm_qing_news.web.BaseH5Fragment;
import com.pelnelix.ventures.tm_qing_news.web.FragmentBackHelper;
import com.pelnelix.ventures.tm_qing_news.web.H5Fragment;
import com.pelnelix.ventures.tools.change_activity.TitleChange;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class TMNewsNavigateActivity extends TMActivity implements TitleChange, TMNewsNavigateCallback {

    /**
     * Intent extra keys; PLATE_ID is also reused as the argument key in the bundles built by
     * skipFragment and toPoliticalFragment.
     */
    private static final String PLATE_ID = "plate_id";
    private static final String SERVICE_ID = "service_id";
    private static final String TITLE_NAME = "title_name";
    private static final String IS_POLITICAL = "is_political";
    private static final String INFORMATION_ID = "information_id";
    private static final String INFORMATION_THUMBNAIL = "information_thumbnail";

    private TextView tvTitle;

    /**
     * Keys for the dynamic route: a fully qualified fragment class name and an optional argument
     * bundle handed to that fragment.
     */
    private static final String FRAGMENT_PATH = "fragment_path";
    private static final String FRAGMENT_ARGUMENTS = "fragment_arguments";

    private View titleView;
    /**
     * Holds the service lookup subscription so onDestroy can dispose it.
     */
    private Disposables disposables = new Disposables();
    private ImageView share;
    /**
     * Set only from the service lookup result; share() reads its name and url.
     */
    private ServiceInfo info;

    /**
     * Nonzero only when the launch intent carried an information id; it gates both the show and
     * the dismiss tracking calls.
     */
    private int mInfoId;
    /**
     * Created once in onCreate so the show and dismiss tracking events carry the same id.
     */
    private String mUUID;
    private String thumbnail;

    /**
     * 跳转发现
     *
     * @param context
     */
    public static void navigate2Discover(Context context) {
        // The fragment class is resolved by name at runtime in toFragment, so a class that cannot
        // be loaded shows a toast and closes the activity.
        navigate2Fragment(context, "com.pelnelix.ventures.tm_discover.ui.TMDiscoverMainFragment", "发现");
    }

    /**
     * 跳转矩阵号
     *
     * @param context
     */
    public static void navigate2Matrixa(Context context) {
        navigate2Fragment(context, "com.pelnelix.ventures.tm_qing_matrixa.views.TMMatrixaListFragment", "矩阵号");
    }

    /**
     * 跳转到直播
     *
     * @param context
     */
    public static void navigate2Live(Context context, String title) {
        navigate2Fragment(context, "com.pelbelio.news.mobile.live_xm.LiveListFragment", title);
    }

    /**
     * 跳转到广播电视
     *
     * @param context
     */
    public static void navigate2RadioTV(Context context, String title, String url) {
        // Unlike navigate2Fragment, this passes the url inside FRAGMENT_ARGUMENTS under
        // "load_url", and toFragment sets that bundle as the fragment's arguments.
        Intent intent = new Intent(context, TMNewsNavigateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("load_url", url);
        intent.putExtra(TITLE_NAME, title);
        intent.putExtra(FRAGMENT_PATH, "com.pelbelio.news.mobile.live_xm.AgentWebFragment");
        intent.putExtra(FRAGMENT_ARGUMENTS, bundle);
        context.startActivity(intent);
    }

    /**
     * 跳转到动态fragment
     *
     * @param context
     * @param fragmentPath
     * @param title
     */
    public static void navigate2Fragment(Context context, String fragmentPath, String title) {
        Intent intent = new Intent(context, TMNewsNavigateActivity.class);
        intent.putExtra(FRAGMENT_PATH, fragmentPath);
        intent.putExtra(TITLE_NAME, title);
        context.startActivity(intent);
    }

    /**
     * 跳转到网格服务
     *
     * @param context
     * @param serviceId
     */
    public static void navigate2Service(Context context, int serviceId, int informationId, String thumbnail) {
        // No title is passed here; toService sets the title from the fetched service name. An
        // informationId of 0 turns tracking off.
        Intent intent = new Intent(context, TMNewsNavigateActivity.class);
        intent.putExtra(SERVICE_ID, serviceId);
        intent.putExtra(INFORMATION_ID, informationId);
        intent.putExtra(INFORMATION_THUMBNAIL, thumbnail);
        context.startActivity(intent);
    }

    /**
     * 跳转到新闻列表
     *
     * @param context
     * @param plateId
     * @param title
     */
    public static void navigate2News(Context context, int plateId, String title) {
        Intent intent = new Intent(context, TMNewsNavigateActivity.class);
        intent.putExtra(PLATE_ID, plateId);
        intent.putExtra(TITLE_NAME, title);
        context.startActivity(intent);
    }

    public static void navigate2Political(Context context, int plateId, String title) {
        // Same as navigate2News, plus the flag that makes onCreate pick the political fragment
        // instead of the news list.
        Intent intent = new Intent(context, TMNewsNavigateActivity.class);
        intent.putExtra(PLATE_ID, plateId);
        intent.putExtra(TITLE_NAME, title);
        intent.putExtra(IS_POLITICAL, true);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_navigate);

        // 统一设置标题栏及状态栏样式
        titleView = findViewById(R.id.title_container);
        CommonUtils.initTitleBar(this, titleView);

        tvTitle = findViewById(R.id.title);

        ImageView back = findViewById(R.id.back);
        share = findViewById(R.id.share);

        CommonUtils.setImageColor(back);
        CommonUtils.setImageColor(share);
        CommonUtils.setTitleColor(tvTitle);

        // The activity itself is the click listener; onClick routes the click by view id.
        back.setOnClickListener(this);
        share.setOnClickListener(this);


        String name = getIntent().getStringExtra(TITLE_NAME);
        tvTitle.setText(name);

        // Defaults to 0 when absent, which is the value that skips tracking here and in onDestroy.
        mInfoId = getIntent().getIntExtra(INFORMATION_ID, 0);
        thumbnail = getIntent().getStringExtra(INFORMATION_THUMBNAIL);
        if (mInfoId != 0) {
            mUUID = TrackUtils.createUUID();
            Track.showDetail(mInfoId, mUUID);
        }

        // A nonempty fragment path wins and returns early, so a service id or plate id in the same
        // intent is ignored.
        String fragmentPath = getIntent().getStringExtra(FRAGMENT_PATH);
        if (!TextUtils.isEmpty(fragmentPath)) {
            Bundle fragmentArguments = getIntent().getBundleExtra(FRAGMENT_ARGUMENTS);
            toFragment(fragmentPath, fragmentArguments);
            return;
        }

        // Defaults to -1, so only positive ids are fetched; for example navigate2Service(ctx, 5,
        // 0, null) requests service 5 with no tracking.
        int serviceId = getIntent().getIntExtra(SERVICE_ID, -1);
        if (serviceId > 0) {
            //请求服务信息
            Disposable subscribe = Api.getInstance().service.serviceInfo(serviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<TResult<ServiceInfo>>() {
                        @Override
                        public void accept(TResult<ServiceInfo> tResult) throws Exception {
                            // When data is null, nothing is added and the page keeps only its
                            // title bar.
                            info = tResult.data;
                            if (info != null) {
                                toService(info);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failed request shows the navigation-failed toast and closes the
                            // activity rather than leaving an empty page.
                            throwable.printStackTrace();
                            Toast.makeText(TMNewsNavigateActivity.this, "跳转失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
            disposables.add(subscribe);
        } else {
            // Reached only without a positive service id; a missing or nonpositive plate id leaves
            // the content area empty.
            int plateId = getIntent().getIntExtra(PLATE_ID, -1);
            if (plateId > 0) {
                boolean isPolitical = getIntent().getBooleanExtra(IS_POLITICAL, false);
                if (isPolitical) {
                    toPoliticalFragment(plateId);
                } else {
                    skipFragment(plateId);
                }
            }
        }
    }

    private void skipFragment(int plateId) {
        TMNewsNoLazyPageFragment newsFragment = new TMNewsNoLazyPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PLATE_ID, plateId);
        newsFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content_ll, newsFragment);
        // commitAllowingStateLoss lets the add go through even after the activity's state has been
        // saved. The cost is that the transaction may not survive a restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void toPoliticalFragment(int plateId) {
        TMPoliticalInfoNoLazyFragment newsFragment = new TMPoliticalInfoNoLazyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PLATE_ID, plateId);
        newsFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content_ll, newsFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Closes the detail tracking started in onCreate, using the same id and UUID.
        if (mInfoId != 0) {
            Track.disDetail(mInfoId, mUUID);
        }
        // Disposing the pending lookup keeps its callback from touching views or calling finish
        // after destroy.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back) {
            // Back goes through onBackPressed so a hosted fragment gets the first chance to
            // consume it.
            onBackPressed();
        } else if (id == R.id.share) {
            share();
        }
    }

    /**
     * Relies on info from the service lookup. The share button is made visible only in toService's
     * web branch, which runs after info has been set.
     */
    private void share() {
        String title = info.serviceName;
        String description = info.serviceName;
        TMLinkShare tmLinkShare = new TMLinkShare();
        tmLinkShare.setDescription(description);
        tmLinkShare.setTitle(title);
        tmLinkShare.setUrl(info.url);
        AppConfig.Config tmAppConfig = AppConfiger.getInstance().getConfig(this);
        // Thumbnail priority is the configured share logo, then the intent thumbnail, then null.
        // For example, a config with an empty shareLogo and a thumbnail "t.jpg" yields "t.jpg".
        String image = null;
        if (tmAppConfig != null) {
            if (!TextUtils.isEmpty(tmAppConfig.shareLogo)) {
                image = tmAppConfig.shareLogo;
            } else if (!TextUtils.isEmpty(thumbnail)) {
                image = thumbnail;
            }
        } else if (!TextUtils.isEmpty(thumbnail)) {
            image = thumbnail;
        }
        tmLinkShare.setThumb(image);
        // The listener only logs success; errors and cancellation are silently ignored.
        TMShareUtil.getInstance(this)
                .shareLink(tmLinkShare, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i,
                                           HashMap<String, Object> hashMap) {
                        Log.d("info", "===分享成功==");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
    }

    private void toFragment(String fragmentPath, Bundle fragmentArguments) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Fragment.instantiate throws if the class cannot be found or created, and the catch
            // below then shows a toast and finishes.
            Fragment fragment = Fragment.instantiate(TMNewsNavigateActivity.this, fragmentPath);
            if (fragmentArguments != null) {
                fragment.setArguments(fragmentArguments);
            }
            fragmentTransaction.add(R.id.content_ll, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(TMNewsNavigateActivity.this, "跳转失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void toService(@NonNull ServiceInfo info) {
        // A serviceType of 1 means a native screen; any other value takes the web route.
        boolean isNative = info.serviceType == 1;
        tvTitle.setText(info.serviceName);
        if (isNative) {
            try {
                // A service that points back at this activity is shown in place as a news list,
                // with androidConf parsed as the plate id. A non-numeric conf throws, which the
                // catch handles.
                if ("com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity".equals(info.androidSrc)) {
                    skipFragment(Integer.valueOf(info.androidConf));
                    return;
                }

                Class<?> clazz;
                // A class name containing "Activity" is started as its own screen with the conf
                // under "json_parameter". This host then finishes so it does not stay behind it.
                if (info.androidSrc != null && info.androidSrc.contains("Activity")) {
                    clazz = Class.forName(info.androidSrc);
                    Intent intent = new Intent(TMNewsNavigateActivity.this, clazz);
                    intent.putExtra("json_parameter", info.androidConf);
                    startActivity(intent);
                    finish();
                } else {
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = Fragment.instantiate(TMNewsNavigateActivity.this, info.androidSrc);
                    // The OCR fragment receives its key by reflection through setAKSK(ak, null).
                    // Every other fragment gets the conf in its arguments under "json_parameter".
                    if (info.androidSrc.contains("TMOCRFragment")) {
                        clazz = fragment.getClass();
                        clazz.getMethod("setAKSK", String.class, String.class).invoke(fragment, info.ak, null);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("json_parameter", info.androidConf);
                        fragment.setArguments(bundle);
                    }
                    fragmentTransaction.add(R.id.content_ll, fragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                // Any failure here, such as an unknown class, a bad conf or a missing method,
                // shows a toast and closes the activity.
                e.printStackTrace();
                Toast.makeText(TMNewsNavigateActivity.this, "跳转失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            titleView.setVisibility(View.VISIBLE);
            String url = info.url;
            TMUser tmUser = TMSharedPUtil.getTMUser(this);
            Bundle bundle = new Bundle();
            // Type 2 is an external link: it is flagged and its url is left unchanged. For other
            // types, a logged-in user's id is appended, so "p?a=1" becomes "p?a=1&user_id=42" and
            // "p" becomes "p?user_id=42". The login check tests the member code but appends the
            // member id.
            if (info.serviceType == 2) {//外联
                bundle.putBoolean("EXTERNAL", true);
            } else {
                if (tmUser != null && tmUser.getMember_code() != null) {
                    if (url.contains("?")) {
                        url += "&user_id=" + tmUser.getMember_id();
                    } else {
                        url += "?user_id=" + tmUser.getMember_id();
                    }
                }
            }
            bundle.putString("load_url", url);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            BaseH5Fragment fragment = H5Fragment.newInstance(bundle);
            fragmentTransaction.add(R.id.content_ll, fragment);
            fragmentTransaction.commitAllowingStateLoss();
            // Sharing is offered only for web services, where info.url is a page that can be
            // shared.
            share.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideTitle() {

    }

    @Override
    public void showTitle() {

    }

    /**
     * Callback that lets a hosted fragment close this host activity.
     */
    @Override
    public void finishNavigate() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // FragmentBackHelper returns true when a fragment has consumed the press; otherwise the
        // default back behaviour runs.
        if (!FragmentBackHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }
}
