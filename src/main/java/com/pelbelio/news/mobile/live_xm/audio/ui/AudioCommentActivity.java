/*
 * Shows the paged comments of one audio and lets a logged-in user post one. onCreate wires the
 * list, the load-more footer and the send button, then calls load(true) for page one. load appends
 * pages as they arrive and advances mPage only after a non-empty page. Sending chains the
 * add-comment call into a fresh detail fetch, so the count posted on the EventBus comes from the
 * server after the new comment is stored, then reloads from page one. Every request goes into
 * mDisposables, which onDestroy clears so no callback reaches the finished screen.
 */
package com.pelbelio.news.mobile.live_xm.audio.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.VideoCommentAdapter;
import com.pelbelio.news.mobile.live_xm.audio.AudioEventData;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * An audio's comments ("video_id") and a comment of one's own; a sent comment tells the player
 * the audio's new comment count (AudioEventData).
 */
public class AudioCommentActivity extends TMActivity {

    /**
     * Holds every pending request so onDestroy can cancel them together.
     */
    private final Disposables mDisposables = new Disposables();
    /**
     * Backing list shared with the adapter; it is changed in place, so the adapter must be
     * notified after each change.
     */
    private final List<VideoCommentResult.ListBean> mComments = new ArrayList<>();
    private VideoCommentAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * A missing extra gives 0, which is still sent as the audio id.
     */
    private int mAudioId;
    /**
     * Next page to ask for, counted from 1; load(true) resets it and each non-empty page adds one,
     * so after pages 1 and 2 it is 3.
     */
    private int mPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_xm_activity_comments);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        mAudioId = getIntent().getIntExtra("video_id", 0);
        ((TextView) findViewById(R.id.title)).setText("评论");
        findViewById(R.id.back).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new VideoCommentAdapter(mComments, this, false);
        list.setAdapter(mAdapter);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Only load-more is offered to the user; a full reload happens through load(true) after a
        // send.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> load(false));
        EditText input = findViewById(R.id.comment_input);
        findViewById(R.id.comment_send).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            // Trimmed first, so input of only spaces counts as empty and is refused.
            String content = input.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToast("请输入评论内容");
                return;
            }
            TMUser user = CommonUtils.toLogin(this);
            // With no user the send ends here and nothing is posted.
            if (user == null) return;
            mDisposables.add(Api.getInstance().service.addVideoComment(mAudioId, user.getMember_id(), null, content)
                    .flatMap(result -> {
                        // Throwing turns a non-200 answer into the error branch, whose toast shows
                        // the server's msg, or the fallback text when msg is empty.
                        if (result.code != 200) throw new IllegalStateException(result.msg);
                        // Fetched only after a successful add, so the comment count it carries
                        // includes the new comment.
                        return Api.getInstance().service.getVideoDetail(mAudioId, user.getMember_id(), "0", 0);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(detail -> {
                        ToastUtil.showToast("评论成功");
                        // Cleared only on success, so a failed send keeps the text for another
                        // try.
                        input.setText("");
                        if (detail.videoItem != null) {
                            // Tells listeners the new total; skipped when the detail has no item.
                            EventBus.getDefault().post(new AudioEventData(detail.videoItem.getComment_num()));
                        }
                        // Reloads from page one so the new comment appears in the list.
                        load(true);
                    }, e -> ToastUtil.showToast(TextUtils.isEmpty(e.getMessage()) ? "评论失败" : e.getMessage())));
        });
        load(true);
    }

    private void load(boolean first) {
        // A first load restarts at page 1; later loads use whatever page the last success left.
        if (first) mPage = 1;
        mDisposables.add(Api.getInstance().service.getFirstVideoComment(VideoPlayActivity.commentQuery(mAudioId, mPage, 20, ServerConfig.getUserId(this)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Cleared only when the answer arrives, so the old list stays visible during a
                    // reload and is then replaced at once.
                    if (first) mComments.clear();
                    List<VideoCommentResult.ListBean> page = result.getData() == null ? null : result.getData().getList();
                    // A missing or empty page ends paging: the footer stops offering more and
                    // mPage stays where it is.
                    if (page == null || page.isEmpty()) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        mComments.addAll(page);
                        mPage++;
                        mRefreshLayout.finishLoadMore();
                    }
                    mAdapter.notifyDataSetChanged();
                }, e -> {
                    e.printStackTrace();
                    // Marks the load as failed; mPage is unchanged, so the next pull retries the
                    // same page.
                    mRefreshLayout.finishLoadMore(false);
                }));
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests before the activity is torn down.
        mDisposables.clear();
        super.onDestroy();
    }
}
