/*
 * Binds a VideoItem to an audio card that shows its title, the site logo in a circle, app name,
 * time, praise and comment counts, and an embedded AudioView. Each ViewHolder sets its click
 * listeners once in its constructor, and they read the item stored by the latest bind, so bind
 * must run before any tap is handled. A tap on the card opens the video player for type 1 or the
 * audio details screen for type 2, sending the item and its id. The share icon and the praise
 * checkbox pass the same item to VideoUtils and VideoPlayRequest. Playback events from the
 * AudioView go to the AudioCardListener given to the binder's constructor.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.player.XAudioPlayer;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.pojo.AppConfig;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils;
import com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayRequest;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.view.AudioView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 音频卡片列表视图
 */
public class AudioCardViewBinder extends ItemViewBinder<VideoItem, AudioCardViewBinder.ViewHolder> {

    /**
     * One RequestOptions is shared by all holders of this binder; its circle crop is applied to
     * the source logo in bind.
     */
    private RequestOptions mOptions = new RequestOptions().transform(new CropCircleTransformation());


    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View root = inflater.inflate(R.layout.audio_list_item_style_card_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VideoItem item) {
        holder.bind(item);
        // A show is tracked on every bind, so a recycled card that is bound again is counted
        // again.
        VideoUtils.trackShow(item.getVideo_id(), "音频");
    }

    /**
     * Lets code outside the binder find a card's AudioView by id within its item view.
     */
    @IdRes
    public static int getAudioViewId() {
        return R.id.audioview;
    }


    /**
     * This is an inner class, not a static one, so its play listener can read the binder's
     * audioCardListener field.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvVideoTitle;
        private ImageView imvSource;
        private TextView tvSourceName;
        private TextView tvSourceDate;
        private AudioView audioView;
        private TextView tvCommentCount;
        private TextView tvPraiseCount;
        private CheckBox cbPraise;
        /**
         * Replaced on each bind; the listeners read this field when clicked rather than capturing
         * an item, so a recycled holder acts on its current item.
         */
        private VideoItem mItem;

        ViewHolder(View view) {
            super(view);
            tvVideoTitle = view.findViewById(R.id.tv_video_title);
            imvSource = view.findViewById(R.id.imv_source);
            audioView = view.findViewById(R.id.audioview);
            tvSourceName = view.findViewById(R.id.tv_source_name);
            tvSourceDate = view.findViewById(R.id.tv_source_date);
            tvCommentCount = view.findViewById(R.id.tv_comment_count);
            tvPraiseCount = view.findViewById(R.id.tv_praise_count);
            cbPraise = view.findViewById(R.id.cb_praise);
            ImageView imageView = view.findViewById(R.id.imv_share);
            view.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                Context context = v.getContext();
                // Items whose type is neither 1 nor 2 open nothing, although the view click is
                // still tracked.
                if (mItem.getType() == 1) {//视频类型
                    // All audio players are released before leaving the list for the video screen.
                    XAudioPlayer.releaseAllAudios();
                    Intent intent = new Intent(context, VideoPlayActivity.class);
                    intent.putExtra("detail", mItem);
                    intent.putExtra("moduleName", "音频");
                    intent.putExtra("video_id", mItem.getVideo_id());
                    context.startActivity(intent);
                } else if (mItem.getType() == 2) {
                    //音频类型
                    Intent intent = new Intent(context, AudioDetailsActivity.class);
                    intent.putExtra("detail", mItem);
                    intent.putExtra("moduleName", "音频");
                    intent.putExtra("video_id", mItem.getVideo_id());
                    intent.putExtra("come_type", "audio");

                    context.startActivity(intent);

                }
            });

            imageView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                Context context = v.getContext();
                VideoUtils.hookShare(context, mItem, "音频");
            });
            cbPraise.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                Context context = v.getContext();
                // The checkbox is disabled before the request starts and is handed to the request,
                // which is the only code here that could enable it again; this blocks repeat taps
                // while the request is pending.
                cbPraise.setEnabled(false);
                // By the time this listener runs, the click has already toggled the checkbox, so
                // isChecked() is the state the user asked for.
                new VideoPlayRequest(context, mItem).videoPraiseRequest(cbPraise.isChecked(), cbPraise, tvPraiseCount, "音频");
            });
            audioView.setAudioPlayListener(audioData -> {
                // The constructor does not reject null, so with no listener, play events are
                // dropped.
                if (audioCardListener != null) {
                    audioCardListener.OnAudioListener(audioData, audioView);
                }
            });

        }

        private void bind(VideoItem item) {
            mItem = item;
            Context context = imvSource.getContext();
            tvVideoTitle.setText(item.getVideo_title());
            tvSourceName.setText(AppInfoUtils.getAppName(context));
            tvSourceDate.setText(item.getTime());
            // The shown praise count is the default count plus the real count; for example 10
            // default and 3 real shows "13".
            int good = item.getDefault_thumbs_up_num() + item.getThumbs_up_num();
            tvPraiseCount.setText(String.valueOf(good));
            // A like_id other than 0 marks the item as already praised, so the checkbox starts
            // checked.
            cbPraise.setChecked(item.getLike_id() != 0);
            tvCommentCount.setText(String.valueOf(item.getComment_num()));
            // 加载圆形图标
            AppConfig.Config config = AppConfiger.getInstance().getConfig(context);
            ((config != null && !TextUtils.isEmpty(config.siteLogo)) ? Glide.with(imvSource).load(config.siteLogo) : Glide.with(imvSource).load(AppInfoUtils.getAppBitmap(context))).apply(mOptions).into(imvSource);

            // 设置item
            audioView.positionInList = getAdapterPosition();
            // positionInList is set on the line above, before setParam gets the item, and updataUI
            // is called last, after the thumbnail and counts are set.
            audioView.setParam(item);
            Glide.with(audioView.thumb).load(item.getVideo_img()).into(audioView.thumb);
            // Plays are likewise the real count plus the default count, passed as a string; 120 +
            // 30 gives "150".
            int play_count = item.getScan_num() + item.getDefault_scan_num();
            audioView.setTimeCount(play_count + "", item.getVideo_time());
            audioView.updataUI();
        }

    }

    /**
     * Set only by the constructor and may be null.
     */
    private AudioCardViewBinder.AudioCardListener audioCardListener;

    public AudioCardViewBinder(AudioCardListener audioCardListener) {
        this.audioCardListener = audioCardListener;
    }

    /**
     * Called with the card's item and its AudioView whenever that AudioView reports a play event.
     */
    public interface AudioCardListener {
        void OnAudioListener(VideoItem audioData, AudioView audioView);
    }

}
