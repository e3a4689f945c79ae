/*
 * The view is the SmartRefreshLayout itself; its pull-down loads page 1 and its pull-up loads
 * mPage + 1, both through load. The first time the page is shown with an empty list, loadLazyData
 * starts a refresh, so data is fetched lazily once. load picks the V2 or the first service. On the
 * main thread it then either replaces the rows in mLives (page 1) or appends to them, and the
 * chosen adapter shares that list.
 */
package com.pelbelio.news.mobile.live_xm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelio.news.mobile.base.rep.BaseRep;
import com.pelbelio.news.mobile.live_xm.adapter.LiveListAdapter;
import com.pelbelio.news.mobile.live_xm.adapter.LiveListNewAdapter;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelnelix.ventures.config.TMServerConfig;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The lives of the site (first live service, or the SaaS one in V2 with arg "plate_id"), page by
 * page; rows in the new style when the app config's topStyle is 1.
 */
public class LiveListFragment extends LazyFragment {

    private final Disposables mDisposables = new Disposables();
    private final List<LiveDetailsRes> mLives = new ArrayList<>();
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView.Adapter<?> mAdapter;
    /**
     * Last page that loaded successfully; it moves only in the success callback, so after a failed
     * load-more the next pull asks for the same page again.
     */
    private int mPage = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragement_list_video_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The inflated root is cast directly, so the layout's root must be a SmartRefreshLayout.
        mRefreshLayout = (SmartRefreshLayout) view;
        RecyclerView list = view.findViewById(R.id.recycle_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        AppConfig.Config config = AppConfiger.getInstance().getConfig(getContext());
        // Both adapters get the same mLives list, so load only has to notify.
        mAdapter = config != null && config.topStyle == 1 ? new LiveListNewAdapter(getContext(), mLives) : new LiveListAdapter(mLives, this);
        list.setAdapter(mAdapter);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        mRefreshLayout.setOnRefreshListener(refreshLayout -> load(1));
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> load(mPage + 1));
    }

    @Override
    protected void loadLazyData() {
        // Later visits that find rows already loaded don't refetch.
        if (mLives.isEmpty()) mRefreshLayout.autoRefresh();
    }

    private void load(int page) {
        int member = ServerConfig.getUserId(getContext());
        // A stored user id of 0 is sent as null, as is a plate_id of 0 or a missing argument
        // below.
        Integer memberId = member == 0 ? null : member;
        String channel = ServerConfig.getChannelId(getContext());
        Observable<BaseRep<List<LiveDetailsRes>>> request;
        if (AppConfiger.getInstance().isSassV2(getContext())) {
            Map<String, Object> header = new HashMap<>();
            header.put("domain", TMServerConfig.BASE_URL);
            int plateId = getArguments() == null ? 0 : getArguments().getInt("plate_id", 0);
            request = Api2.getService().getLiveListV2(header, channel, page, memberId, plateId == 0 ? null : plateId);
        } else {
            request = Api.getInstance().service.getLiveList(channel, page, memberId);
        }
        mDisposables.add(request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rep -> {
                    // Page 1 replaces the list and closes the pull-down header; other pages
                    // append.
                    if (page == 1) {
                        mLives.clear();
                        mRefreshLayout.finishRefresh();
                    }
                    List<LiveDetailsRes> data = rep.getData();
                    if (data != null) mLives.addAll(data);
                    mPage = page;
                    mAdapter.notifyDataSetChanged();
                    // Loading stops when a page comes back empty or the rows reach the server's
                    // total: with total 25, pages of 10, 10 and 5 end at 25 >= 25 and the footer
                    // shows no more data.
                    if (data == null || data.isEmpty() || mLives.size() >= rep.getTotal()) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        mRefreshLayout.finishLoadMore();
                    }
                }, e -> {
                    e.printStackTrace();
                    // Both indicators are closed as failed because the same callback serves
                    // refresh and load-more.
                    mRefreshLayout.finishRefresh(false);
                    mRefreshLayout.finishLoadMore(false);
                }));
    }

    @Override
    public void onDestroyView() {
        // Requests are cleared with the view, since their callbacks use mRefreshLayout and
        // mAdapter of that view.
        mDisposables.clear();
        super.onDestroyView();
    }
}
