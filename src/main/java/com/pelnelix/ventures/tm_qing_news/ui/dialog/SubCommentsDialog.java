/*
 * Shows the replies to one comment in a dialog pinned to the bottom of the screen. Replies are
 * loaded page by page, and the user can post a reply, like or unlike the parent comment or any
 * reply, delete or report replies, and insert emoticons into the input. newInstance packs the ids
 * into the arguments. onViewCreated binds the views and wires the buttons and the emoticon panel.
 * onActivityCreated then reads the arguments, builds the list and loads the first page, and it
 * relies on views that onViewCreated has already bound. The mType value picks one of two endpoint
 * families for every request, and each subscription is collected so that onDetach can cancel them
 * together.
 */
package com.pelnelix.ventures.tm_qing_news.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.bravanex.chatkeyboard.lib.Kb;
import cn.bravanex.chatkeyboard.lib.callback.OnEmoticonClickListener;
import cn.bravanex.chatkeyboard.lib.data.PageSet;
import cn.bravanex.emoticions.xlh.XlhEmoticonUtils;
import cn.bravanex.emoticions.xlh.XlhResolverFactory;
import cn.bravanex.emoticons.def.DefEmoticonUtils;
import cn.bravanex.emoticons.def.DefResolverFactory;
import cn.bravanex.emoticons.emoticons.Emoticon;
import cn.bravanex.emoticons.emoticons.XEmoticon;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.CommentsAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.Logger;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.AddCommentRes;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;
import com.pelnelix.ventures.tm_qing_news.pojo.Comment;
import com.pelnelix.ventures.tm_qing_news.pojo.CommentRes;
import com.pelnelix.ventures.tm_qing_news.ui.TMPhotosCommentsActivity;
import com.pelnelix.ventures.tools.TMLoginManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SubCommentsDialog extends DialogFragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onActivityCreated, which reads
     * them back.
     */
    private static final String COMMENT_ID = "comment_id", INFORMATION_TYPE = "INFORMATIONID_TYPE", COMMENT_LIKEID = "likeId",
            MATRIX_ID = "matrix_id", INFO_MATRIX_ID = "info_matrix_id", COMMENT_LIKECOUNT = "likeCount";
    /**
     * Number of replies requested per page. Together with mPage it drives the load-more paging.
     */
    private static final int PAGE_SIZE = 10;
    private static final String INFORMATION_ID = "informationId";
    private RecyclerView recyclerView;
    private CommentsAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private EditText etInput;
    private Disposables disposables = new Disposables();
    /**
     * Next page to request, counting from 1. loadData advances it after each successful load, and
     * a send or delete resets it to 1.
     */
    private int mPage = 1;
    /**
     * Id of the parent comment whose replies are listed. Sent replies are posted with it as their
     * parent.
     */
    private int commentId;
    private int informationId;//资讯文章id
    private int mType;//信息类型
    /**
     * A value above zero shows the red liked icon. handleLike sets it to 1 or 0 after a like or
     * unlike succeeds.
     */
    private int likeId;
    private int likeCount;


    private ImageView imvEoji;
    private LinearLayout emojiContent;
    private ImageView like;
    /**
     * Starts from the argument, is replaced by loadMatrixId after a login, and is compared with
     * infoMatrixId to decide delete permission.
     */
    private int matrixId;

    /**
     * Host activity, refreshed when the dialog is closed with the close button.
     */
    private TMPhotosCommentsActivity commentsActivity;

    public void setCommentLikeListener(CommentLikeListener commentLikeListener) {
        this.commentLikeListener = commentLikeListener;
    }

    /**
     * Told the new like id and count only when the header comment's like changes, not when a reply
     * row's like changes.
     */
    public CommentLikeListener commentLikeListener;
    private int infoMatrixId;

    public interface CommentLikeListener {
        void onLike(int likeId, int likeCount);
    }

    /**
     * Fragments are recreated through this no-argument constructor, so state must travel in the
     * arguments Bundle set by newInstance.
     */
    public SubCommentsDialog() {

    }

    public static SubCommentsDialog newInstance(int commentId, int informationId, int infoType, int likeId, int likeCount, int matrixId, int info_matrix_id) {
        SubCommentsDialog fragment = new SubCommentsDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(COMMENT_ID, commentId);
        bundle.putInt(INFORMATION_ID, informationId);
        bundle.putInt(INFORMATION_TYPE, infoType);
        bundle.putInt(COMMENT_LIKEID, likeId);
        bundle.putInt(COMMENT_LIKECOUNT, likeCount);
        bundle.putInt(MATRIX_ID, matrixId);
        bundle.putInt(INFO_MATRIX_ID, info_matrix_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // If the title divider can't be found, the null check skips it, and the catch below
            // only prints any failure, so the dialog still shows with its default window.
            int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = getDialog().findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
            Window window = getDialog().getWindow();
            if (window != null) {
                // 设置窗口位置为底部
                WindowManager.LayoutParams params = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Both dimensions fill the parent, so the window covers the screen, and the bottom
                // gravity only matters if the size is later reduced.
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_dialog_sub_comments, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        etInput = view.findViewById(R.id.et_input);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recycler_view);

        imvEoji = view.findViewById(R.id.emoji);
        emojiContent = view.findViewById(R.id.fl_emoji);
        like = view.findViewById(R.id.like);
        imvEoji.setOnClickListener(v -> {
            setEmoji();
        });
        // The host list is refreshed before dismissing, so it can pick up replies or likes changed
        // here.
        view.findViewById(R.id.close).setOnClickListener(v -> {
            if (commentsActivity != null) {
                commentsActivity.refreshData();
            }
            dismiss();
        });
        view.findViewById(R.id.send).setOnClickListener(v -> {
            sendComment();
        });

        // The host must be a TMPhotosCommentsActivity, or this cast throws ClassCastException.
        commentsActivity = (TMPhotosCommentsActivity) getActivity();
        // Paired with the unregister in onDetach. A login triggers loadMatrixId so the adapter
        // learns the user's new matrix id.
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        // The header like builds a throwaway Comment from the dialog's own fields and passes isSub
        // false, so a successful toggle is copied back into likeId and likeCount.
        like.setOnClickListener(v -> {
            Comment comment = new Comment();
            comment.commentId = commentId;
            comment.likeId = likeId;
            comment.likeCount = likeCount;
            handleLike(comment, false);
        });
        initEmoji();
    }

    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            loadMatrixId();
        }

        @Override
        public void onLogout() {

        }
    };

    private XEmoticon xEmoticon;
    private Kb mKb;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments, every id stays 0 and the like icon keeps its layout default.
        Bundle bundle = getArguments();
        if (bundle != null) {
            commentId = bundle.getInt(COMMENT_ID);
            informationId = bundle.getInt(INFORMATION_ID);
            mType = bundle.getInt(INFORMATION_TYPE);
            likeId = bundle.getInt(COMMENT_LIKEID);
            likeCount = bundle.getInt(COMMENT_LIKECOUNT);
            matrixId = bundle.getInt(MATRIX_ID);
            infoMatrixId = bundle.getInt(INFO_MATRIX_ID);
            setLikeUI(likeId);
        }
        // Must run after the arguments are read, because the adapter is handed infoMatrixId and
        // matrixId here.
        initRefreshAndRecycler(getContext());
        loadData();
    }

    private void setLikeUI(int likeId) {
        like.setImageResource(likeId > 0 ? R.mipmap.tm_qing_news_comment_like_red : R.mipmap.tm_qing_news_comment_like);
    }

    private void initEmoji() {
        // Two resolver factories are registered so text from both emoticon sets can be rendered in
        // the input.
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();
        ArrayList<Emoticon> emoticons = DefEmoticonUtils.getEmoticonList();
        ArrayList<Emoticon> emoticons2 = XlhEmoticonUtils.getEmoticonList();
        PageSet pageSet1 = new PageSet.Builder()
                .setColumn(7)
                .setEmoticons(emoticons)
                .setIcon(R.mipmap.d_weixiao)
                .build();

        PageSet pageSet2 = new PageSet.Builder()
                .setColumn(7)
                .setEmoticons(emoticons2)
                .setIcon(R.mipmap.lxh_xiaohaha)
                .build();
        // The panel is hosted in emojiContent with two tabs of 7 columns each. A tap inserts the
        // emoticon into etInput.
        mKb = new Kb.Builder(this)
                .addPageSet(pageSet1)
                .addPageSet(pageSet2)
                .setOnEmoticonClickListener(new OnEmoticonClickListener() {
                    @Override
                    public void onEmoticonClick(Emoticon emoticon, int position, int pageSetIndex) {
                        xEmoticon.insert2View(etInput, emoticon);
                    }

                    @Override
                    public void onOperation(String s) {
                        // Only the delete operation is handled, removing from etInput. Any other
                        // operation string is ignored.
                        if ("DELETE_OPERATION".equals(s)) {
                            XEmoticon.deleteEvent(etInput);
                        }
                    }
                }).with(emojiContent)
                .build();
    }

    // 根据键盘当前状态在表情面板与软键盘之间切换
    private void setEmoji() {
        // Each known state swaps the toggle icon and moves to the next input mode. Any state other
        // than these three leaves everything unchanged.
        int kb_state = mKb.getKbState();
        if (kb_state == 100) {
            imvEoji.setImageResource(R.mipmap.tm_qing_news_input);
            mKb.showKb();
        } else if (kb_state == 101) {
            imvEoji.setImageResource(R.mipmap.tm_qing_news_biaoqing);
            mKb.openSoftKeyboard(etInput);
        } else if (kb_state == 102) {
            imvEoji.setImageResource(R.mipmap.tm_qing_news_input);
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etInput.getWindowToken(), 0);
            mKb.closeSoftKeyboard();
        }

    }

    private void initRefreshAndRecycler(Context context) {
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setFooterHeight(80f);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        // Pull-to-refresh is off, so only load-more at the bottom calls loadData, which fetches
        // page mPage.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadData();
        });

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new CommentsAdapter(2);
        adapter.setLikeClickListener((view, pojo, position) -> {
            handleLike(pojo, true);
        });
        // The adapter gets both matrix ids to decide per row which actions to show. loadMatrixId
        // may later replace matrixId.
        adapter.setMatrixComeIn(infoMatrixId);
        adapter.setMatrixId(matrixId);
        adapter.setDeleteCommentListener((view, pojo, position) -> {
            delete(pojo);
        });
        adapter.setOnReportListener((option, comment) -> {
            report(comment, option);
        });
        recyclerView.setAdapter(adapter);
    }

    private void delete(Comment pojo) {
        TMUser tmUser = CommonUtils.toLogin(getContext());
        if (tmUser == null)
            return;
        // Deletion is allowed when the two matrix ids match, or when the user wrote the comment.
        // For example, with infoMatrixId 5 and matrixId 5 any reply can be deleted, but with 5 and
        // 7 only the user's own replies can.
        if (infoMatrixId != matrixId && tmUser.getMember_id() != pojo.memberId) {
            ToastUtils.showToast(getContext(), "没有删除该评论的权限");
            return;
        }
        Disposable disposable = Api.getInstance().service.deleteComment(pojo.commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    ToastUtils.showToast(getContext(), "删除成功");
                    // On success the list restarts from page 1, and the no-more flag is cleared so
                    // load-more works again. Errors are only printed.
                    mPage = 1;
                    refreshLayout.setNoMoreData(false);
                    loadData();
                }, Throwable::printStackTrace);
        disposables.add(disposable);
    }

    private void report(Comment comment, String option) {
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        // With no stored user or a member id of 0, no request is sent. The reply is just removed
        // locally with the same toast.
        if (tmUser == null || tmUser.getMember_id() == 0) {
            // The option asking not to see this comment shows the blocked message, and any other
            // option shows the report-success message.
            ToastUtils.showToast(getContext(), "不想看到此评论".equals(option) ? "已屏蔽" : "举报成功");
            adapter.removeComment(comment);
            return;
        }
        Disposable disposable = Api.getInstance().service.report(tmUser.getMember_id(), tmUser.getMember_name(), comment.commentId, comment.content,
                comment.memberId, comment.nickname, "fcinformation", option)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    ToastUtils.showToast(getContext(), "不想看到此评论".equals(option) ? "已屏蔽" : "举报成功");
                    adapter.removeComment(comment);
                }, Throwable::printStackTrace);
        disposables.add(disposable);
    }

    private void loadData() {
        int memberId = ServerConfig.getUserId(getContext());
        // mType 1 selects the sub-comment endpoint, and any other value selects the theme
        // endpoint. The same split is used when sending and liking.
        Observable<CommentRes> observable = mType == 1 ? Api.getInstance().service.getSubCommentList(commentId,
                memberId, mPage, PAGE_SIZE, 1) :
                Api.getInstance().service.getThemeSubCommentList(commentId, memberId, mPage, PAGE_SIZE, 1);
        Disposable disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentRes -> {
                    // Page 1 replaces the list, and later pages are appended.
                    adapter.setData(commentRes.page.list, mPage != 1);
                    mPage++;
                    // With totalPage 3, loading page 3 leaves mPage at 4, which is past 3, so
                    // load-more is switched off. A totalPage of 0 switches it off after the first
                    // load.
                    if (mPage > commentRes.page.totalPage) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore(300);
                    }
                }, throwable -> {
                    // On failure mPage is not advanced, so the next load-more asks for the same
                    // page again.
                    refreshLayout.finishLoadMore(false);
                    throwable.printStackTrace();
                });
        disposables.add(disposable);
    }

    private void sendComment() {
        TMUser tmUser = CommonUtils.toLogin(getContext());
        if (tmUser == null)
            return;
        int memberId = tmUser.getMember_id();
        String comment = etInput.getText().toString();
        // Empty input returns without a request or any message.
        if (TextUtils.isEmpty(comment))
            return;
        etInput.setText(null);

        // commentId is passed as the parent, so the new comment becomes a reply in this list.
        Observable<AddCommentRes> observable = mType == 1 ? Api.getInstance().service.sendComment(informationId, memberId, comment, commentId) :
                Api.getInstance().service.sendThemeComment(informationId, memberId, comment, commentId);

        Disposable disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentRes -> {
                    // A non-200 code shows the server's message and skips the reload.
                    if (commentRes.code != 200) {
                        ToastUtils.showToast(getContext(), commentRes.message);
                        return;
                    }
                    Toast.makeText(getContext(), "评论成功", Toast.LENGTH_SHORT).show();
                    // A successful send reloads from page 1 so the new reply appears.
                    mPage = 1;
                    refreshLayout.setNoMoreData(false);
                    loadData();
                }, throwable -> {
                    Toast.makeText(getContext(), "评论失败", Toast.LENGTH_SHORT).show();
                    throwable.printStackTrace();
                });
        disposables.add(disposable);
    }

    //处理点或取消赞操作
    private void handleLike(Comment pojo, boolean isSub) {
        TMUser tmUser = CommonUtils.toLogin(getContext());
        if (tmUser == null)
            return;
        int memberId = tmUser.getMember_id();
        // This local commentId hides the field of the same name. It is the id of the liked
        // comment, which is either the header or a row.
        int commentId = pojo.commentId;
        Observable<BaseResult> observable = null;
        // A likeId of 0 sends a like, and any other value sends an unlike.
        if (pojo.likeId == 0) {
            //点赞操作
            observable = mType == 1 ? Api.getInstance().service.addLike(commentId, memberId) :
                    Api.getInstance().service.addThemeLike(commentId, memberId);
        } else {
            //取消点赞操作
            observable = mType == 1 ? Api.getInstance().service.deleteLike(commentId, memberId) :
                    Api.getInstance().service.deleteThemeLike(commentId, memberId);
        }
        Disposable disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        baseResult -> {
                            // The toggle is applied only after the server call succeeds. For
                            // example, likeId 0 with count 4 becomes likeId 1 with count 5, and
                            // the reverse for an unlike. A failure only logs and changes nothing.
                            if (pojo.likeId > 0) {
                                pojo.likeId = 0;
                                pojo.likeCount--;
                            } else {
                                pojo.likeId = 1;
                                pojo.likeCount++;
                            }
                            // Only the header comment's like (isSub false) updates this dialog's
                            // own likeId and likeCount, its icon and the listener. Likes on rows in
                            // the list change only that row's Comment object.
                            if (!isSub) {
                                this.likeId = pojo.likeId;
                                this.likeCount = pojo.likeCount;
                                setLikeUI(likeId);
                                if (commentLikeListener != null) {
                                    commentLikeListener.onLike(pojo.likeId, pojo.likeCount);
                                }
                            }
                        },
                        e -> {
                            e.printStackTrace();
                            Logger.e("点赞或取消操作失败");
                        }
                );

        disposables.add(disposable);
    }

    @Override
    public void onDetach() {
        // Unregistering and clearing the subscriptions here stops pending responses from touching
        // the views or the adapter after the dialog leaves its activity.
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        disposables.clear();
        super.onDetach();
    }

    private void loadMatrixId() {
        // The matrix id is fetched for the user id currently stored in ServerConfig, which after a
        // login is the new user.
        Disposable disposable = Api.getInstance().service.getMatrixId(ServerConfig.getUserId(getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    matrixId = resp.dataResp.matrix_id;
                    if (adapter != null) {
                        // The adapter is given the new id and redrawn so that per-row actions
                        // match the logged-in user. The delete check also uses the updated
                        // matrixId.
                        adapter.setMatrixId(matrixId);
                        adapter.notifyDataSetChanged();
                    }
                }, e -> e.printStackTrace());
        disposables.add(disposable);
    }

}
