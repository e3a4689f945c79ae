/*
 * Shows an article's comments page by page. onCreate reads the extras, sets up a refresh layout
 * that only loads more, and wires a comments adapter. If the viewer is logged in, it asks for the
 * viewer's matrix id, then loads the first page. loadData picks the news or theme endpoint by
 * type, replaces the list on page 1 and appends on later pages, then advances mPage. It ends
 * loading once mPage passes the server's totalPage. Every request is added to disposables, which
 * onDestroy clears.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.CommentsAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.CommentRes;
import com.pelnelix.ventures.tm_qing_news.ui.dialog.SubCommentsDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The comments of an article (extras information_id, information_type: 1 news, else theme news;
 * matrix_id: the article's account). A tap on a comment's reply count opens its replies in a
 * SubCommentsDialog, which calls refreshData when it closes.
 */
public class TMPhotosCommentsActivity extends TMActivity {

    /**
     * Sent as the page size of every list request.
     */
    private static final int PAGE_SIZE = 10;
    private final Disposables disposables = new Disposables();
    private SmartRefreshLayout refreshLayout;
    private CommentsAdapter adapter;
    private int informationId;
    private int type;
    /**
     * The article's account, from the "matrix_id" extra. It is given to the adapter and to each
     * replies dialog.
     */
    private int infoMatrixId;
    /**
     * The viewer's own account. It stays 0 until getMatrixId answers, and stays 0 for good when
     * nobody is logged in.
     */
    private int matrixId;
    /**
     * The next page to request. It starts at 1, goes up only after a successful load, and goes
     * back to 1 in refreshData.
     */
    private int mPage = 1;

    public static void start(Context context, int informationId, int type, int matrixId) {
        Intent intent = new Intent(context, TMPhotosCommentsActivity.class);
        intent.putExtra("information_id", informationId);
        intent.putExtra("information_type", type);
        intent.putExtra("matrix_id", matrixId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_photos_comments);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        CommonUtils.setTitleColor(findViewById(R.id.title));
        CommonUtils.setImageColor(findViewById(R.id.back));
        findViewById(R.id.back).setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        informationId = getIntent().getIntExtra("information_id", 0);
        // A missing type defaults to 1, which picks the news endpoint in loadData.
        type = getIntent().getIntExtra("information_type", 1);
        infoMatrixId = getIntent().getIntExtra("matrix_id", 0);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Pull-down refresh is off, so new pages come only from load-more. refreshData is the only
        // way back to page 1.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(layout -> loadData());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommentsAdapter(1);
        adapter.setMatrixComeIn(infoMatrixId);
        // The dialog gets matrixId as it is at tap time. It may still be 0 if the getMatrixId
        // reply has not arrived yet.
        adapter.setReplyClickListener((v, comment, position) ->
                SubCommentsDialog.newInstance(comment.commentId, informationId, type, comment.likeId, comment.likeCount, matrixId, infoMatrixId)
                        .show(getSupportFragmentManager(), SubCommentsDialog.class.getName()));
        recyclerView.setAdapter(adapter);

        // the viewer's own account, which may delete every comment of its articles
        int userId = ServerConfig.getUserId(this);
        // A user id of 0 or less counts as logged out, so the matrix lookup is skipped.
        if (userId > 0) {
            disposables.add(Api.getInstance().service.getMatrixId(userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resp -> {
                        matrixId = resp.dataResp.matrix_id;
                        adapter.setMatrixId(matrixId);
                        // Redraws the rows already bound, because the matrix id may come after the
                        // first page has been shown.
                        adapter.notifyDataSetChanged();
                    }, Throwable::printStackTrace));
        }
        loadData();
    }

    /**
     * Loads the comments again from the first page (reply counts and likes may have changed).
     */
    public void refreshData() {
        mPage = 1;
        // Clears the no-more-data state that finishLoadMoreWithNoMoreData set, so load-more works
        // again from page 1.
        refreshLayout.setNoMoreData(false);
        loadData();
    }

    private void loadData() {
        int memberId = ServerConfig.getUserId(this);
        // Sends the viewer's member id with the request. Any type other than 1 uses the theme
        // list.
        Observable<CommentRes> observable = type == 1
                ? Api.getInstance().service.getCommentList(informationId, memberId, mPage, PAGE_SIZE, 1)
                : Api.getInstance().service.getThemeCommentList(informationId, memberId, mPage, PAGE_SIZE, 1);
        disposables.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // Page 1 replaces the list and later pages append. After refreshData, mPage is
                    // 1, so old rows are dropped, not repeated.
                    adapter.setData(res.page.list, mPage != 1);
                    mPage++;
                    // Example: with totalPage 3, loading page 3 makes mPage 4, which is greater
                    // than 3, so loading ends. With totalPage 0, the first load makes mPage 2,
                    // which is greater than 0, so an empty list also ends.
                    if (mPage > res.page.totalPage) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }, e -> {
                    // Marks the load as failed without changing mPage, so the next load-more asks
                    // for the same page again.
                    refreshLayout.finishLoadMore(false);
                    e.printStackTrace();
                }));
    }

    @Override
    protected void onDestroy() {
        // Clears the requests started in onCreate and loadData before the activity is torn down.
        disposables.clear();
        super.onDestroy();
    }
}
