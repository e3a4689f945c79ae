/*
 * Lists the current user's past live sessions in a pull-to-refresh, paged list, and lets the user
 * start a new live session. The shared page counter holds the next page to fetch. Every full
 * reload resets it to 1 and calls getList(false): pull-to-refresh, returning to the screen, and a
 * live-created or live-ended event. Loading more calls getList(true) with the counter as it is.
 * getList chooses the V1 or V2 endpoint from the app config. The create button asks for camera,
 * audio, storage and location permissions before opening the creation screen.
 */
package com.pelbelio.news.mobile.live_xm;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.entity.History;
import com.pelbelio.news.mobile.base.event.LiveCreatedEvent;
import com.pelbelio.news.mobile.base.rep.HistoryListRep;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.adapter.HistoryAdapter;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveHistoryListActivity extends AppCompatActivity {


    HistoryAdapter adapter;
    List<History> mList;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    int seven = 8;
    /**
     * Next page number to request. It rises by one only after a page that returned items.
     */
    int page = 1;
    private TextView tvTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoa01_live_history_list);
        // Registered for the whole life of the screen and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        init();
        StreamingEnv.init(getApplicationContext());

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen always reloads from the first page, replacing what was shown.
        page = 1;
        getList(false);
    }

    private void init() {
        tvTips = findViewById(R.id.tv_tips);
        recyclerView = findViewById(R.id.cd_recycle_view);
        refreshLayout = findViewById(R.id.cd_swipe_refresh_layout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mList = new ArrayList<>();
        adapter = new HistoryAdapter(mList, this);
        recyclerView.setAdapter(adapter);
        ImageView imgBack = findViewById(R.id.back_img);
        ImageView imgCreate = findViewById(R.id.create_img);
        TextView tvBack = findViewById(R.id.back_tv);
        TextView tvTitle = findViewById(R.id.tv_title);
        CommonUtils.setImageColor(imgBack);
        CommonUtils.setImageColor(imgCreate);
        CommonUtils.setTitleColor(tvBack);
        CommonUtils.setTitleColor(tvTitle);
        imgCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                requestLivePermissions();
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                finish();
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                finish();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getList(true);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                getList(false);
            }
        });

        // Triggers the refresh listener, which fills the list for the first time.
        refreshLayout.autoRefresh();
    }

    private void requestLivePermissions() {
        RxPermissions permissions = new RxPermissions(this);
        // Several permissions in one request produce a single result that is true only when all of
        // them are granted. A denial or an error shows the same message and does not open the
        // creation screen.
        permissions.request(Manifest.permission.ACCESS_COARSE_LOCATION ,Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) toLive();
                else ToastUtil.showToast("需要获取相关权限");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastUtil.showToast("需要获取相关权限");
            }
        });
    }

    /**
     * more=false replaces the list with page 1, while more=true appends the next page. On failure
     * the list is left as it was and only the matching refresh or load-more animation is stopped.
     */
    private void getList(boolean more) {
        // The empty hint is hidden for every request and shown again only after a successful load
        // leaves the list empty.
        tvTips.setVisibility(View.GONE);
        HashMap<String, Object> params = new HashMap<>();
        TMUser user = TMSharedPUtil.getTMUser(this);
        if (user != null) {
            // Without a stored user, the request carries no user_id.
            params.put("user_id", user.getMember_id());
        }
        params.put("page", page);

        Observable<HistoryListRep> ob = Api.getInstance().service.getHistoryList(params);
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        // The V2 endpoint replaces the default only when the config's liveVersion is exactly "V2".
        // It also sends the config's header with the same parameters.
        if (config != null && !TextUtils.isEmpty(config.liveVersion) && config.liveVersion.equals("V2")) {
            ob = Api2.getService().getHistoryListV2(config.header, params);
        }
        ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rep -> {
                    // A reload clears the old rows only once the new page has arrived, so the list
                    // stays filled while the request is running.
                    if (!more) {
                        mList.clear();
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    int size = rep.getData().getData().size();
                    // An empty page leaves the counter unchanged, so the next load-more asks for
                    // the same page again. For example, after two pages that each had items the
                    // counter is 3, and after an empty third page it stays at 3.
                    if (size > 0) {
                        page++;
                    }
                    mList.addAll(rep.getData().getData());
                    adapter.notifyDataSetChanged();
                    if (mList == null || mList.isEmpty()) {
                        tvTips.setVisibility(View.VISIBLE);
                    }
                }, e -> {
                    e.printStackTrace();
                    if (!more) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                });


    }

    @Subscribe
    public void onLiveCreated(LiveCreatedEvent event) {
        // A newly created live session reloads the list from the first page.
        page = 1;
        getList(false);
    }

    /**
     * A session ending reloads from the first page, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endLive(LiveEndEvent event) {
        page = 1;
        getList(false);
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called only after every requested permission was granted.
     */
    private void toLive() {
        Intent intent = new Intent();
        intent.setClass(this,CreateLiveActivity.class);
        startActivity(intent);
    }

}
