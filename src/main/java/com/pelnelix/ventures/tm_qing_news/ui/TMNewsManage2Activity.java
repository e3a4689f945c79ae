/*
 * Lets the user arrange their news channels and reports the outcome to the calling screen. The
 * saved channel split is loaded on an io thread and shown in a 4-column grid whose items can be
 * dragged. The fixed count comes from the saved app config, defaulting to 1, and goes to both the
 * drag callback and the adapter. When the adapter reports completion, the user's channels are
 * saved and mEditedChannel is set. Leaving by back returns IS_EDITED only if that flag is set;
 * tapping a channel returns its position along with the flag.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.TMNewsChannelAdapter;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.ChannelUtils;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.chanel.ItemDragHelperCallback;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.ChannelWarp;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class TMNewsManage2Activity extends TMActivity {

    private RecyclerView mRecycler;
    /**
     * Extra keys that the news home fragment reads from the result.
     */
    public static final String IS_EDITED = "is_edited";
    public static final String CLICK_POSITION = "click_position";
    private TMNewsChannelAdapter adapter;
    /**
     * Default used when no app config has been saved.
     */
    private int mFixCount = 1;
    private List<PCategory.Category> myChannel;
    private List<PCategory.Category> recommendChannel;
    /**
     * Set only after saveMyChannel succeeds, and set on an io thread.
     */
    private boolean mEditedChannel;
    private Disposables disposables = new Disposables();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_manage2);

        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        ImageView backIcon = findViewById(R.id.back);
        TextView titleTv = findViewById(R.id.title);
        CommonUtils.setTitleColor(titleTv);
        CommonUtils.setImageColor(backIcon);

        findViewById(R.id.back).setOnClickListener(this);

        mRecycler = findViewById(R.id.recycler);

        // The config read and the channel split run on the io thread. initRv runs only after both
        // lists arrive, so the grid stays empty if loading fails.
        Disposable disposable = Observable.create((ObservableOnSubscribe<ChannelWarp>) e -> {
            final AppConfig.Config config = AppConfiger.getInstance().getConfig(TMNewsManage2Activity.this);
            if (config != null) {
                mFixCount = config.fixedCount;
            }
            e.onNext(ChannelUtils.getChannelWarp(TMNewsManage2Activity.this, mFixCount));
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(channelWarp -> {
                    myChannel = channelWarp.myChannel;
                    recommendChannel = channelWarp.recommendChannel;
                    initRv();
                }, Throwable::printStackTrace);
        disposables.add(disposable);
    }

    /**
     * 当点击系统回退按钮后， 看到频道是否编辑过，如果没有编辑， 则调用系统回退stack，不再传回选择的position
     */
    @Override
    public void onBackPressed() {
        // Without edits no result is set, so the caller gets a cancel and changes nothing.
        if (mEditedChannel) {
            // 表示有频道被编辑过
            final Intent intent = new Intent();
            intent.putExtra(IS_EDITED, mEditedChannel);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        // 返回按钮点击 ，当频道编辑后传回首页刷新界面，不编辑则直接返回
        if (v.getId() == R.id.back) {
            // The title bar back button takes the same path, so edits are reported the same way.
            onBackPressed();
        }
    }

    private void initRv() {

        // Four columns; the span lookup below gives non-channel rows the full width.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        mRecycler.setLayoutManager(layoutManager);

        // ItemTouch helper:
        ItemDragHelperCallback callback = new ItemDragHelperCallback(mFixCount);
        // The drag callback gets mFixCount, as does the adapter.
        final ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecycler);
        // 创建 Adapter
        adapter = new TMNewsChannelAdapter(this, mItemTouchHelper, myChannel, recommendChannel, mFixCount);
        // 根据不同类型 返回 spanSize
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 1 and 3 take one cell; every other type takes the full row of 4.
                int viewType = adapter.getItemViewType(position);
                if (viewType == 1 || viewType == 3) {
                    // 我的频道 或者 推荐频道 只占一格， 其余的头部view ， 尾部view 全部占4列
                    return 1;
                } else {
                    return 4;
                }
            }
        });

        mRecycler.setAdapter(adapter);

        adapter.setOnMyChannelItemClickListener(new TMNewsChannelAdapter.OnChannelListener() {
            @Override
            public void onComplete() {
                // Saves when the adapter signals that editing is done.
                save();
            }

            @Override
            public void onClickChannel(int position) {
                // Returns the tapped position together with the edit flag. The home fragment
                // rebuilds first if the flag is set, then jumps.
                final Intent intent = new Intent();
                intent.putExtra(CLICK_POSITION, position);
                intent.putExtra(IS_EDITED, mEditedChannel);
                setResult(Activity.RESULT_OK, intent);
                TMNewsManage2Activity.this.finish();
            }
        });
    }

    private void save() {
        // A null or empty list is not saved, so the edit flag stays unchanged.
        if (myChannel == null || myChannel.isEmpty()) {
            // ignore
        } else {
            // Both subscription and delivery happen on io threads; the callback only sets the flag
            // and touches no view.
            final Disposable disposable = ChannelUtils.saveMyChannel(TMNewsManage2Activity.this, myChannel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(s -> {
                        // 标志表频道已经被编辑
                        mEditedChannel = true;
                    }, Throwable::printStackTrace);
            disposables.add(disposable);
        }
    }
}
