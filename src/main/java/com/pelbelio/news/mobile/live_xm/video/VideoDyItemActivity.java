/*
 * A full-screen vertical pager of short videos that opens on the video whose id came in the launch
 * intent and loads further pages as the user reaches the end. A positive platId selects the
 * plate-video source for the list, likes and comments; otherwise the short-video source is used,
 * with cls, type and matrix values. The pager's page callbacks drive playback: a selected page
 * starts its player and tracking, and a released page stops every GSY player. itemIndex is the
 * position that the comment sheet, the comment dialog results and the count labels act on. Like
 * changes are collected in likeMap and posted over EventBus in onPause, and RxJava subscriptions
 * are held in mDisposables until onDestroy.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;
import com.pelbelio.news.mobile.base.entity.APIResult;
import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.VideoCommentAdapter;
import com.pelbelio.news.mobile.live_xm.adapter.VideoDyAdapter;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.player.FcDyPlayer;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.ixnevex.tmkit.dev.track2.TrackUtils;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频-抖音式-item页面
 * <p>
 * 1.该页面不设置下拉刷新,根据下标功能实现视频id在最上方显示,而且可以向下加载更多
 * </p>
 */
public class VideoDyItemActivity extends TMActivity implements VideoDyAdapter.DyCommentItemClick {

    /**
     * Wraps the pager, but refresh is turned off in initRefreshAndLoad, so it serves only to
     * trigger and show load-more.
     */
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView recycler_dy;
    private ViewPagerLayoutManager layoutManager;
    private VideoDyAdapter dyAdapter;
    /**
     * Holds every loaded page in request order, so a position here is the same position in
     * dyAdapter; dyAdapter.addList is handed this whole list after each page.
     */
    private List<VideoItem> videoItemList = new ArrayList<>();
    private ImageView image_back;

    private BottomSheetDialog sheetDialog;
    private TextView text_comm_num;
    private ImageView image_close;
    private RecyclerView comm_recycler;
    private LinearLayout linear_bottom;
    private VideoCommentAdapter videoCommentAdapter;
    private SmartRefreshLayout btmRefresh;
    /**
     * Last count written to the sheet header; reportSucceed decrements it and keeps it at zero or
     * above.
     */
    private int mCurrentCommentCount;

    /**
     * Video id from the intent extra "indexId" (0 when absent). It is searched for in the first
     * page to find indexNum, and the short-video source also sends it to the server and drops it
     * from later pages.
     */
    private int indexVideoId;
    /**
     * -1 means the start video has not been found yet; gotoPosition turns that into 0.
     */
    private int indexNum = -1;

    /**
     * mediaCls and mediaType are read from the intent only when platId is not positive, and are
     * used only by the short-video list request.
     */
    private int mediaCls;
    private int mediaType;
    /**
     * Starts as the intent's "matrix_id", but loadMatrixId overwrites it with the value fetched
     * for the current user.
     */
    private int matrixId;

    private int platId;  //版块id

    private List<VideoCommentResult.ListBean> listFirstComment = new ArrayList<>();
    // 一级评论分页
    private int commentPage = 1;
    /**
     * Next list page to request. It starts at 1 and goes up only after a page with items arrives.
     */
    private int mPage = 1;
    /**
     * Replaced in onCreate by the intent's "page" times 10, so the first request covers as many
     * items as the caller had loaded; for example, page 3 gives a page size of 30.
     */
    private int pageSize = 10;
    /**
     * True when the comment dialog was opened from a video's text through ItemTxtClick.
     * onActivityResult then skips refreshing the comment sheet, which is not showing.
     */
    private boolean isItemBottomTextClick = false;
    /**
     * Position of the video that comment and count actions target. Page selection, comment clicks
     * and text clicks all set it.
     */
    private int itemIndex = 0;

