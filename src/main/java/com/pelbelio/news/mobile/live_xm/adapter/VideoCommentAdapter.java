/*
 * Lists video comments. Each row shows the author's name and avatar, the time, the like count and
 * the emoticon-rendered text. A row also has a like checkbox, an optional reply button, a delete
 * button and a close icon that opens a report popup. Like taps build a VideoPlayRequest for that
 * row's comment. Reply, delete and report actions are passed to listeners the host sets. The
 * comment list belongs to the caller and is kept by reference; removeComment removes items from it
 * and notifies the view. Whether the delete button shows depends on matrixId, videoMatrixId and
 * the current user id from ServerConfig.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bravanex.emoticions.xlh.XlhResolverFactory;
import cn.bravanex.emoticons.def.DefResolverFactory;
import cn.bravanex.emoticons.emoticons.XEmoticon;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayRequest;
import com.pelnelix.ventures.tm_qing_news.widget.pop.ReportPop;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @desc 视频评论的适配器
 */
public class VideoCommentAdapter extends RecyclerView.Adapter<VideoCommentAdapter.VideoCommentHolder> {

    private List<VideoCommentResult.ListBean> mList;
    private Context mContext;
    /**
     * When true, each row shows a reply button with its reply count. When false, the button is
     * hidden.
     */
    private boolean isFirst;
    /**
     * The default head image is shown while an avatar loads and also when loading fails.
     */
    private RequestOptions options = new RequestOptions()
            .placeholder(R.mipmap.live_xm_default_head)
            .error(R.mipmap.live_xm_default_head);
    /**
     * The Xlh resolver is registered before the default one.
     */
    private final XEmoticon xEmoticon;
    private VideoCommentItemClickListener listener;
    private OnDeleteComment deleteComment;
    /**
     * Compared with videoMatrixId during binding to decide whether the delete button shows on
     * every row.
     */
    public int matrixId;
    private ReportPop.OnReportListener<VideoCommentResult.ListBean> onReportListener;
    private int videoMatrixId;
    /**
     * When true, the like checkbox and like count are hidden on every row.
     */
    private boolean isDYinComeIn = false;


    /**
     * The list is stored as passed, not copied, so removeComment changes the caller's list.
     */
    public VideoCommentAdapter(List<VideoCommentResult.ListBean> mList, Context mContext, boolean isFirst) {
        this.mList = mList;
        this.mContext = mContext;
        this.isFirst = isFirst;
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();
    }

    /**
     * Same as the other constructor, plus the flag that hides the like controls.
     */
    public VideoCommentAdapter(List<VideoCommentResult.ListBean> mList, Context mContext, boolean isFirst, boolean isDYinInCome) {
        this.mList = mList;
        this.mContext = mContext;
        this.isFirst = isFirst;
        this.isDYinComeIn = isDYinInCome;
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();
    }

    /**
     * Read in onBindViewHolder, so set it before rows bind, or call notifyDataSetChanged
     * afterwards.
     */
    public void setMatrixId(int matrixId) {
        this.matrixId = matrixId;
    }

    /**
     * Stores the value in videoMatrixId. Any value above zero switches on the matrix rule for the
     * delete button.
     */
    public void setMatrixComein(int matrixId) {
        this.videoMatrixId = matrixId;
    }

    /**
     * An inner class so its listeners can reach the adapter's list, context and callbacks.
     */
    class VideoCommentHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind so the report popup acts on the comment currently shown in this row.
         */
        private VideoCommentResult.ListBean mItem;
        private CircleImageView ivHeadPhoto;
        private TextView tvUserName;
        private TextView tvContent;
        private TextView tvTime;
        private TextView tvCommentButton;
        private CheckBox cbPraise;
        private TextView praiseCountTv;
        private TextView tvDelet;

