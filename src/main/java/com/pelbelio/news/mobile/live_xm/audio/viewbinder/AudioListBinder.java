/*
 * Binds one VideoItem into a media list row and sends taps on that row to a player or detail
 * screen chosen by the item's type. onBindViewHolder fills the holder's views and stores the item
 * on the holder. The click listener is set once in the holder constructor and reads that stored
 * item at tap time, so a recycled row opens whatever it was last bound to. Types 1, 2 and 3 each
 * get their own count label and target activity. Other types leave the label untouched, and
 * tapping them does nothing.
 */
package com.pelbelio.news.mobile.live_xm.audio.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioPlayActivity;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.GlideRoundTransform;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import me.drakeet.multitype.ItemViewBinder;

public class AudioListBinder extends ItemViewBinder<VideoItem, AudioListBinder.AudioListViewHolder> {

    @NonNull
    @Override
    protected AudioListViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflating with attachToRoot false leaves attaching the row to the RecyclerView, while
        // still using the parent's layout params.
        return new AudioListViewHolder(inflater.inflate(R.layout.item_live_xm_audio_list, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull AudioListViewHolder holder, @NonNull VideoItem item) {
        // The click listener is created once per holder, so it must read the item from this field
        // to act on the current binding rather than the first one.
        holder.item = item;
        // Each load into this row reuses the holder's rounded-corner options, so the transform is
        // not rebuilt on every bind.
        Glide.with(holder.itemView.getContext()).load(item.getThumbnail()).apply(holder.options).into(holder.imageCover); //封面图
        holder.tvTitle.setText(item.getVideo_title());
        holder.tvCreate.setText(item.getTime());
        // A null or empty intro falls back to the title, so a missing intro never leaves the
        // synopsis line blank.
        if (TextUtils.isEmpty(item.getVideo_intro())) {
            holder.tvSynopsis.setText(item.getVideo_title());
        } else {
            holder.tvSynopsis.setText(item.getVideo_intro());
        }
        // Types 1 and 2 pass the duration string to the helper. Type 3 passes the item count
        // instead. An empty result hides the label rather than showing blank text.
        if (item.getType() == 1) { //视频
            SpannableString videoSpanString = CommonUtils.getMediaListType(holder.itemView.getContext(), item.getVideo_time(), item.getType());
            if (!TextUtils.isEmpty(videoSpanString)) {
                holder.tvNums.setText(videoSpanString);
                holder.tvNums.setVisibility(View.VISIBLE);
            } else {
                holder.tvNums.setVisibility(View.GONE);
            }
        } else if (item.getType() == 2) { //音频
            SpannableString audioSpanString = CommonUtils.getMediaListType(holder.itemView.getContext(), item.getVideo_time(), item.getType());
            if (!TextUtils.isEmpty(audioSpanString)) {
                holder.tvNums.setText(audioSpanString);
                holder.tvNums.setVisibility(View.VISIBLE);
            } else {
                holder.tvNums.setVisibility(View.GONE);
            }
        } else if (item.getType() == 3) { //专辑
            // Concatenating with "" turns the int count into the string argument the helper takes;
            // for example, a count of 12 is passed as "12".
            SpannableString spanString = CommonUtils.getMediaListType(holder.itemView.getContext(), "" + item.getInformationCount(), item.getType());
            if (!TextUtils.isEmpty(spanString)) {
                holder.tvNums.setText(spanString);
                holder.tvNums.setVisibility(View.VISIBLE);
            } else {
                holder.tvNums.setVisibility(View.GONE);
            }
        }
    }

    class AudioListViewHolder extends RecyclerView.ViewHolder {

        private VideoItem item;
        /**
         * Built once per holder in the constructor with a corner radius of 6, then shared by every
         * bind of this holder.
         */
        private RequestOptions options;
        private ImageView imageCover;
        private TextView tvTitle;
        private TextView tvSynopsis;
        private TextView tvNums;
        private TextView tvCreate;
        private ImageView ivMediaType;

        public AudioListViewHolder(final View itemView) {
            super(itemView);
            imageCover = itemView.findViewById(R.id.image_cover);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSynopsis = itemView.findViewById(R.id.tv_synopsis);
            tvNums = itemView.findViewById(R.id.tv_nums);
            tvCreate = itemView.findViewById(R.id.tv_create);
            ivMediaType = itemView.findViewById(R.id.media_type);
            options = new RequestOptions().transform(new GlideRoundTransform(itemView.getContext(), 6));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tracking runs before the type check, so every tap is recorded, even when no
                    // screen opens.
                    AutoTrackerAgent.onViewClick(view);
                    Intent intent = new Intent();
                    Context context = itemView.getContext();
                    // Types 1 and 2 pass the whole item, its id and a module label. Type 3 passes
                    // only the theme id.
                    if (item.getType() == 1) { //视频
                        intent.setClass(context, VideoPlayActivity.class);
                        intent.putExtra("detail", item);
                        intent.putExtra("moduleName","视频");
                        intent.putExtra("video_id", item.getVideo_id());
                        context.startActivity(intent);
                    } else if (item.getType() == 2) { //音频
                        intent.setClass(context, AudioDetailsActivity.class);
                        intent.putExtra("detail", item);
                        intent.putExtra("moduleName", "音频");
                        intent.putExtra("video_id", item.getVideo_id());
                        context.startActivity(intent);
                    } else if (item.getType() == 3) { //专辑
                        intent.setClass(context, AudioPlayActivity.class);
                        intent.putExtra("theme_id", item.getThemeId());
                        context.startActivity(intent);
                    }
                }
            });
        }
    }
}
