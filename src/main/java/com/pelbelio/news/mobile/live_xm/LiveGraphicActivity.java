/*
 * After requiring a signed-in user, it lists page 1 of the channel's lives in a pull-to-refresh
 * list and keeps only those whose user_id is the user's member id. The refresh listener is the
 * single entry into load, and autoRefresh fires it once at start. load picks the V2 SaaS service
 * or the first one, then replaces mLives on the main thread and ends the refresh. The adapter
 * shares mLives, so every change is followed by notifyDataSetChanged.
 */
package com.pelbelio.news.mobile.live_xm;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelbelio.news.mobile.base.rep.BaseRep;
import com.pelbelio.news.mobile.live_xm.adapter.GraphicListAdapter;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.config.TMServerConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 图文直播: the signed-in member's own lives, each with "post" (CreateGraphicLiveActivity) and
 * "edit" (LiveImgEditActivity) for its image-text entries.
 */
public class LiveGraphicActivity extends TMActivity {

    private final Disposables mDisposables = new Disposables();
    /**
     * Backing list shared with mAdapter; only the response callback in load changes it.
     */
    private final List<LiveDetailsRes> mLives = new ArrayList<>();
    private GraphicListAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_more);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        ((TextView) findViewById(R.id.title)).setText("图文直播");
        findViewById(R.id.back).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        // When toLogin gives no user the screen closes, since the list is tied to one member id.
        TMUser user = CommonUtils.toLogin(this);
        if (user == null) {
            finish();
            return;
        }
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GraphicListAdapter(mLives);
        list.setAdapter(mAdapter);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Only page 1 is ever asked for, so load-more is switched off.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(refreshLayout -> load(user.getMember_id()));
        mRefreshLayout.autoRefresh();
    }

    private void load(int member) {
        String channel = ServerConfig.getChannelId(this);
        Observable<BaseRep<List<LiveDetailsRes>>> request;
        if (AppConfiger.getInstance().isSassV2(this)) {
            Map<String, Object> header = new HashMap<>();
            // The V2 service takes the site's BASE_URL as a "domain" header; the final null sits
            // where LiveListFragment passes a plate_id.
            header.put("domain", TMServerConfig.BASE_URL);
            request = Api2.getService().getLiveListV2(header, channel, 1, member, null);
        } else {
            request = Api.getInstance().service.getLiveList(channel, 1, member);
        }
        mDisposables.add(request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rep -> {
                    mLives.clear();
                    if (rep.getData() != null) {
                        for (LiveDetailsRes live : rep.getData()) {
                            // The member id also goes to the server, but rows are filtered again
                            // here: with member 7, rows of user_id 7 and 9 keep only the first.
                            if (live.getUser_id() == member) mLives.add(live);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    mRefreshLayout.finishRefresh();
                }, e -> {
                    e.printStackTrace();
                    // On failure the old rows stay and the header shows a failed refresh.
                    mRefreshLayout.finishRefresh(false);
                }));
    }

    @Override
    protected void onDestroy() {
        // Clears what load added to mDisposables before the activity goes.
        mDisposables.clear();
        super.onDestroy();
    }
}
