/*
 * Binds a VideoItem into a small list row that shows either the first entry of its ad list or a
 * regular video or audio entry, and opens a matching screen when the row is tapped.
 * onBindViewHolder stores the item on the holder and then fills the image, title and labels. The
 * click listener is attached once in the holder's constructor and reads that stored item at tap
 * time, so a bind must run before any click. Ads open a web page from the first ad's external URL,
 * and other items open a player or audio screen chosen by the item's type.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.pojo.VideoAdResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;
import com.pelbelio.news.mobile.live_xm.view.XRatioImageView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class VideoSmallBinder extends ItemViewBinder<VideoItem, VideoSmallBinder.SmallViewHolder> {

    @NonNull
    @Override
    protected SmallViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new SmallViewHolder(inflater.inflate(R.layout.item_small, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull SmallViewHolder holder, @NonNull VideoItem videoItem) {
        // Stored before the ad check, so the click listener sees this item even when the bind
        // returns early below.
        holder.videoItem = videoItem;
        TextView textView;
        // An is_adv of 1 marks an ad row; only the first ad in the list is displayed, and any
        // further entries are ignored here.
        if (videoItem.getIs_adv() == 1) {
            List<VideoAdResp> list = videoItem.getAdRespList();
            // With no ad to show, the bind stops here and sets none of the row's views.
            if (list == null || list.isEmpty()) {
                return;
            }
            Glide.with(holder.itemView.getContext()).load(list.get(0).getResource_url()).into(holder.iv_small);
            holder.tv_small.setText(list.get(0).getName());
            // The tag label appears only for a non-empty tag.
            if (!TextUtils.isEmpty(list.get(0).getTag())) {
                holder.item_type.setVisibility(View.VISIBLE);
                holder.item_type.setText(list.get(0).getTag());
            } else {
                holder.item_type.setVisibility(View.GONE);
            }
            // Ads have no duration, so that label is hidden; the creation-time label is hidden at
            // the end through textView.
            holder.small_long_time.setVisibility(View.GONE);
            textView = holder.text_creat_time;
        } else {

            Glide.with(holder.itemView.getContext()).load(videoItem.getVideo_img()).into(holder.iv_small);
            holder.tv_small.setText(videoItem.getVideo_title());
            holder.small_long_time.setText(videoItem.getVideo_time());
            holder.text_creat_time.setText(videoItem.getTime());
            holder.text_creat_time.setVisibility(View.VISIBLE);
            holder.small_long_time.setVisibility(View.VISIBLE);
            // A show event is recorded on every non-ad bind, so a video is tracked again each time
            // its row is rebound while scrolling.
            VideoUtils.trackShow(videoItem.getVideo_id(), "视频");
            // Non-ad rows keep the creation time and hide the tag label instead.
            textView = holder.item_type;
        }
        textView.setVisibility(View.GONE);
    }

    /**
     * Holds the row's views, looked up once, and the item most recently bound to it.
     */
    class SmallViewHolder extends RecyclerView.ViewHolder {
        VideoItem videoItem;
        XRatioImageView iv_small;
        TextView tv_small;
        TextView small_long_time;
        TextView text_creat_time;
        TextView item_type;

        public SmallViewHolder(View itemView) {
            super(itemView);

            iv_small = itemView.findViewById(R.id.iv_small);
            tv_small = itemView.findViewById(R.id.tv_small);
            small_long_time = itemView.findViewById(R.id.small_long_time);
            text_creat_time = itemView.findViewById(R.id.text_creat_time);
            item_type = itemView.findViewById(R.id.item_type);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    Context context = v.getContext();
                    if (videoItem.getIs_adv() == 1) {
                        // onBindViewHolder returns early on an empty list but the listener is
                        // still attached, so an empty or missing list does nothing on click.
                        List<VideoAdResp> list = videoItem.getAdRespList();
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        // Only the first ad's external URL is opened, which matches the ad that
                        // the bind displayed.
                        VideoAdResp resp = list.get(0);
                        Intent intent = new Intent(context, ExternalH5Activity.class);
                        intent.putExtra("h5_url", resp.getExternal_url());
                        context.startActivity(intent);
                    } else {
                        // Type 1 opens the video player and type 2 opens the audio details screen,
                        // each given the whole item and its id; any other type does nothing on
                        // tap.
                        if (videoItem.getType() == 1) {
                            Intent intent = new Intent(context, VideoPlayActivity.class);
                            intent.putExtra("detail", videoItem);
                            intent.putExtra("video_id", videoItem.getVideo_id());
                            context.startActivity(intent);
                        } else if (videoItem.getType() == 2) {
                            Intent intent = new Intent(context, AudioDetailsActivity.class);
                            intent.putExtra("detail", videoItem);
                            intent.putExtra("moduleName", "音频");
                            intent.putExtra("video_id", videoItem.getVideo_id());
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }
    }
}
