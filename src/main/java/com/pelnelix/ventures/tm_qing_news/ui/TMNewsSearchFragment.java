/*
 * Shows paged news search results for one keyword, which newInstance passes in through the
 * fragment arguments. onViewCreated sets up the layout and adapter, and then onActivityCreated
 * requests the first page. Later pages load automatically as the user scrolls to the bottom. Each
 * response adds its items to the adapter, whose linker picks one of three item layouts for each
 * entry by counting its thumbnails. Pending requests are cleared in onDetach.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem3Binder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class TMNewsSearchFragment extends Fragment {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MultiTypeAdapter resAdapter;
    private Disposables disposables = new Disposables();

    private String keyword;

    /**
     * Number of results asked for in each request.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Page to request next. It goes up after every successful response and is never reset, because
     * each keyword gets a new fragment.
     */
    private int mPage = 1;

    public static TMNewsSearchFragment newInstance(String keyword) {
        TMNewsSearchFragment fragment = new TMNewsSearchFragment();
        Bundle bundle = new Bundle();
        // Fragment arguments are restored with the fragment, so the keyword survives recreation.
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = (SmartRefreshLayout) view;
        recyclerView = view.findViewById(R.id.search_res_rv);

        initRefreshAndRecycler(view.getContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            keyword = getArguments().getString("keyword");
        }
        // Runs after onViewCreated, so refreshLayout and resAdapter already exist when the first
        // response arrives.
        loadData();
    }

    @Override
    public void onDetach() {
        disposables.clear();
        super.onDetach();
    }

    private void initRefreshAndRecycler(Context context) {
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setFooterHeight(80);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        // Pull-down is off; the list only grows by loading more at the bottom.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(layout -> loadData());

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        resAdapter = new MultiTypeAdapter();
        Items items = new Items();
        resAdapter.setItems(items);
        resAdapter.register(Information.class)
                .to(new NewsItem0Binder(), new NewsItem1Binder(), new NewsItem3Binder())
                .withLinker((index, information) -> {
                    // Thumbnails come as one comma-separated string. No thumbnail picks index 0,
                    // one picks index 1, and more than one picks index 2. Example: "a.jpg,b.jpg"
                    // splits into 2 entries and returns 2.
                    String[] pics = TextUtils.isEmpty(information.thumbnail) ? null : information.thumbnail.split(",");
                    if (pics == null) return 0;
                    return pics.length > 1 ? 2 : 1;
                });
        recyclerView.setAdapter(resAdapter);
    }

    private void loadData() {
        int userId = ServerConfig.getUserId(getContext());
        // The user id is read again for each page, so a login change shows up in later requests.
        Disposable disposable = Api.getInstance().service.getInformationList(null, mPage, userId, PAGE_SIZE, 1, keyword, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    Items items = (Items) resAdapter.getItems();
                    // New items are added after the existing ones, so earlier pages stay visible.
                    if (res.page.list != null && !res.page.list.isEmpty()) {
                        items.addAll(res.page.list);
                    }
                    mPage++;
                    // Example: with totalPage 2, the first response moves mPage to 2 and ends the
                    // load normally. The second moves it to 3, which is more than 2, so no more
                    // data is marked.
                    if (mPage > res.page.totalPage) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        // Ends the load-more footer after a 300 millisecond delay.
                        refreshLayout.finishLoadMore(300);
                    }
                    resAdapter.notifyDataSetChanged();
                }, e -> {
                    // Passing false marks the load as failed; mPage is unchanged, so the next load
                    // retries the same page.
                    refreshLayout.finishLoadMore(false);
                    e.printStackTrace();
                });
        disposables.add(disposable);
    }
}
