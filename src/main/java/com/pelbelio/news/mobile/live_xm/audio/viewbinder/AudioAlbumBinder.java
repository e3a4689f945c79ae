/*
 * A MultiType ItemViewBinder that shows a VideoItem as an album tile and opens the matching screen
 * when the tile is tapped. Binding fills the tile and stores the item on the holder. The click
 * listener, set once in the holder constructor, reads that stored item, so a tap acts on whatever
 * was bound last to that holder. The item's type decides both the label passed to
 * CommonUtils.getMediaType (length for types 1 and 2, information count for type 3) and which
 * activity the tap starts.
 */
package com.pelbelio.news.mobile.live_xm.audio.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.pelbelio.news.mobile.live_xm.view.XRatioImageView;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import me.drakeet.multitype.ItemViewBinder;

public class AudioAlbumBinder extends ItemViewBinder<VideoItem,AudioAlbumBinder.AlbumViewHolder>{

    @NonNull
    @Override
    protected AlbumViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View root = layoutInflater.inflate(R.layout.item_live_xm_audio_album,viewGroup,false);
        AlbumViewHolder holder =  new AlbumViewHolder(root);
        return holder;
    }
    @Override
    protected void onBindViewHolder(@NonNull AlbumViewHolder albumViewHolder, @NonNull VideoItem videoItem) {
        // Stores the item for the click listener set in the holder constructor; without it, taps
        // would act on the item from an earlier bind.
        albumViewHolder.item = videoItem;
        Glide.with(albumViewHolder.itemView.getContext()).load(videoItem.getThumbnail()).apply(albumViewHolder.options).into(albumViewHolder.imageCover);
        albumViewHolder.mediaTitle.setText(videoItem.getVideo_title());
        albumViewHolder.createTime.setText(videoItem.getTime());
        // Types 1 and 2 pass video_time, while type 3 passes the information count turned into
        // text, for example 12 becomes "12". Any other type leaves tvMediaNum with the text from
        // the holder's previous bind.
        if(videoItem.getType() ==1){
            albumViewHolder.tvMediaNum.setText(CommonUtils.getMediaType(albumViewHolder.itemView.getContext(), videoItem.getVideo_time() , videoItem.getType()));
        }else if(videoItem.getType() ==2){
            albumViewHolder.tvMediaNum.setText(CommonUtils.getMediaType(albumViewHolder.itemView.getContext(), videoItem.getVideo_time() , videoItem.getType()));
        }else if(videoItem.getType() ==3){
            albumViewHolder.tvMediaNum.setText(CommonUtils.getMediaType(albumViewHolder.itemView.getContext(), videoItem.getInformationCount() + "", videoItem.getType()));
        }
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private XRatioImageView imageCover;
        private ImageView ivMediaType;
        private TextView tvMediaNum;
        private TextView mediaTitle;
        private TextView createTime;
        /**
         * Built per holder rather than per binder, so each holder applies its own rounding
         * transform with radius argument 10.
         */
        private RequestOptions options;

        private VideoItem item;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            imageCover = itemView.findViewById(R.id.image_cover);
            ivMediaType = itemView.findViewById(R.id.media_type);
            tvMediaNum = itemView.findViewById(R.id.tv_media_num);
            mediaTitle = itemView.findViewById(R.id.media_title);
            createTime = itemView.findViewById(R.id.create_time);
            options = new RequestOptions().transform(new GlideRoundTransform(itemView.getContext(), 10));

            // Cover width is a third of the window width after removing 60dp. For example, a
            // 1080px window at density 3 loses 180px, giving (1080 - 180) / 3 = 300px. Only the
            // width is set here.
            ViewGroup.LayoutParams layoutParams = imageCover.getLayoutParams();
            int windowWith = CommonUtils.getWindowWidth(itemView.getContext());
            int padding = CommonUtils.dip2px(itemView.getContext(), 60);
            layoutParams.width = (windowWith - padding) / 3;
            imageCover.setLayoutParams(layoutParams);
            // Type 1 opens VideoPlayActivity and type 2 opens AudioDetailsActivity, each with the
            // item, a module name and its id. Type 3 opens AudioPlayActivity with only the theme
            // id. Any other type does nothing beyond the click tracking. Passing the item as the
            // "detail" extra requires VideoItem to be Serializable or Parcelable.
            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                Intent intent = new Intent();
                Context context = itemView.getContext();
                if(item.getType() == 1){
                    intent.setClass(context, VideoPlayActivity.class);
                    intent.putExtra("detail", item);     //视频对象
                    intent.putExtra("moduleName", "视频");
                    intent.putExtra("video_id", item.getVideo_id());  //视频ID
                    context.startActivity(intent);
                }else if(item.getType() == 2){
                    intent.setClass(context, AudioDetailsActivity.class);
                    intent.putExtra("detail", item);  //音频对象
                    intent.putExtra("moduleName", "音频");
                    intent.putExtra("video_id", item.getVideo_id());  //音频ID
                    context.startActivity(intent);
                }else if(item.getType() == 3){
                    intent.setClass(context, AudioPlayActivity.class);
                    intent.putExtra("theme_id",item.getThemeId());  //专辑ID
                    context.startActivity(intent);
                }
            });
        }
    }
}
