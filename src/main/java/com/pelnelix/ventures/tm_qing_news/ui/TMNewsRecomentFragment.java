/*
 * Shows a paged list of recommendations inside a pull-to-refresh layout, fetching pages from the
 * recommendation service when the user pulls down or up. The root view is kept when the view is
 * recreated, so the setup in onViewCreated runs only when onCreateView inflated a new root. Both
 * gestures go through loadData. The state field tells the shared response handler which gesture
 * started the request, and mPage holds the next page to ask for. The login listener resets paging
 * and changes the user code sent with each request; it is registered at view setup and removed in
 * onDetach, along with pending requests.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixnevex.tmkit.dev.track2.Tracker;
import com.ixnevex.tmkit.dev.track2.model.UserInfo;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.RecommendInfo;
import com.pelnelix.ventures.tools.TMLoginManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class TMNewsRecomentFragment extends LazyFragment {
    private MultiTypeAdapter adapter;
    private Disposables disposables = new Disposables();

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private String mAppId;
    private String mDeviceUUID;
    /**
     * Next page number to request. It starts at 1, goes up after each successful response, and
     * goes back to 1 once the last page has arrived or the login state changes.
     */
    private int mPage = 1;
    /**
     * 1 marks a pull-down refresh and 2 a pull-up load. It is set just before loadData so the
     * shared response handler knows which indicator to finish and how to merge the results.
     */
    private int state = 1; //刷新状态
    /**
     * Recommendations collected across pages; the adapter's rows are rebuilt from this list after
     * every successful response.
     */
    private List<RecommendInfo> infos = new ArrayList<>();


    /**
     * User code sent with every request. It comes from the tracker's user at setup, becomes the
     * user id on login, and becomes "0" on logout.
     */
    private String userCode;

    private View rootView;
    /**
     * True only when onCreateView inflated a new root; a reused root already has its listeners and
     * adapter, so onViewCreated returns early.
     */
    private boolean needBuild;

    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            // Going back to page 1 means the next pull-down clears infos rather than placing new
            // results ahead of the old ones.
            mPage = 1;
            userCode = String.valueOf(ServerConfig.getUserId(getContext()));
        }

        @Override
        public void onLogout() {
            mPage = 1;
            userCode = "0";
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.tm_qing_news_fragment_page, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (!needBuild) return;
        refreshLayout = (SmartRefreshLayout) view;
        recyclerView = view.findViewById(R.id.recycler_view);

        // Read once here and then sent unchanged with every recommendation request.
        mAppId = Tracker.getInstance().getAppId();
        mDeviceUUID = Tracker.getInstance().getDeviceUUID();
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        UserInfo user = Tracker.getInstance().getUser();
        // With no tracker user, userCode stays null until a login event sets it.
        if (user != null) {
            userCode = user.userCode;
        }

        initRefreshAndLoad(view.getContext());
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MultiTypeAdapter();
        Items items = new Items();
        adapter.setItems(items);
        // The item types must be registered with the adapter before loadData hands it
        // RecommendInfo objects to bind.
        CommonUtils.registerRecommend(adapter);
        recyclerView.setAdapter(adapter);
    }

    private void initRefreshAndLoad(Context context) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setFooterHeight(80);
        // Loading the next page needs an explicit pull-up.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                state = 1;
                loadData();
            }
        });
        //上拉加载
        refreshLayout.setOnLoadMoreListener(layout -> {
            state = 2;
            loadData();
        });
    }

    private void loadData() {
        // The page, user code and device identifiers go out with each request. The result is
        // observed on the main thread because the handler touches the refresh layout and the
        // adapter.
        Disposable disposable = Api.getInstance().service.recommendList("http://recommend.example/api/Recommend/recommendList", mAppId, "CFPredict", mDeviceUUID, userCode, mPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    // The matching indicator is finished before the null check, so it stops even
                    // when the response carries no data.
                    if (state == 1) {
                        refreshLayout.finishRefresh();
                        // A refresh at page 1 starts a new list; a refresh at a later page keeps
                        // the old entries so the new ones can be placed ahead of them.
                        if (mPage == 1) {
                            infos.clear();
                        }
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    if (resp == null || resp.data.infos == null) return;
                    // The adapter's own Items list is emptied and refilled from infos, so the rows
                    // shown always match infos.
                    Items items = (Items) adapter.getItems();
                    items.clear();
                    // Example: with infos [A, B] and a refresh that returns [C, D] at page 2,
                    // infos becomes [C, D, A, B]; a pull-up that returns [C, D] gives [A, B, C, D]
                    // instead.
                    if (state == 1) {
                        List<RecommendInfo> list = new ArrayList<>();
                        list.addAll(resp.data.infos);
                        list.addAll(infos);
                        infos.clear();
                        infos.addAll(list);
                    } else {
                        infos.addAll(resp.data.infos);
                    }
                    items.addAll(infos);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    // Example: with totalPage 3, the responses for pages 1 and 2 move mPage to 2
                    // and then 3. The page-3 response marks no more data and sets mPage back to 1,
                    // so the next request starts over.
                    if (mPage >= resp.data.totalPage) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        mPage = 1;
                    } else {
                        mPage++;
                    }
                }, e -> {
                    e.printStackTrace();
                    if (state == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                });
        // Kept so onDetach can clear it with the other pending requests if the fragment leaves
        // before the response arrives.
        disposables.add(disposable);
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onViewCreated, which happens only when a new root was
        // built.
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        disposables.clear();
        super.onDetach();
    }

    @Override
    protected void loadLazyData() {
        // Starts a refresh after a new build, or whenever the list is still empty. autoRefresh
        // reaches the pull-down listener, which sets state to 1 and calls loadData.
        if (needBuild || (adapter != null && adapter.getItemCount() <= 0)) {
            refreshLayout.autoRefresh();
        }
    }
}