        VideoCommentHolder(View vItem) {
            super(vItem);
            ivHeadPhoto = (CircleImageView) vItem.findViewById(R.id.iv_head_photo);
            tvUserName = (TextView) vItem.findViewById(R.id.tv_user_name);
            tvContent = (TextView) vItem.findViewById(R.id.tv_content);
            tvTime = (TextView) vItem.findViewById(R.id.tv_time);
            tvCommentButton = (TextView) vItem.findViewById(R.id.tv_comment_button);
            cbPraise = (CheckBox) vItem.findViewById(R.id.praise_count_ib);
            praiseCountTv = (TextView) vItem.findViewById(R.id.praise_count_tv);
            tvDelet = (TextView) vItem.findViewById(R.id.tv_delet);
            View ivClose = vItem.findViewById(R.id.iv_close);

            cbPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    // The checkbox is disabled before the request to block repeated taps. It is
                    // then passed to the request with its new checked state and the count view.
                    cbPraise.setEnabled(false);
                    // getLayoutPosition looks up the comment at tap time, so recycled rows use
                    // their current item.
                    VideoPlayRequest videoPlayRequest = new VideoPlayRequest(mContext, mList.get(getLayoutPosition()));
                    videoPlayRequest.commentPrasise(cbPraise.isChecked(), cbPraise, praiseCountTv);

                }
            });

            tvDelet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    if (deleteComment != null) {
                        // Only notifies the host. To drop the row, the host calls removeComment.
                        deleteComment.onDeleteListener(mList.get(getLayoutPosition()));
                    }

                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // Shows the report popup for the bound comment. The listener stays null until
                    // setOnReportListener is called.
                    ReportPop.show(v, onReportListener, mItem);
                }
            });
        }
    }

    /**
     * Finds the comment with indexOf, which uses equals. Only the first match is removed. Nothing
     * happens if the list or comment is null, or if the comment is absent.
     */
    public void removeComment(VideoCommentResult.ListBean listBean) {
        if (mList == null) {
            return;
        }
        if (listBean == null) {
            return;
        }
        int index = mList.indexOf(listBean);
        if (index != -1) {
            mList.remove(index);
            // Animates only this one row, and rows after it move up one position.
            notifyItemRemoved(index);
        }
    }

    @Override
    public VideoCommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vItem = LayoutInflater.from(mContext).inflate(R.layout.item_video_comment, parent, false);
        VideoCommentHolder holder = new VideoCommentHolder(vItem);
        return holder;
    }

    @Override
    public void onBindViewHolder(final VideoCommentHolder holder, int position) {
        VideoCommentResult.ListBean listBean = mList.get(position);
        holder.mItem = listBean;
        // The click listener is set again on every bind. getAdapterPosition is read at click time,
        // so a stale position is never captured. For example, child_count 3 displays as "3回复".
        if (!isFirst) {
            holder.tvCommentButton.setVisibility(View.GONE);
        } else {
            holder.tvCommentButton.setVisibility(View.VISIBLE);
            holder.tvCommentButton.setText(listBean.getChild_count() + "回复");
            holder.tvCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    if (listener != null) {
                        listener.onReplyClick(holder.getAdapterPosition());
                    }
                }
            });
        }
        // Appending "" turns each value into text, and a null value shows as "null".
        holder.tvUserName.setText(listBean.getMember_nickname() + "");
        holder.tvTime.setText(listBean.getComment_time() + "");
        holder.praiseCountTv.setText(listBean.getLike_count() + "");
        xEmoticon.displayEmoticon(holder.tvContent, listBean.getComment_content());
        Glide.with(mContext).load(listBean.getHead_pic()).apply(options).into(holder.ivHeadPhoto);
        // A row shows as liked whenever like_id is nonzero.
        holder.cbPraise.setChecked(listBean.getLike_id() != 0);
        if (isDYinComeIn) {
            // INVISIBLE keeps the space these views take up, so row layout stays the same with or
            // without the like controls.
            holder.cbPraise.setVisibility(View.INVISIBLE);
            holder.praiseCountTv.setVisibility(View.INVISIBLE);
        } else {
            holder.cbPraise.setVisibility(View.VISIBLE);
            holder.praiseCountTv.setVisibility(View.VISIBLE);
        }

        // When videoMatrixId is above zero, every row shows delete if it equals matrixId. For
        // example, 5 and 5 show delete everywhere, while 5 and 7 show it only on the current
        // user's own comments. When videoMatrixId is zero or less, only authorship counts.
        if (videoMatrixId > 0) {
            if (videoMatrixId == matrixId || ServerConfig.getUserId(mContext) == listBean.getMember_id()) {
                holder.tvDelet.setVisibility(View.VISIBLE);
            } else {
                holder.tvDelet.setVisibility(View.GONE);
            }
        } else {
            if (ServerConfig.getUserId(mContext) == listBean.getMember_id()) {
                holder.tvDelet.setVisibility(View.VISIBLE);
            } else {
                holder.tvDelet.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    public static String unicodeToString(String str) {

        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{2,4}))");
        Matcher matcher = pattern.matcher(str);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            str = str.replace(matcher.group(1), ch + "");
        }
        return str;
    }

    public void setOnItemClickListener(VideoCommentItemClickListener videoItemClickListener) {
        this.listener = videoItemClickListener;
    }

    /**
     * The position comes from getAdapterPosition and can be RecyclerView.NO_POSITION, which is -1,
     * if the row is detached.
     */
    public interface VideoCommentItemClickListener {
        void onReplyClick(int pos);
    }

    public void setDeleteComment(OnDeleteComment deleteComment) {
        this.deleteComment = deleteComment;
    }

    /**
     * Receives the comment whose delete button was tapped.
     */
    public interface OnDeleteComment {
        void onDeleteListener(VideoCommentResult.ListBean comment);
    }

    public void setOnReportListener(ReportPop.OnReportListener<VideoCommentResult.ListBean> onReportListener) {
        this.onReportListener = onReportListener;
    }
}
