/*
 * Two-pane discovery screen, with plate names in the left menu and the selected plate's services
 * in the right list, filled from the network through pull-to-refresh. onActivityCreated sets up
 * both RecyclerViews and the refresh layout, then calls autoRefresh, whose listener runs
 * getDiscoverList. A non-empty response is stored in _allDatas and its names go to the menu
 * adapter. Changing the menu selection reloads the sub-menu from the plate at that index.
 * Subscriptions are collected in _disposables and cleared in onDetach.
 */
package com.pelnelix.ventures.tm_discover.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.adapter.MenuAdapter;
import com.pelnelix.ventures.tm_discover.adapter.SubMenuAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CountUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_discover.network.Api;
import com.pelnelix.ventures.tm_discover.pojo.Plates;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TMDiscoverMain2Fragment extends TMFragment {

    private RefreshLayout refreshLayout;
    private RecyclerView _rvMenu;
    private RecyclerView _rvSubMenu;

    private MenuAdapter _menuAdapter;
    private SubMenuAdapter _subMenuAdapter;
    /**
     * Replaced only by a non-empty response, so a failed or empty refresh keeps the previous
     * plates. Its indices match the menu positions because the names are added in the same order.
     */
    private List<Plates.Plate> _allDatas;

    private Disposables _disposables = new Disposables();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.tm_discover_main2_fragment_layout, container, false);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout's root view must itself be the RefreshLayout, or this cast throws
        // ClassCastException.
        refreshLayout = (RefreshLayout) view;
        _rvMenu = view.findViewById(R.id.rv_menu);
        _rvSubMenu = view.findViewById(R.id.rv_sub_menu);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TmDevkit.init(getContext());

        LinearLayoutManager submenuLinearLayoutManager = new LinearLayoutManager(getContext());
        submenuLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _rvSubMenu.setLayoutManager(submenuLinearLayoutManager);
        _subMenuAdapter = new SubMenuAdapter();
        _rvSubMenu.setAdapter(_subMenuAdapter);

        _menuAdapter = new MenuAdapter(getContext());
        _menuAdapter.setOnMenuSelectedChangeListener((lastPosition, currentPosition) -> {
            // A selection made before any data loads, or one past the end, is ignored. For
            // example, with 3 plates, position 3 does nothing.
            if (_allDatas != null && currentPosition < _allDatas.size()) {
                _subMenuAdapter.resetData(_allDatas.get(currentPosition).serviceLists);
                _subMenuAdapter.notifyDataSetChanged();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _rvMenu.setLayoutManager(linearLayoutManager);
        _rvMenu.setAdapter(_menuAdapter);

        // With change animations off, item-changed updates on the menu redraw in place instead of
        // cross-fading.
        RecyclerView.ItemAnimator itemAnimator = _rvMenu.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        initRefreshAndLoad(getContext());
        // autoRefresh triggers the listener set in initRefreshAndLoad, so that method must run
        // first for the initial load to happen.
        refreshLayout.autoRefresh();

        //统计App上传基本信息
        CountUtils.upload(getContext());
    }

    private void initRefreshAndLoad(Context context) {
        //初始化头和尾
        ClassicsHeader classicsHeader = new ClassicsHeader(context);
        refreshLayout.setRefreshHeader(classicsHeader);
        ClassicsFooter classicsFooter = new ClassicsFooter(context);
        refreshLayout.setRefreshFooter(classicsFooter);
        refreshLayout.setFooterHeight(80f);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableOverScrollDrag(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        refreshLayout.setOnRefreshListener(v -> {
            getDiscoverList();
        });
        // Load-more is switched off, so only pull-down refresh calls the network even though a
        // footer is configured.
        refreshLayout.setEnableLoadMore(false);
    }

    private void getDiscoverList() {
        Api api = Api.getInstance();
        // The request runs on the IO scheduler and delivers on the main thread, because both
        // callbacks update adapters and the refresh layout.
        Disposable subscribe = api.service.getIndex(3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(plates -> {
                    boolean success = false;
                    // Success needs a non-null, non-empty plate list. An empty "data" array ends
                    // the refresh as failed and leaves the menu unchanged.
                    if (plates != null && plates.plateList != null && !plates.plateList.isEmpty()) {
                        _allDatas = plates.plateList;
                        List<String> strings = new ArrayList<>();
                        for (Plates.Plate plate : plates.plateList) {
                            strings.add(plate.plateName);
                        }
                        // The sub-menu is not touched here. Its contents come only from the
                        // selection listener set up in onActivityCreated.
                        _menuAdapter.resetData(strings);
                        _menuAdapter.notifyDataSetChanged();
                        success = true;
                    }
                    refreshLayout.finishRefresh(success);
                }, e -> {
                    e.printStackTrace();
                    refreshLayout.finishRefresh(false);
                });
        _disposables.add(subscribe);
    }

    @Override
    public void onDetach() {
        // Releases the subscriptions collected by getDiscoverList when the fragment detaches.
        _disposables.clear();
        super.onDetach();
    }
}