    private Disposables mDisposables = new Disposables();
    // 埋点uuid
    private String mUUID;
    /**
     * Keys are plate video ids the user tapped like on; values stay 0 until onPause fills in each
     * item's current thumbs-up count.
     */
    private Map<Integer, Integer> likeMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_dy_item);
        TmDevkit.init(this);
        TMStatusBarUtil.translucentStatusBar(this, true);
        findID();
        initRefreshAndLoad(this);
        // Paired with the unregister call in onDestroy. A login makes the listener fetch the
        // matrix id again.
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        mUUID = TrackUtils.createUUID();
        //获取点击页面视频id
        indexVideoId = getIntent().getIntExtra("indexId", 0);

        platId = getIntent().getIntExtra("platId", 0);

        matrixId = getIntent().getIntExtra("matrix_id", 0);
        // The default of 1 gives a page size of 10 when the extra is missing.
        pageSize = getIntent().getIntExtra("page", 1) * 10; //根据第几页请求加载更多数据

        // Created empty; loadData fills it once the first page arrives.
        dyAdapter = new VideoDyAdapter(this, matrixId);
        recycler_dy.setAdapter(dyAdapter);

        // A positive platId loads the plate list directly. Otherwise the user's matrix id is
        // fetched in parallel with the list.
        if (platId > 0) {
            loadData();
        } else {
            mediaCls = getIntent().getIntExtra("cls", 0);
            mediaType = getIntent().getIntExtra("type", 0);
            // The result is delivered on the main thread after onCreate returns, so the first
            // loadData request still sends the intent's matrixId; later pages send whatever
            // matrixId holds by then.
            loadMatrixId(); //获取频道matrix
            loadData();
        }

        setClick();
    }


    /**
     * Runs once, after the first page has arrived and indexNum has been searched for. When the id
     * was not found it falls back to the first video and shows a toast; if the page was empty,
     * indexNum becomes 0 but 0 is not below a size of 0, so nothing is tracked.
     */
    private void gotoPosition() {
        if (indexNum < 0) {
            //刷新列表未找到id 则显示第一个
            indexNum = 0;
            ToastUtil.showToast("该视频已被删除或已下架");
        }

        // Position 0 is already on screen, so only a later position is scrolled to.
        if (indexNum > 0 && indexNum < videoItemList.size()) {
            recycler_dy.scrollToPosition(indexNum);
        }
        if (indexNum < videoItemList.size()) {
            VideoUtils.trackShowDetails(videoItemList.get(indexNum).getVideo_id(), "视频", mUUID);
        }
    }

    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        mRefreshLayout.setEnableAutoLoadMore(true);
        // Content stays scrollable and touchable while loading, so paging is not blocked during a
        // load-more.
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);
        // 禁用下拉刷新
        mRefreshLayout.setEnableRefresh(false);
        // Each load-more reuses loadData, which reads mPage to decide which page to ask for.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadData());
    }

    private void setClick() {
        // The click is reported to the auto tracker before the activity closes.
        image_back.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {

            @Override
            public void onInitComplete() {
                // When the start video was found its position is played first; otherwise the
                // previous nowPlayIndex, -1 at start, is passed on.
                if (indexNum >= 0) {
                    nowPlayIndex = indexNum;
                }
                playVideo(nowPlayIndex);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                // Stops playback and records the stop for the page that scrolled away.
                releaseVideo(position);
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // itemIndex also follows the visible page, so comment actions go to the video
                // being watched.
                playVideo(position);
                nowPlayIndex = position;
                itemIndex = position;
            }
        });

    }

    /**
     * Last position handed to playback, -1 before any page is selected; onPause uses it to decide
     * whether to release players.
     */
    private int nowPlayIndex = -1;

    private void findID() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        recycler_dy = findViewById(R.id.recycler_dy);
        image_back = findViewById(R.id.image_back);

        // A vertical ViewPagerLayoutManager shows one list item per screen and reports page
        // selection and release.
        layoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        recycler_dy.setLayoutManager(layoutManager);
    }

    /**
     * 释放
     *
     * @param index
     */
    private void releaseVideo(int index) {
        // Negative positions are ignored, which covers the -1 start value.
        if (index < 0) {
            return;
        }
        // Nothing is released or tracked unless the page's view is still attached to the
        // RecyclerView.
        View itemView = recycler_dy.getLayoutManager().findViewByPosition(index);
        if (itemView != null) {
            // Stops every GSY player, not only the one at index.
            GSYVideoManager.releaseAllVideos();

            if (videoItemList != null && videoItemList.size() > 0) {
                // Tracks leaving the detail and the stop with the current mUUID, the session id
                // that playVideo created.
                VideoUtils.disDetails(videoItemList.get(index).getVideo_id(), "视频", mUUID);
                VideoUtils.stopVideo(videoItemList.get(index).getVideo_id(), "视频", mUUID);
            }
        }
    }

    /**
     * 暂停/开始
     *
     * @param position
     */
    private void playVideo(int position) {
        // Returns without playing or tracking when the position has no laid-out view yet.
        View itemView = recycler_dy.getLayoutManager().findViewByPosition(position);
        if (itemView == null) return;
        FcDyPlayer playerView = itemView.findViewById(R.id.fc_dy_player);
        // Playback starts 200 ms later through a post on the player view.
        playerView.postDelayed(() -> playerView.startVideo(), 200);
        // A fresh session id for each play, so the show, play and stop events of one viewing share
        // one id.
        mUUID = TrackUtils.createUUID();
        VideoItem item = videoItemList.get(position);
        if (item != null) {
            VideoUtils.trackShow(item.getVideo_id(), "视频");
            VideoUtils.trackShowDetails(item.getVideo_id(), "视频", mUUID);
            VideoUtils.playVideo(item.getVideo_id(), "视频", mUUID);
            // With no matrix id, the scan count goes through IncVideoUtils with "scan_num";
            // otherwise the short-video scan endpoint is called. Its result is ignored and only
            // errors are printed.
            if (matrixId < 1) {
                mDisposables.add(IncVideoUtils.incVideoScan(this, item.getVideo_id(), "scan_num"));
            } else {
                mDisposables.add(
                        Api.getInstance().service
                                .scanShortVideo(item.getVideo_id(), ServerConfig.getUserId(this))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                }, Throwable::printStackTrace)
                );
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Replaces each liked plate video's placeholder with that item's current thumbs-up count.
        // Only values of existing keys change, so the map is not modified structurally during
        // iteration.
        for (Map.Entry<Integer, Integer> entry : likeMap.entrySet()) {
            for (int i = 0; i < videoItemList.size(); i++) {
                if (entry.getKey() == videoItemList.get(i).getPlate_video_id()) {
                    likeMap.put(entry.getKey(), videoItemList.get(i).getThumbs_up_num());
                }
            }
        }
        if (null != likeMap && likeMap.size() > 0) {
            // Sends the id-to-count map to other EventBus subscribers so they can show the new
            // like counts.
            EventBus.getDefault().post(likeMap);
        }

        if (nowPlayIndex > -1) {
            // Players are released only when the current page's view is still attached.
            View itemView = recycler_dy.getLayoutManager().findViewByPosition(nowPlayIndex);
            if (itemView != null) {
                GSYVideoManager.releaseAllVideos();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        // Records the final leave-detail and stop for the item at itemIndex with the last session
        // id.
        if (videoItemList != null && !videoItemList.isEmpty()) {
            VideoUtils.disDetails(videoItemList.get(itemIndex).getVideo_id(), "视频", mUUID);
            VideoUtils.stopVideo(videoItemList.get(itemIndex).getVideo_id(), "视频", mUUID);
        }
        // Cancels pending requests so their callbacks do not reach the views after destruction.
        mDisposables.clear();
    }

    /**
     * Opens the comment bottom sheet for the video at pos and reloads its first page of top-level
     * comments.
     */
    @Override
    public void CommItemClick(int pos) {
        // A new sheet opening starts from the first comment page.
        commentPage = 1;
        itemIndex = pos;
        VideoItem item = videoItemList.get(itemIndex);
        // The sheet, its views and its adapter are built on the first call and reused afterwards;
        // the adapter stays bound to listFirstComment, which getFirstComment refills.
        if (sheetDialog == null) {
            View layoutView = View.inflate(this, R.layout.dyin_dialog_layout, null);
            text_comm_num = layoutView.findViewById(R.id.text_comm_num);
            image_close = layoutView.findViewById(R.id.image_close);
            comm_recycler = layoutView.findViewById(R.id.comm_recycler);
            linear_bottom = layoutView.findViewById(R.id.linear_bottom);
            SmartRefreshLayout btmLayout = layoutView.findViewById(R.id.btm_refresh);
            btmRefresh = btmLayout;
            btmLayout.setRefreshHeader(new ClassicsHeader(this));
            btmLayout.setRefreshFooter(new ClassicsFooter(this));
            btmLayout.setEnableRefresh(false);
            // Pulling up at the end of the sheet appends the next comment page.
            btmLayout.setOnLoadMoreListener(refreshLayout -> {
                getFirstComment(true);
            });

            sheetDialog = new BottomSheetDialog(this);
            sheetDialog.setContentView(layoutView);

            // BottomSheetDialog places the content inside a parent view, and the
            // BottomSheetBehavior is attached to that parent.
            View parent = (View) layoutView.getParent();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);//获取BottomSheetBehavior
            // A MeasureSpec of 0 is UNSPECIFIED in both directions, so the layout reports its
            // natural height, and the peek height set from it lets the sheet open at full height.
            layoutView.measure(0, 0);//测量View的宽高
            behavior.setPeekHeight(layoutView.getMeasuredHeight());//将测量后布局的高度设置给behavior

            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();//获取LayoutParams
            // The parent is in a CoordinatorLayout, so its params can be cast and given top,
            // horizontally centred gravity.
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            parent.setLayoutParams(params);//通过LayoutParams修改View的对齐方式(顶部水平居中)


            comm_recycler.setNestedScrollingEnabled(false);
            comm_recycler.setLayoutManager(new LinearLayoutManager(this));
            videoCommentAdapter = new VideoCommentAdapter(listFirstComment, this, true, true);
            // The plate source gives the adapter a matrix value of 0; the short-video source gives
            // it the video's matrix id and the user's matrixId.
            if (platId > 0) {
                videoCommentAdapter.setMatrixComein(0);
            } else {
                videoCommentAdapter.setMatrixComein(item.getMatrix_id());
                videoCommentAdapter.setMatrixId(matrixId);
            }
            videoCommentAdapter.setDeleteComment(bean -> deleteComment(bean));
            // Report results go through report, which removes the comment from this adapter.
            videoCommentAdapter.setOnReportListener((reason, bean) -> report(bean, reason, videoCommentAdapter));
            comm_recycler.setAdapter(videoCommentAdapter);
            image_close.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                sheetDialog.dismiss();
            });
            // The bottom bar opens the comment input dialog with the flag cleared, so a successful
            // post refreshes this sheet.
            linear_bottom.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                isItemBottomTextClick = false;
                showDyDialog(itemIndex);
            });

            // item点击
            videoCommentAdapter.setOnItemClickListener(position -> {
                // Opens the reply thread for the tapped comment with request code 1003;
                // onActivityResult then applies the returned change in reply count.
                Intent intent = new Intent(this, SecondaryCommActivity.class);
                intent.putExtra("videoId", listFirstComment.get(position).getVideo_id());
                intent.putExtra("commentId", "" + listFirstComment.get(position).getComment_id());
                intent.putExtra("platId", platId);
                intent.putExtra("pid", listFirstComment.get(position).getComment_id());
                intent.putExtra("video_matrixId", videoItemList.get(itemIndex).getMatrix_id());
                intent.putExtra("matrix_id", matrixId);
                startActivityForResult(intent, 1003);
            });
            // 设置点击外部区域可关闭弹窗
            sheetDialog.setCanceledOnTouchOutside(true);
        }
        // The header shows the item's stored count at once, before the comment request returns.
        setCommentCount(item.getComment_num());
        // 避免第二次打开弹窗时，评论不会自动刷新
        getFirstComment(false);
        sheetDialog.show();
    }

    /**
     * 删除评论
     *
     * @param bean 一级评论
     */
    private void deleteComment(VideoCommentResult.ListBean bean) {
        // toLogin returns null when there is no logged-in user, and the method stops there.
        TMUser tmUser = CommonUtils.toLogin(this);
        if (tmUser == null) return;
        // Deletion is allowed when the video's matrix equals the user's matrixId or when the user
        // wrote the comment.
        boolean canDelete = videoItemList.get(itemIndex).getMatrix_id() == matrixId
                || tmUser.getMember_id() == bean.getMember_id();
        if (!canDelete) {
            ToastUtil.showToast("没有删除该评论的权限");
            return;
        }
        Disposable subscribe = Api.getInstance().service.deleteComment(bean.getComment_id())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    ToastUtil.showToast("删除成功");
                    VideoItem videoItem = videoItemList.get(itemIndex);
                    // A top-level comment takes its replies with it: with 20 comments and a
                    // child_count of 3, the new count is 20 - 3 - 1 = 16.
                    int newCommentCount = videoItem.getComment_num() - bean.getChild_count() - 1;
                    videoItem.setComment_num(newCommentCount);
                    setCommentCount(newCommentCount);
                    changeCommNum(newCommentCount);
                    // 重新刷新下评论
                    commentPage = 1;
                    // The first page is reloaded and replaces the list, because isLoadMore is
                    // false.
                    getFirstComment(false);
                }, Throwable::printStackTrace);
        mDisposables.add(subscribe);
    }

    /**
     * 举报
     *
     * @param bean   被举报评论
     * @param reason 举报原因
     */
    private void report(VideoCommentResult.ListBean bean, String reason, VideoCommentAdapter commentAdapter) {
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        // Only a user with a non-zero member id sends a report. Without one, the comment is still
        // removed locally through reportSucceed.
        if (tmUser != null && tmUser.getMember_id() != 0) {
            // 未登录不请求接口
            String type = commentAdapter.matrixId > 0 ? "fcmatrix" : "fcvideo";
            Disposable subscribe = Api.getInstance().service.report(tmUser.getMember_id(), tmUser.getMember_name(),
                            bean.getComment_id(), bean.getComment_content(),
                            bean.getMember_id(), bean.getMember_nickname(),
                            type, reason)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> reportSucceed(bean, reason, commentAdapter),
                            throwable -> throwable.printStackTrace());
            mDisposables.add(subscribe);
        } else {
            reportSucceed(bean, reason, commentAdapter);
        }
    }

    private void reportSucceed(VideoCommentResult.ListBean bean, String reason, VideoCommentAdapter commentAdapter) {
        String msg;
        // The reason string picks the toast text; every other reason gets the generic report
        // message.
        if ("不想看到此评论".equals(reason)) {
            msg = "已屏蔽";
        } else {
            msg = "举报成功";
        }
        ToastUtil.showToast(msg);
        commentAdapter.removeComment(bean);
        // Kept at zero or above: a count of 0 stays 0. setCommentCount then skips the item label
        // for 0, so that label keeps its old number.
        mCurrentCommentCount--;
        mCurrentCommentCount = Math.max(0, mCurrentCommentCount);
        setCommentCount(mCurrentCommentCount);
    }

    @Override
    public void ItemTxtClick(int pos) {
        // Sets the flag before opening the dialog, so its result updates only the item label and
        // not the sheet.
        itemIndex = pos;
        isItemBottomTextClick = true;
        showDyDialog(itemIndex);
    }

    /**
     * 视频点赞,
     *
     * @param pos
     * @param isAttion
     * @param image_attent
     * @param text_comment
     */
    @Override
    public void onClickListener(int pos, boolean isAttion, CheckBox image_attent, TextView text_comment) {
        //赞
        if (platId > 0) {
            // The plate source records the plate video id, after a bounds check, so onPause can
            // send its final like count.
            if (pos < videoItemList.size()) {
                likeMap.put(videoItemList.get(pos).getPlate_video_id(), 0);
            }
            // The plate source uses the plate praise request and the short-video source uses the
            // short praise request; each receives the checkbox and count view to update.
            new VideoPlayRequest(this, videoItemList.get(pos)).videoPraiseRequest(isAttion, image_attent, text_comment, "短视频");
        } else {
            new VideoPlayRequest(this, videoItemList.get(pos)).videoShortPraise(isAttion, image_attent, text_comment, "短视频");
        }
    }

    /**
     * 关注
     *
     * @param i
     * @param is_follow
     */
    @Override
    public void MatrixAttent(int i, ImageView is_follow) {
        // Following requires login; with no user the tap does nothing.
        TMUser tmUser = CommonUtils.toLogin(this);
        if (tmUser == null) return;
        VideoItem item = videoItemList.get(i);
        //当前关注的则取消关注,否则关注
        Disposable subscribe = (item.getIs_follow() == 1
                ? Api.getInstance().service.cancelFollowMatrix(item.getMatrix_id(), tmUser.getMember_id())
                : Api.getInstance().service.followMatrix(item.getMatrix_id(), tmUser.getMember_id()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(matrixResp -> {
                    // The server message is shown whatever the code; local state changes only on
                    // code 200.
                    ToastUtil.showToast(matrixResp.msg);
                    if (matrixResp.code == 200) {
                        // Flips the flag, then copies it to every loaded video of the same matrix,
                        // so all pages by that author show the same state after the rebind.
                        item.setIs_follow(item.getIs_follow() != 0 ? 0 : 1);
                        for (int j = 0; j < videoItemList.size(); j++) {
                            if (videoItemList.get(j).getMatrix_id() == item.getMatrix_id()) {
                                videoItemList.get(j).setIs_follow(item.getIs_follow());
                            }
                        }
                        dyAdapter.notifyDataSetChanged();
                    }
                }, throwable -> throwable.printStackTrace());
        mDisposables.add(subscribe);
    }

    /**
     * 显示抖音式弹窗
     *
     * @param pos
     */
    private void showDyDialog(int pos) {
        // Request code 1001 pairs with result code 100011 in onActivityResult, which raises the
        // comment count for the returned video id.
        Intent intent = new Intent(this, VideoDYinDialog.class);
        intent.putExtra("videoId", videoItemList.get(pos).getVideo_id());
        intent.putExtra("platId", platId);
        startActivityForResult(intent, 1001);
    }

    /**
     * Loads one page of top-level comments for the video at itemIndex into listFirstComment.
     * isLoadMore false clears the list first and true appends. commentPage goes up only when a
     * page has items: page 1 with 10 items moves it to 2, and an empty later page leaves it at 2
     * and the list unchanged.
     */
    public void getFirstComment(boolean isLoadMore) {
        Disposable subscribe;
        if (platId > 0) {
            HashMap<String, Object> map = new HashMap<>();

            map.put("index", commentPage);
            // The plate request asks for up to 99 comments per page.
            map.put("page_size", 99);
            map.put("video_id", videoItemList.get(itemIndex).getVideo_id());
            map.put("status", 1);
            map.put("login_member_id", ServerConfig.getUserId(this));
            subscribe = Api.getInstance().service.getFirstVideoComment(map)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<APIResult<VideoCommentResult>>() {
                        @Override
                        public void accept(APIResult<VideoCommentResult> result) throws Exception {
                            // 非加载更多，先清空列表
                            if (!isLoadMore) {
                                listFirstComment.clear();
                            }
                            if (result.getData().getList().size() > 0) {
                                commentPage++;
                            }
                            listFirstComment.addAll(result.getData().getList());
                            videoCommentAdapter.notifyDataSetChanged();
                            finishCommentLoadMore(isLoadMore);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Errors still end the footer's load-more so it does not keep
                            // spinning.
                            Log.e("test", "onError");
                            throwable.printStackTrace();
                            finishCommentLoadMore(isLoadMore);
                        }
                    });

            mDisposables.add(subscribe);
        } else {
            int loginMemberId = ServerConfig.getUserId(this);
            // The short-video request asks for 10 comments per page, with 0 as its second
            // argument.
            subscribe = Api.getInstance().service
                    .getVideoComments(videoItemList.get(itemIndex).getVideo_id(),
                            0, loginMemberId,
                            commentPage, 10)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resp -> {
                                // 非加载更多，先清空列表
                                if (!isLoadMore) {
                                    listFirstComment.clear();
                                }
                                if (resp.listBeanList.size() > 0) {
                                    commentPage++;
                                }
                                listFirstComment.addAll(resp.listBeanList);
                                videoCommentAdapter.notifyDataSetChanged();
                                finishCommentLoadMore(isLoadMore);
                            },
                            e -> {
                                e.printStackTrace();
                                finishCommentLoadMore(isLoadMore);
                            });

            mDisposables.add(subscribe);
        }
    }

    private void finishCommentLoadMore(boolean isLoadMore) {
        // Only a load-more call started the footer animation, and btmRefresh is null until the
        // sheet exists.
        if (isLoadMore && btmRefresh != null) {
            btmRefresh.finishLoadMore();
        }
    }

    /**
     * 监听返回事件
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches act on the video at itemIndex, the one that launched the dialog or the
        // reply thread.
        VideoItem item = videoItemList.get(itemIndex);
        // The count goes up only when the returned video id matches the item at itemIndex.
        if (requestCode == 1001 && resultCode == 100011) {  //评论数+1
            if (data != null) {
                int videoID = data.getIntExtra("videoID", 0);
                if (item.getVideo_id() == videoID) {
                    // 回复成功后,刷新一级评论,并设置评论数,弹窗正在显示才刷新数据
                    item.setComment_num(item.getComment_num() + 1);
                    // Opened from the sheet's bottom bar: reload the first comment page and update
                    // the header as well.
                    if (!isItemBottomTextClick) {
                        commentPage = 1;
                        getFirstComment(false);
                        setCommentCount(item.getComment_num());
                    }

                    // The item's label on the pager is updated in both cases.
                    changeCommNum(item.getComment_num());
                }
            }
        } else if (requestCode == 1003 && resultCode == 100013 && data != null) {
            String commentId = data.getStringExtra("commentId");
            int num_change = data.getIntExtra("num_change", 0);
            for (VideoCommentResult.ListBean bean : listFirstComment) {
                // The ids are compared as strings because the reply thread was given the id as a
                // string.
                if (commentId.equals("" + bean.getComment_id())) {
                    bean.setChild_count(bean.getChild_count() + num_change);
                    item.setComment_num(item.getComment_num() + num_change);
                    setCommentCount(item.getComment_num());
                    changeCommNum(item.getComment_num());
                    break;
                }
            }
            // Rebinds the sheet even when no matching comment was found.
            videoCommentAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 设置底部条评论数目
     */
    private void setCommentCount(int count) {
        // The header exists only after the sheet has been built once; the stored count and the
        // item label are updated either way.
        if (text_comm_num != null) {
            text_comm_num.setText(count + "条评论");
        }
        mCurrentCommentCount = count;
        changeCommNum(mCurrentCommentCount);
    }

    /**
     * 发布成功后,评论数目发生变化
     *
     * @param count
     */
    private void changeCommNum(int count) {
        // A count of 0 leaves the item label as it was.
        if (count == 0) {
            return;
        }
        // Updates the label on the page at itemIndex, and does nothing if that page is not laid
        // out.
        View view = recycler_dy.getLayoutManager().findViewByPosition(itemIndex);
        if (view == null) return;
        TextView comment = view.findViewById(R.id.text_comment);
        comment.setText(String.valueOf(count));
    }

    /**
     * 加载数据
     */
    private void loadData() {
        Integer userId = ServerConfig.getUserId(this);
        Disposable disposable;
        // The plate list is paged by totalPage. The short-video list has no total and ends when a
        // page comes back empty.
        if (platId > 0) {
            disposable = Api.getInstance().service
                    .getVideoMoreList(platId, mPage, pageSize, userId, 1, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(res -> {
                        if (res.page != null && res.page.list != null) {
                            videoItemList.addAll(res.page.list);
                            // The whole accumulated list is handed to the adapter after each page.
                            dyAdapter.addList(videoItemList);
                            // Only the first page is searched for the start video and scrolled to.
                            if (mPage == 1) {
                                //刷新列表---获取对应position
                                for (int i = 0; i < videoItemList.size(); i++) {
                                    Log.d("info","====indexVideoId===="+indexVideoId+"==Video_id=="+videoItemList.get(i).getVideo_id()+"===标题=="+videoItemList.get(i).getTitle());
                                    if (indexVideoId == videoItemList.get(i).getVideo_id()) {
                                        indexNum = i;
                                        break;
                                    }
                                }
                                // 跳转到指定位置页面
                                gotoPosition();
                            }
                            mPage++;
                            // mPage has already moved on, so loading page 2 of 2 makes it 3, which
                            // is above totalPage and ends loading.
                            if (mPage <= res.page.totalPage) {
                                // Ends the footer 300 ms later while leaving more pages available.
                                mRefreshLayout.finishLoadMore(300);
                            } else {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            // A response without page data, and any error below, both stop further
                            // loading.
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }, e -> {
                        e.printStackTrace();
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    });
        } else {
            disposable = Api.getInstance().service
                    .getShortVideoItems(mediaCls, mediaType, matrixId, userId, indexVideoId, mPage, pageSize)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resp -> {
                        if (resp.videoItemList != null && !resp.videoItemList.isEmpty()) {
                            // Later pages have the start video removed, so it is not added to the
                            // list a second time.
                            if (mPage > 1) {
                                Iterator<VideoItem> iterator = resp.videoItemList.iterator();
                                while (iterator.hasNext()) {
                                    if (indexVideoId == iterator.next().getVideo_id()) {
                                        iterator.remove();
                                    }
                                }
                            }
                            videoItemList.addAll(resp.videoItemList);
                            dyAdapter.addList(videoItemList);
                            if (mPage == 1) {
                                //刷新列表---获取对应position
                                for (int i = 0; i < videoItemList.size(); i++) {
                                    if (indexVideoId == videoItemList.get(i).getVideo_id()) {
                                        indexNum = i;
                                        break;
                                    }
                                }
                                // 跳转到指定位置页面
                                gotoPosition();
                            }
                            mPage++;
                            // The short-video source stops only when a page comes back empty or
                            // the request fails.
                            mRefreshLayout.finishLoadMore();
                        } else {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }, e -> {
                        e.printStackTrace();
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    });
        }
        mDisposables.add(disposable);
    }

    /**
     * Fetches the matrix id tied to the current user and stores it in matrixId, which the delete
     * check and later list requests read.
     */
    private void loadMatrixId() {
        Disposable subscribe = Api.getInstance().service
                .getMatrixId(ServerConfig.getUserId(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(matrixIdResp -> {
                    matrixId = matrixIdResp.dataResp.matrix_id;
                    // If the sheet's adapter already exists, it gets the new id and is rebound.
                    if (videoCommentAdapter != null) {
                        videoCommentAdapter.setMatrixId(matrixId);
                        videoCommentAdapter.notifyDataSetChanged();
                    }
                }, e -> e.printStackTrace());
        mDisposables.add(subscribe);
    }

    /**
     * After a login the matrix id is fetched again for the new user; logout changes nothing.
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            loadMatrixId();
        }

        @Override
        public void onLogout() {
        }
    };

}
