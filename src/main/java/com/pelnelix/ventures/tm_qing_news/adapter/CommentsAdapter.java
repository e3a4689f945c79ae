/*
 * Lists comments for one article or one thread level. It binds name, emoticon-rendered text, date,
 * avatar, like count and icon, and, for top-level lists, the reply count. Who may delete a comment
 * is decided per row from the two column ids and the logged-in user id. Clicks on reply, like,
 * delete and the close icon are forwarded to listeners together with the row's bound Comment and
 * stored position. The listeners are captured when a holder is created, so they must be set before
 * the list first creates its rows; later setter calls do not reach holders that already exist.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bravanex.emoticions.xlh.XlhResolverFactory;
import cn.bravanex.emoticons.def.DefResolverFactory;
import cn.bravanex.emoticons.emoticons.XEmoticon;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Comment;
import com.pelnelix.ventures.tm_qing_news.widget.pop.ReportPop;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {


    private List<Comment> data;



    /**
     * 1，一级评论(带回复)
     * 2，二级评论
     */
    private int type; // 评论层级
    /**
     * One emoticon parser per adapter, built with both the Xlh and the Def resolver factories. It
     * is reused for every row's content.
     */
    private final XEmoticon xEmoticon;


    private OnItemClickListener<Comment> replyClickListener;
    private OnItemClickListener<Comment> likeClickListener;
    private OnItemClickListener<Comment> delteCommentListener;

    /**
     * 栏目Id
     */
    private int matrixId;
    /**
     * 根据用户访问之前的栏目Id 进行判断 当前登录用户是否有删除评论的权限
     */
    private int infoMatrixId;


    /**
     * Read on each bind together with infoMatrixId. Changing it only affects rows bound
     * afterwards.
     */
    public void setMatrixId(int matrixId) {
        this.matrixId = matrixId;
    }

    public void setMatrixComeIn(int infoMatrixId) {
        this.infoMatrixId = infoMatrixId;
    }

    /**
     * type 1 shows the "回复" reply-count link on each row. Any other value hides it.
     */
    public CommentsAdapter(int type) {
        this.type = type;
        data = new ArrayList<>();
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();
    }

    /**
     * With append false the list is cleared first, so a null or empty list empties the adapter.
     * With append true, new comments are added after the existing ones. Either way every row is
     * redrawn.
     */
    public void setData(List<Comment> list, boolean append) {
        if (!append) data.clear();
        if (list != null && !list.isEmpty()) this.data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 删除评论
     *
     * @param comment
     */
    public void removeComment(Comment comment) {
        if (data == null || comment == null) return;
        // The comment is located with indexOf, so it must equal an entry already in the list. If
        // nothing matches, the call does nothing. Only the removed row is notified.
        int index = data.indexOf(comment);
        if (index == -1) return;
        data.remove(index);
        notifyItemRemoved(index);
    }

    public void setReplyClickListener(OnItemClickListener<Comment> replyClickListener) {
        this.replyClickListener = replyClickListener;
    }

    public void setLikeClickListener(OnItemClickListener<Comment> likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    public void setDeleteCommentListener(OnItemClickListener<Comment> delteCommentListener) {
        this.delteCommentListener = delteCommentListener;
    }



    /**
     * 举报监听器
     */
    private ReportPop.OnReportListener<Comment> onReportListener;

    public void setOnReportListener(ReportPop.OnReportListener<Comment> onReportListener) {
        this.onReportListener = onReportListener;
    }

    @Override
    public CommentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_comments_item, parent, false);
        // The adapter's current listeners are handed to each new holder and kept there for the
        // holder's lifetime.
        return new ViewHolder(view, replyClickListener, likeClickListener,delteCommentListener,onReportListener);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(CommentsAdapter.ViewHolder holder, int position) {
        Comment item = data.get(position);
        holder.item = item;
        // The stored position and item are what the click handlers pass to the listeners, and they
        // are refreshed on every bind.
        holder.position = holder.getAdapterPosition();
        holder.tvName.setText(item.nickname);
        xEmoticon.displayEmoticon(holder.tvContent, item.content);
        holder.tvDate.setText(item.commentTime);

        if (type == 1) {
            holder.replyNum.setText("回复" + item.childCount);
            holder.replyNum.setVisibility(View.VISIBLE);
        } else {
            holder.replyNum.setVisibility(View.GONE);
        }

        GlideApp.with(holder.ivmHead)
                .load(item.headPic)
                .placeholder(R.mipmap.tm_qing_news_default_head)
                .transform(new CropCircleTransformation())
                .into(holder.ivmHead);

        holder.startNum.setText(String.valueOf(item.likeCount));
        // A non-zero likeId marks the comment as already liked by the current user and selects the
        // red icon.
        setLike(holder.startNum, item.likeId != 0);


        // In a column context (infoMatrixId > 0), the delete button shows on every comment when
        // infoMatrixId equals matrixId, otherwise only on the user's own comments. Example: both
        // ids 5 means every row is deletable. Outside a column, only the user's own comments show
        // it.
        if (infoMatrixId > 0){
                /**
                 * 如果有栏目 并且栏目是用户个中心 则判断为当前进入的是作者的个人中心
                 * 如果当前登录用户就是作者本人则可以删除当前所有用户的评论
                 */
                if (infoMatrixId == matrixId || ServerConfig.getUserId(holder.itemView.getContext()) == item.memberId){
                    holder.delet.setVisibility(View.VISIBLE);
                    return;
                }
                holder.delet.setVisibility(View.GONE);
        }else {
            if (ServerConfig.getUserId(holder.itemView.getContext()) == item.memberId){
                holder.delet.setVisibility(View.VISIBLE);
                return;
            }
            holder.delet.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivmHead;
        private TextView tvName;
        private TextView tvContent;
        private TextView tvDate;
        private TextView replyNum;
        private TextView startNum;
        private TextView delet;
        /**
         * Overwritten on each bind and read when a click fires, so clicks always refer to the
         * currently bound comment.
         */
        private Comment item;
        private int position;

        ViewHolder(View itemView, final OnItemClickListener<Comment> replyListener,
                   final OnItemClickListener<Comment> likeListener,
                   final OnItemClickListener<Comment> deleteListener,
                   final ReportPop.OnReportListener<Comment> reportListener) {
            super(itemView);
            ivmHead = itemView.findViewById(R.id.ivm_head);
            tvName = itemView.findViewById(R.id.name);
            tvContent = itemView.findViewById(R.id.content);
            tvDate = itemView.findViewById(R.id.date);
            replyNum = itemView.findViewById(R.id.reply_num);
            startNum = itemView.findViewById(R.id.star_num);
            delet = itemView.findViewById(R.id.delet);
            View iv_close = itemView.findViewById(R.id.iv_close);

            replyNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    if (replyListener != null) {
                        replyListener.onItemClick(replyNum, item, position);
                    }
                }
            });
            // For a logged-in user (member id > 0), the count and icon flip at once without
            // changing item. Example: likeCount 7 and likeId 0 shows 8 with the red icon. The
            // listener is called whether or not a user is logged in.
            startNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    if (likeListener != null) {
                        TMUser user = TMSharedPUtil.getTMUser(itemView.getContext());
                        if (null != user && user.getMember_id() > 0) {
                            if (item.likeId == 0){
                                startNum.setText(String.valueOf(item.likeCount + 1));
                            }else {
                                startNum.setText(String.valueOf(item.likeCount - 1));
                            }
                            setLike(startNum, item.likeId == 0);
                        }
                        likeListener.onItemClick(startNum, item, position);
                    }
                }
            });
            delet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    if (deleteListener != null){
                        deleteListener.onItemClick(startNum,item,position);
                    }
                }
            });

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // The close icon opens the report popup anchored on that icon for the bound
                    // comment.
                    ReportPop.show(v, reportListener, item);
                }
            });
        }
    }

    /**
     * Replaces only the left compound drawable with the liked or plain like icon. The top, right
     * and bottom drawables are kept.
     */
    private static void setLike(TextView textView, boolean isLike) {
        Context context = textView.getContext();
        Drawable[] drawables = textView.getCompoundDrawables();
        textView.setCompoundDrawablesWithIntrinsicBounds(isLike
                        ? context.getDrawable(R.mipmap.tm_qing_news_comment_like_red)
                        : context.getDrawable(R.mipmap.tm_qing_news_comment_like),
                drawables[1],
                drawables[2],
                drawables[3]);
    }
}
