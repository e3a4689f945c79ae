/*
 * Shows a four-column grid where the user drags channels of one kind, chosen by the "type" intent
 * extra, and saves the resulting list. onCreate reads the theme colors and the type, wires the
 * title bar, and then starts an asynchronous load. The grid and adapter are built only once that
 * load delivers on the main thread, so adapter and myChanel stay null until then. Each completion
 * the adapter reports triggers a background save that sets RESULT_OK. All pending work is
 * cancelled in onDestroy.
 */
package com.pelbelio.news.mobile.live_xm.chanel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.chanel.ItemDragHelperCallback;
import com.pelbelio.news.mobile.live_xm.pojo.ChannelWarp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;
import com.pelbelio.news.mobile.live_xm.util.ChannelUtils;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ChanelManageActivity extends TMActivity {

    private RecyclerView recyclerView;
    private VideoChannelAdapter adapter;
    /**
     * The same list object is given to the adapter and later persisted by save().
     */
    private List<VideoCategory> myChanel;
    private List<VideoCategory> recommendChannel;
    /**
     * Collects every subscription so that onDestroy can cancel them all together.
     */
    private Disposables disposables = new Disposables();
    /**
     * Overwritten in onCreate by the intent extra; if the extra is absent, getStringExtra returns
     * null and replaces this default.
     */
    private String type = "video";
    private View fl_title_bar;
    private int themeColor, nightThemeColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chanel);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(ChanelManageActivity.this));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(ChanelManageActivity.this));
        // Must be read before initData, because both the channel load and save() pass this value
        // to ChannelUtils.
        type = getIntent().getStringExtra("type");
        initView();
        initData();
        onThemeChanged();
    }

    private void save() {
        // Before the load finishes, or when the list is empty, nothing is saved, so saveMyChannel
        // never receives an empty or null list.
        if (myChanel == null || myChanel.isEmpty()) {
            return;
        }
        // Both subscription and observation use the io scheduler, so setResult runs off the main
        // thread. RESULT_OK is set only after saveMyChannel emits.
        Disposable disposable = ChannelUtils.saveMyChannel(this, myChanel, type)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                    }
                });
        disposables.add(disposable);
    }

    private void initData(){
        // The channel lookup runs on the io scheduler and emits one value. The consumer switches
        // to the main thread because it builds the grid and touches views.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<ChannelWarp>() {
            @Override
            public void subscribe(ObservableEmitter<ChannelWarp> emitter) throws Exception {
                ChannelWarp channel = ChannelUtils.getChannelWarp(ChanelManageActivity.this, type, null);
                emitter.onNext(channel);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ChannelWarp>() {
            @Override
            public void accept(ChannelWarp channelWarp) throws Exception {
                recommendChannel = channelWarp.recommendChannel;
                myChanel = channelWarp.myChannel;
                // Built only here, once both lists have arrived from the loader.
                initRv();
            }
        });
        disposables.add(disposable);
    }

    private void initRv() {
        // The column count of 4 must equal the full-row span returned by the lookup below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        ItemDragHelperCallback callback = new ItemDragHelperCallback(0);
        final ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        adapter = new VideoChannelAdapter(this, helper, myChanel, recommendChannel);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types 1 and 3 take one column, all others span the full row
                int type = adapter.getItemViewType(position);
                // For example, a type-1 cell takes one of four columns, so four fit on a row. Any
                // other view type returns 4 and fills a whole row.
                if (type == 1 || type == 3) {
                    return 1;
                }
                return 4;
            }
        });
        recyclerView.setAdapter(adapter);
        // The adapter reports completion through this listener, and each report saves the current
        // contents of myChanel.
        adapter.setOnMyChannelItemClickListener(new VideoChannelAdapter.OnChannelListener() {
            @Override
            public void onComplete() {
                save();
            }
        });

    }

    private void initView(){
        recyclerView = findViewById(R.id.rv_channel);
        fl_title_bar = findViewById(R.id.title_container);
        ImageView ivBack = findViewById(R.id.back);
        TextView title = findViewById(R.id.title);
        CommonUtils.setTitleColor(title);
        CommonUtils.setImageColor(ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                finish();
            }
        });

    }

    /**
     * Returns true only when both lists have the same size and equal elements at every index.
     * Order matters: [a, b] against [a, c] fails at index 1, and [a] against [a, b] fails on size.
     * It compares with equals, not compareTo.
     */
    public synchronized <T extends Comparable<T>> boolean compare(List<T> list1, List<T> list2) {
        if (list1.size() == list2.size()) {
            for (int i = 0; i < list1.size(); i++) {
                if (!list1.get(i).equals(list2.get(i))) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancels the channel load and any pending save before teardown, so no callback runs on
        // the destroyed activity.
        disposables.clear();
        super.onDestroy();
    }
}
