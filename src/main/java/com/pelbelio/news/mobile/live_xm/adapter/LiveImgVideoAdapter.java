/*
 * Binds a live post that carries a video into a list row: text blocks fill the content field and a
 * media block sets up an embedded player. Each holder owns one player, one thumbnail view made in
 * code and one option builder. onBindViewHolder reconfigures these for the current post, so they
 * are reused across posts as rows recycle. The header fields follow the same fallbacks as the
 * other live rows. The edit and delete buttons pass the bound post to the optional callback after
 * tracking the click.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.GraphicCallBack;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.player.FcPlayer;
import com.pelbelio.news.mobile.live_xm.pojo.GraphicInfo;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import me.drakeet.multitype.ItemViewBinder;

public class LiveImgVideoAdapter extends ItemViewBinder<GraphicInfo, LiveImgVideoAdapter.LiveImgVideoViewHolder> {

    /**
     * Canonical class name, used as the play tag of every player this binder sets up.
     */
    public static final String TAG = LiveImgVideoAdapter.class.getCanonicalName();

    private GraphicCallBack graphicCallBack;

    /**
     * Title shown on every row, fixed at construction.
     */
    private String title;


    public LiveImgVideoAdapter(GraphicCallBack graphicCallBack, String title) {
        this.title = title;
        this.graphicCallBack = graphicCallBack;
    }


    @NonNull
    @Override
    protected LiveImgVideoViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {

        return new LiveImgVideoViewHolder(inflater.inflate(R.layout.graphic_live_img_video_layout, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull LiveImgVideoViewHolder holder, @NonNull GraphicInfo graphicInfo) {
        // Recorded first so the listeners made in the holder constructor act on this post, not on
        // a previous one held by the recycled row.
        holder.mItem = graphicInfo;

        StringBuilder sb = new StringBuilder();
        for (GraphicInfo.ContentBean contentBean : graphicInfo.getContent()) {
            if (contentBean.getContent() != null && !contentBean.getContent().isEmpty()) {
                // Type 1 blocks are text; every other type with a non-empty list is treated as
                // media, unlike the picture row, which reads only type 2.
                if (contentBean.getType() == 1) {
                    for (String dataStr : contentBean.getContent()) {
                        sb.append(dataStr);
                    }
                } else {
                    if (contentBean.getContent() != null && !contentBean.getContent().isEmpty() && !TextUtils.isEmpty(contentBean.getContent().get(0))) {
                        // The first string of a media block serves both as the thumbnail image
                        // source and, below, as the player URL.
                        String thumb = contentBean.getContent().get(0);
                        if (!TextUtils.isEmpty(thumb)) {
                            // A View may have only one parent, and the builder attaches this same
                            // thumbnail to the player on each bind, so it is first detached from
                            // wherever a previous bind placed it.
                            if (null != holder.thumbImageView.getParent()) {
                                ((ViewGroup) holder.thumbImageView.getParent()).removeView(holder.thumbImageView);
                            }
                            Glide.with(holder.thumbImageView).load(thumb).into(holder.thumbImageView);
                            // Gesture controls are off in normal and full-screen play, caching
                            // during play is off and the full-screen animation is skipped. The
                            // class tag and this row's adapter position from getPosition label the
                            // player. build applies everything to this row's player, so with
                            // several media blocks the last one configured wins.
                            holder.gsyVideoOptionBuilder.setThumbImageView(holder.thumbImageView)
                                    .setIsTouchWiget(false)
                                    .setIsTouchWigetFull(false)
                                    .setCacheWithPlay(false)
                                    .setPlayTag(TAG)
                                    .setShowFullAnimation(false)
                                    .setUrl(thumb)
                                    .setPlayPosition(getPosition(holder))
                                    .build(holder.videoPlayer);
                        }
                    }
                }
            }
        }
        holder.mTvContent.setText(sb);
        holder.mTvTitle.setText(title);
        // Person, push time and edit time follow the same rules as the other rows: username before
        // user_name, add_time before create_time, and add_time when the update time is the
        // all-zero timestamp string.
        String person_formatter = holder.itemView.getContext().getResources().getString(R.string.higgess_news_live_img_txt_person);
        if (TextUtils.isEmpty(graphicInfo.getUsername())) {
            holder.mTvPerson.setText(String.format(person_formatter, graphicInfo.getUser_name()));
        } else {
            holder.mTvPerson.setText(String.format(person_formatter, graphicInfo.getUsername()));
        }
        if (!TextUtils.isEmpty(graphicInfo.getAdd_time())) {
            holder.mTvTimePush.setText(graphicInfo.getAdd_time());
        } else {
            holder.mTvTimePush.setText(graphicInfo.getCreate_time());
        }

        if ("0000-00-00 00:00:00".equals(graphicInfo.getUpdate_time())) {
            holder.mEtTime.setText(graphicInfo.getAdd_time());
        } else {
            holder.mEtTime.setText(graphicInfo.getUpdate_time());
        }
    }


    class LiveImgVideoViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvContent;
        private TextView mTvTitle;
        private TextView mTvPerson;
        private TextView mTvTimePush;
        private TextView mEtTime;
        private TextView mTvDelet;
        private TextView mTvEditBtn;
        private FcPlayer videoPlayer;
        private GraphicInfo mItem;
        /**
         * Created in code rather than found in the layout, so it can be handed to the player as
         * its thumbnail.
         */
        private ImageView thumbImageView;
        /**
         * One builder per holder; each bind overwrites its settings before building onto the
         * player.
         */
        private GSYVideoOptionBuilder gsyVideoOptionBuilder;

        public LiveImgVideoViewHolder(View view) {
            super(view);
            mTvContent = (TextView) view.findViewById(R.id.tv_content);
            mTvTitle = (TextView) view.findViewById(R.id.tv_title);
            mTvPerson = (TextView) view.findViewById(R.id.tv_person);
            mTvTimePush = (TextView) view.findViewById(R.id.tv_time_push);
            mEtTime = (TextView) view.findViewById(R.id.et_time);
            mTvDelet = (TextView) view.findViewById(R.id.tv_delet);
            mTvEditBtn = (TextView) view.findViewById(R.id.tv_edit_btn);
            videoPlayer = (FcPlayer) view.findViewById(R.id.fc_player_graphic);
            // The player is switched into list mode once, when the holder is created.
            videoPlayer.enableListMode();
            thumbImageView = new ImageView(view.getContext());
            thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
            // Edit and delete track the click and then, only if a callback exists, report the
            // bound post through onChildListener or onChildDeleteListener.
            mTvEditBtn.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                if (graphicCallBack != null) {
                    graphicCallBack.onChildListener(mItem);
                }
            });

            mTvDelet.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                if (graphicCallBack != null) {
                    graphicCallBack.onChildDeleteListener(mItem);
                }
            });
        }
    }

}
