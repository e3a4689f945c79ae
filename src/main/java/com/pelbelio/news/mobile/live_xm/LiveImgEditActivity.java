/*
 * Shows the image-and-text posts of one live stream as a paged, pull-to-refresh list and lets the
 * user edit or delete each post. Every network call picks one of two backends by AppConfiger's
 * isSassV2 flag: Api2 with the base URL, or Api with the channel id and the member id of the
 * stored TMUser. Pull-to-refresh and load-more both run getList, which keeps the shared page
 * counter. A successful edit or delete calls autoRefresh, which reloads from page 1. Adapter
 * callbacks open the edit dialog or the delete confirmation. Video playback in the list is
 * released when its item scrolls out of view and follows the activity lifecycle.
 */
package com.pelbelio.news.mobile.live_xm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicInfo;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicResp;
import com.pelbelio.news.mobile.live_xm.pojo.TResult;
import com.pelbelio.news.mobile.live_xm.pojo.UpdateGraphicResp;
import com.pelbelio.news.mobile.live_xm.pojo.UpdatePicRequest;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.VideoCardViewBinder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Desc: 图文编辑列表
 */
public class LiveImgEditActivity extends TMActivity {

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView recycler;
    private LinearLayoutManager linearLayoutManager;
    private MultiTypeAdapter mAdapter;
    /**
     * Read from the "live_id" intent extra and falls back to 0 when the extra is missing; both
     * backends use it to pick the stream.
     */
    private int liveId;
    private String liveTitle;
    /**
     * Its member id is passed to every call on the Api backend, and the Api2 backend does not use
     * it.
     */
    private TMUser tmUser;
    /**
     * Page to request next: a refresh resets it to 1, and each successful load adds 1, so after
     * refresh loads page 1, load-more asks for page 2.
     */
    private int page = 1;
    private EditText editInput;
    /**
     * Built on first use in showDialogs and reused for every later edit.
     */
    private Dialog dialog;
    // 当前正在编辑的图文
    private GraphicInfo editingInfo;
    /**
     * Holds every request subscription this activity starts.
     */
    private Disposables disposables = new Disposables();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_xm_activity_image_edit);
        CommonUtils.initTitleBar(this, findViewById(R.id.live_image_frame));
        // Both extras are read before init runs because liveTitle is passed to the view binders
        // there.
        liveId = getIntent().getIntExtra("live_id", 0);
        liveTitle = getIntent().getStringExtra("live_title");
        tmUser = TMSharedPUtil.getTMUser(this);
        init();
        // Must run after init, which installs the refresh listener; the refresh sets page to 1 and
        // calls getList for the first screen.
        mRefreshLayout.autoRefresh();
    }

    private void init() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        recycler = findViewById(R.id.live_recycler);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        TextView backText = findViewById(R.id.back_text);
        CommonUtils.setTitleColor(findViewById(R.id.tv_title));
        CommonUtils.setDrawableLeftColor(backText);
        linearLayoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(linearLayoutManager);
        mAdapter = new MultiTypeAdapter();
        Items items = new Items();
        mAdapter.setItems(items);
        recycler.setAdapter(mAdapter);
        // The binders report clicks back through this callback: a child click opens the edit
        // dialog and a delete click asks for confirmation.
        VideoUtils.registerGraphic(mAdapter, liveTitle, new GraphicCallBack() {
            @Override
            public void onChildListener(GraphicInfo graphicInfo) {
                showDialogs(graphicInfo);
            }

            @Override
            public void onChildDeleteListener(GraphicInfo graphicInfo) {
                showDeleteDialog(graphicInfo);
            }
        });

        backText.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            finish();
        });
        // Load-more keeps the current page value, which getList advanced after the previous
        // success.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> getList());
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            getList();
        });

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Set while the playing video is in full screen, so that the first scroll after
            // leaving full screen skips the release once and then clears the flag.
            boolean isFull;
            int firstVisibleItem;
            int lastVisibleItem;

            //滚动状态改变则调用
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // newState 1 是拖拽，2 是自动滚动
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Image loads pause while the list is dragged or settling and resume only once
                    // it is idle.
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
            }

            //滚动时调用
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                int centerItemPosition = GSYVideoManager.instance().getPlayPosition();
                // A negative play position means nothing is playing, so the visibility check is
                // skipped.
                if (centerItemPosition >= 0) {
                    int position = GSYVideoManager.instance().getPlayPosition();
                    String tag = GSYVideoManager.instance().getPlayTag();
                    // Only a player tagged by VideoCardViewBinder is handled; other players are
                    // left alone.
                    if (tag.equals(VideoCardViewBinder.TAG)) {
                        // The playing item has scrolled above the first visible row; the branch
                        // below handles it moving past the last visible row in the same way.
                        if (position < firstVisibleItem) {
                            // In full screen the player is not on the list row, so it is kept and
                            // only isFull is recorded.
                            if (!GSYVideoManager.isFullState(LiveImgEditActivity.this)) {
                                if (!isFull) GSYVideoManager.releaseAllVideos();
                                isFull = false;
                            } else {
                                isFull = true;
                            }
                        } else if (position > lastVisibleItem) {
                            if (!GSYVideoManager.isFullState(LiveImgEditActivity.this)) {
                                if (!isFull) GSYVideoManager.releaseAllVideos();
                                isFull = false;
                            } else {
                                isFull = true;
                            }
                        }
                    }
                }
            }
        });
    }

    private void showDeleteDialog(GraphicInfo graphicInfo) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您确定要删除该条图文直播吗?")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    // Nothing is sent if the user cancels; the request is made only after the
                    // dialog is closed with the positive button.
                    deleteContent(graphicInfo);
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void showDialogs(GraphicInfo graphicInfo) {
        // Stored in a field because the confirm listener is created once with the dialog, and it
        // reads editingInfo to act on the post opened most recently, not the first one.
        editingInfo = graphicInfo;
        if (null == dialog) {
            dialog = new Dialog(this, R.style.higgess_news_base_dialog);
            View contentView = LayoutInflater.from(this)
                    .inflate(R.layout.matrix_media_dialog_input, null);
            editInput = contentView.findViewById(R.id.edit_input);
            TextView tvSure = contentView.findViewById(R.id.tv_sure);
            tvSure.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                String content = editInput.getText().toString().trim();
                // Blank or whitespace-only input is refused with a toast, and the dialog stays
                // open.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (AppConfiger.getInstance().isSassV2(this)) {
                    /**适配新接口修改图文**/
                    updateText(editingInfo, content);
                } else {
                    updateContent(editingInfo, content);
                }
                // The field is cleared once the request has started, and the next showDialogs call
                // fills it again.
                editInput.setText(null);
                dialog.dismiss();
            });
            dialog.setContentView(contentView);
            // getWindow can return null, so gravity, transparent background and full-width layout
            // are applied only when a window exists.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        // Fills the field from the first bean of type 1 only: its strings are joined without
        // separators, and the loop breaks after that bean. With no type-1 bean the field starts
        // empty.
        StringBuilder builder = new StringBuilder();
        for (GraphicInfo.ContentBean contentBean : graphicInfo.getContent()) {
            if (contentBean.getType() != 1) continue;
            for (String s : contentBean.getContent()) {
                builder.append(s);
            }
            break;
        }
        editInput.setText(builder);
        // Puts the cursor after the last character of the filled-in text.
        editInput.setSelection(builder.length());
        dialog.show();
    }

    private void deleteContent(GraphicInfo graphicInfo) {
        Observable<BaseResult> tDelImageText;
        if (AppConfiger.getInstance().isSassV2(this)) {
            /**适配新接口删除图文**/
            UpdatePicRequest updatePicRequest = new UpdatePicRequest();
            updatePicRequest.liveId = liveId;
            updatePicRequest.imgtxtId = graphicInfo.getId();
            // The Api2 delete reuses the update request shape, with only the live id and post id
            // and no content.
            updatePicRequest.content = null;
            tDelImageText = Api2.getService().delImageText(TMServerConfig.BASE_URL, updatePicRequest);
        } else {
            tDelImageText = Api.getInstance().service.delImageText(
                    ServerConfig.getChannelId(this), tmUser.getMember_id(),
                    graphicInfo.getId());
        }
        Disposable disposable = tDelImageText.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    ToastUtil.showToast(result.msg);
                    // Either code or status equal to 200 counts as success, because both
                    // interfaces report through BaseResult. On success the list is refreshed from
                    // page 1.
                    if (result.code == 200 ||  result.status == 200) mRefreshLayout.autoRefresh();
                }, Throwable::printStackTrace);
        disposables.add(disposable);
    }

    /**
     * Sends the Api2 edit: the post's beans other than type 1 are kept, and one new type-1 bean
     * holding the typed text is appended. For example [type 2, type 1 "old"] becomes [type 2, type
     * 1 "new"].
     */
    private void updateText(GraphicInfo graphicInfo, String content) {
        /**适配新接口修改图文**/
        UpdatePicRequest request = new UpdatePicRequest();
        request.liveId = liveId;
        request.imgtxtId = graphicInfo.getId();
        request.content = filter(graphicInfo);
        List<String> list = new ArrayList<>();
        list.add(content);
        GraphicInfo.ContentBean contentBean = new GraphicInfo.ContentBean();
        contentBean.setType(1);
        contentBean.setContent(list);
        request.content.add(contentBean);
        Disposable disposable = Api2.getService().updateImageText(
                TMServerConfig.BASE_URL,
                request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newsLives -> {
                    ToastUtil.showToast(newsLives.msg);
                    if (newsLives.code == 200 || newsLives.status == 200) mRefreshLayout.autoRefresh();
                }, throwable -> {
                    throwable.printStackTrace();
                    ToastUtil.showToast("修改失败，请检查网络后重试");
                });
        disposables.add(disposable);
    }

    /** 过滤文案 **/
    private List<GraphicInfo.ContentBean> filter(GraphicInfo graphicInfo) {
        // A null or empty content list gives a fresh empty list, so the callers can still append
        // their new bean.
        if (null == graphicInfo.getContent() || graphicInfo.getContent().isEmpty()) {
            return new ArrayList<>();
        }
        List<GraphicInfo.ContentBean> list = new ArrayList<>();
        for (GraphicInfo.ContentBean contentBean : graphicInfo.getContent())
            if (contentBean.getType() == 1) list.add(contentBean);
        graphicInfo.getContent().removeAll(list);
        return graphicInfo.getContent();
    }

    /**
     * Old-backend edit: it builds the same bean list as updateText, wraps it with the post id in
     * UpdateGraphicResp, and posts it as a UTF-8 JSON body made by Gson, not as a typed request
     * object.
     */
    private void updateContent(GraphicInfo graphicInfo, String content) {
        List<GraphicInfo.ContentBean> contentBeans = filter(graphicInfo);
        List<String> list = new ArrayList<>();
        list.add(content);
        GraphicInfo.ContentBean contentBean = new GraphicInfo.ContentBean();
        contentBean.setType(1);
        contentBean.setContent(list);
        contentBeans.add(contentBean);
        UpdateGraphicResp updateGraphicResp = new UpdateGraphicResp(contentBeans, graphicInfo.getId());
        String json = new Gson().toJson(updateGraphicResp);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Disposable disposable = Api.getInstance().service.updateImageText(
                ServerConfig.getChannelId(this), tmUser.getMember_id()
                , requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newsLives -> {
                    ToastUtil.showToast(newsLives.msg);
                    // As with delete, either success field at 200 triggers a reload from page 1.
                    if (newsLives.code == 200 || newsLives.status == 200) mRefreshLayout.autoRefresh();
                }, throwable -> {
                    throwable.printStackTrace();
                    ToastUtil.showToast("修改失败，请检查网络后重试");
                });
        disposables.add(disposable);
    }

    /**
     * Loads the current page from the chosen backend; on page 1 it replaces the adapter items, and
     * on later pages it appends them.
     */
    private void getList() {
        Observable<TResult<GraphicResp>> observable;
        if (AppConfiger.getInstance().isSassV2(this)) {
            /**适配新接口图文直播编辑列表**/
            observable = Api2.getService().imageTextList(
                    TMServerConfig.BASE_URL,
                    page,
                    liveId);
        } else {
            observable = Api.getInstance().service
                    .imageTextList(ServerConfig.getChannelId(this), page, tmUser.getMember_id(), liveId);
        }
        Disposable disposable = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A null or empty page ends paging with no more data, and then runs the same
                    // replace or append code as a full page.
                    if (null == result.data
                            || null == result.data.graphicInfos
                            || result.data.graphicInfos.isEmpty()) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    // The cast holds because init passed an Items instance to setItems.
                    Items items = (Items) mAdapter.getItems();
                    if (page == 1) {
                        mRefreshLayout.finishRefresh();
                        items.clear();
                        items.addAll(result.data.graphicInfos);
                    } else {
                        mRefreshLayout.finishLoadMore();
                        items.addAll(result.data.graphicInfos);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Advanced only on success; after a failure page stays the same, so the next
                    // load-more asks for the same page again.
                    page++;
                }, throwable -> {
                    throwable.printStackTrace();
                    // Closes whichever indicator started this load, chosen by whether page is
                    // still 1.
                    if (page == 1) {
                        mRefreshLayout.finishRefresh();
                    } else {
                        mRefreshLayout.finishLoadMore();
                    }
                });
        disposables.add(disposable);
    }

    @Override
    public void onBackPressed() {
        // When a video is full screen, back leaves full screen and is consumed, so the activity
        // stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses and resumes with the activity.
        GSYVideoManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every player when the activity is destroyed.
        GSYVideoManager.releaseAllVideos();
    }
}
