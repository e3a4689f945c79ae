/*
 * Shows a VideoPlate as a cover-flow carousel. Each holder creates its own RecyclerCoverFlow and
 * AudioBannerAdapter once and keeps them across binds. Binding passes the plate's items to the
 * adapter only when they differ from what that holder last showed, then scrolls to the second card
 * if there is more than one. A tap on the selected card opens the screen for its item type, and a
 * tap on any other card only scrolls the carousel to that card.
 */
package com.pelbelio.news.mobile.live_xm.audio.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.RecyclerCoverFlow;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioPlayActivity;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;

import me.drakeet.multitype.ItemViewBinder;

public class AudioHoriBinder extends ItemViewBinder<VideoPlateResult.VideoPlate, AudioHoriBinder.AudioHoriViewHolder> {

    @NonNull
    @Override
    protected AudioHoriViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View root = layoutInflater.inflate(R.layout.item_live_xm_hori_viewpage, viewGroup, false);
        AudioHoriViewHolder holder = new AudioHoriViewHolder(root);
        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull AudioHoriViewHolder viewHolder, @NonNull VideoPlateResult.VideoPlate videoPlate) {
        // A refresh happens when the holder has no plate yet, its stored list is empty, the sizes
        // differ, or the stored list lacks some new item. For example, the same 5 items in a
        // different order are skipped, which keeps the current scroll position. containsAll
        // compares with VideoItem.equals, so without an override only the same instances match.
        if (viewHolder.videoPlate == null || viewHolder.videoPlate.videoItemList.size() == 0 || viewHolder.videoPlate.videoItemList.size() != videoPlate.videoItemList.size() || !viewHolder.videoPlate.videoItemList.containsAll(videoPlate.videoItemList)) {
            viewHolder.videoPlate = videoPlate;
            // The cover flow is told the new item count before the adapter receives the items.
            viewHolder.recyclerCoverFlow.setMaxItemsLength(videoPlate.videoItemList.size());
            viewHolder.bannerAdapter.setVideoItemList(videoPlate.videoItemList);
            viewHolder.bannerAdapter.notifyDataSetChanged();
            // Position 1 exists only when there are at least two items, so a single-item plate is
            // not scrolled.
            if (videoPlate.videoItemList.size() > 1) {
                viewHolder.recyclerCoverFlow.smoothScrollToPosition(1);
            }
        }
    }


    class AudioHoriViewHolder extends RecyclerView.ViewHolder {
        private RecyclerCoverFlow recyclerCoverFlow;
        private AudioBannerAdapter bannerAdapter;
        private VideoPlateResult.VideoPlate videoPlate;

        public AudioHoriViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerCoverFlow = itemView.findViewById(R.id.recycler_banner);
            bannerAdapter = new AudioBannerAdapter(itemView.getContext());
            recyclerCoverFlow.setAdapter(bannerAdapter);
            ViewGroup.LayoutParams layoutParams = recyclerCoverFlow.getLayoutParams();
            int windowWith = CommonUtils.getWindowWidth(itemView.getContext());
            int paddint = CommonUtils.dip2px(itemView.getContext(),30);
            // Height is the square cover side from AudioBannerAdapter plus 90dp. For example, a
            // 1080px window at density 3 gives (1080 - 90) / 2 + 270 = 765px.
            layoutParams.height = (windowWith - paddint)/2 + CommonUtils.dip2px(itemView.getContext(),90) ;
            recyclerCoverFlow.setLayoutParams(layoutParams);

            // The callback reads the holder's videoPlate field at tap time, so it uses the plate
            // most recently stored by onBindViewHolder. The index is compared with the cover
            // flow's selected position to tell a tap on the selected card from a tap on a
            // neighbouring card.
            bannerAdapter.setClickCb(index -> {
                if (recyclerCoverFlow.getSelectedPos() == index) {
                    Intent intent = new Intent();
                    Context context = itemView.getContext();
                    VideoItem videoItem = videoPlate.videoItemList.get(index);

                    // Uses the same type routing as AudioAlbumBinder: video and audio pass the
                    // item, a module name and an id, album type 3 passes only the theme id, and
                    // other types start nothing.
                    if (videoItem.getType() == 1) {
                        intent.setClass(context, VideoPlayActivity.class);
                        intent.putExtra("detail", videoItem);     //视频对象
                        intent.putExtra("moduleName", "视频");
                        intent.putExtra("video_id", videoItem.getVideo_id());  //视频ID
                        context.startActivity(intent);
                    } else if (videoItem.getType() == 2) {
                        intent.setClass(context, AudioDetailsActivity.class);
                        intent.putExtra("detail", videoItem);  //音频对象
                        intent.putExtra("moduleName", "音频");
                        intent.putExtra("video_id", videoItem.getVideo_id());  //音频ID
                        context.startActivity(intent);
                    } else if (videoItem.getType() == 3) {
                        intent.setClass(context, AudioPlayActivity.class);
                        intent.putExtra("theme_id", videoItem.getThemeId());  //专辑ID
                        context.startActivity(intent);
                    }
                } else {
                    // A tap on a card that is not selected only brings it to the selected slot,
                    // and a second tap on it then opens it.
                    recyclerCoverFlow.smoothScrollToPosition(index);
                }

            });
        }
    }
}
