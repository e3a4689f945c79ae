/*
 * Shows one comment's replies in a paged list and posts new replies to it. Intent extras set the
 * video, comment, pid and plate id; platId picks the plate-video endpoints or the short-video
 * endpoints, both for loading and for sending. load keeps mPage as the next page to request. A
 * successful reply increments mNumChange and reloads from page one. finish always reports the
 * comment id and the count of new replies, so the caller can update its totals.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.content.Intent;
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
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The replies to a comment, and a reply of one's own: of a plate video ("platId" above 0) or of a
 * matrix short video. Going back answers 100013 with "commentId" and the replies added
 * ("num_change").
 */
public class SecondaryCommActivity extends TMActivity {

    /**
     * The caller reads this result code; it is set on every finish, even when nothing was replied.
     */
    public static final int RESULT_REPLIED = 100013;

    private final Disposables mDisposables = new Disposables();
    private final List<VideoCommentResult.ListBean> mReplies = new ArrayList<>();
    private VideoCommentAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private int mVideoId;
    private String mCommentId;
    private int mPid;
    private int mPlatId;
    /**
     * The next page to fetch, counting from 1; it advances only after a non-empty page arrives.
     */
    private int mPage = 1;
    /**
     * Counts replies sent successfully on this screen; returned to the caller as num_change.
     */
    private int mNumChange;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_xm_activity_comments);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        mVideoId = getIntent().getIntExtra("videoId", 0);
        mCommentId = getIntent().getStringExtra("commentId");
        mPid = getIntent().getIntExtra("pid", 0);
        mPlatId = getIntent().getIntExtra("platId", 0);
        ((TextView) findViewById(R.id.title)).setText("回复");
        findViewById(R.id.back).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            onBackPressed();
        });
        RecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new VideoCommentAdapter(mReplies, this, false);
        mAdapter.setMatrixId(getIntent().getIntExtra("matrix_id", 0));
        mAdapter.setMatrixComein(getIntent().getIntExtra("video_matrixId", 0));
        list.setAdapter(mAdapter);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Pull-to-refresh is turned off; only load-more paging remains, and sending a reply
        // reloads the list itself.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> load(false));
        EditText input = findViewById(R.id.comment_input);
        findViewById(R.id.comment_send).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            String content = input.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showToast("请输入回复内容");
                return;
            }
            // A null user means nothing is sent and the typed text stays in the box.
            TMUser user = CommonUtils.toLogin(this);
            if (user != null) reply(user, content, input);
        });
        // The first page loads straight away with first=true, which resets mPage.
        load(true);
    }

    private void load(boolean first) {
        // A first load restarts at page 1; load-more reuses the stored next page.
        if (first) mPage = 1;
        int member = ServerConfig.getUserId(this);
        Observable<List<VideoCommentResult.ListBean>> page;
        // Plate videos use the shared comment query plus comment_id; short videos pass pid
        // instead. Both branches map a missing list to an empty one, so the subscriber sees an
        // empty page, not an error.
        if (mPlatId > 0) {
            HashMap<String, Object> map = VideoPlayActivity.commentQuery(mVideoId, mPage, 20, member);
            map.put("comment_id", mCommentId);
            page = Api.getInstance().service.getSecondVideoComment(map)
                    .map(r -> r.getData() == null || r.getData().getList() == null ? new ArrayList<VideoCommentResult.ListBean>() : r.getData().getList());
        } else {
            page = Api.getInstance().service.getVideoComments(mVideoId, mPid, member, mPage, 20)
                    .map(r -> r.listBeanList == null ? new ArrayList<VideoCommentResult.ListBean>() : r.listBeanList);
        }
        mDisposables.add(page.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(replies -> {
                    // The list is cleared only when the answer arrives, so old rows stay visible
                    // until the fresh page replaces them.
                    if (first) mReplies.clear();
                    mReplies.addAll(replies);
                    mAdapter.notifyDataSetChanged();
                    // An empty page ends paging. Example: with 20 per page, pages 1 and 2 move
                    // mPage to 3, and an empty page 3 leaves it at 3 and shows no more data.
                    if (replies.isEmpty()) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        mPage++;
                        mRefreshLayout.finishLoadMore();
                    }
                }, e -> {
                    e.printStackTrace();
                    // A failure leaves mPage unchanged, so the next load-more retries the same
                    // page.
                    mRefreshLayout.finishLoadMore(false);
                }));
    }

    private void reply(TMUser user, String content, EditText input) {
        // Plate videos reply to mCommentId; short videos reply by pid.
        Observable<? extends BaseResult> send = mPlatId > 0
                ? Api.getInstance().service.addVideoComment(mVideoId, user.getMember_id(), mCommentId, content)
                : Api.getInstance().service.commentVideo(mVideoId, user.getMember_id(), content, mPid);
        mDisposables.add(send.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The server's msg is shown when there is one, whatever the code.
                    ToastUtil.showToast(TextUtils.isEmpty(result.msg) ? "回复成功" : result.msg);
                    // Only code 200 counts as success: the input clears and the list reloads from
                    // page 1 to show the new reply.
                    if (result.code == 200) {
                        mNumChange++;
                        input.setText("");
                        load(true);
                    }
                }, e -> ToastUtil.showToast("回复失败，请检查网络")));
    }

    @Override
    public void finish() {
        // Set just before super.finish so the caller receives it; the back button reaches here
        // through onBackPressed.
        setResult(RESULT_REPLIED, new Intent().putExtra("commentId", mCommentId).putExtra("num_change", mNumChange));
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, dropping the requests collected in mDisposables.
        mDisposables.clear();
        super.onDestroy();
    }
}
