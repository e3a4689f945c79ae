/*
 * Adapts a caller-supplied list of VideoItem into album rows for a RecyclerView, each showing a
 * rounded Glide thumbnail, a 1-based index, title, time, length and a combined play count. The row
 * whose item reports isPlaying is highlighted. The constructor keeps the caller's list object
 * itself, and the adapter has no method to replace it, so the owner changes that list and notifies
 * the adapter. Row taps go to an optional AlbumItemListener registered with setItemListener, which
 * receives the position captured at bind time.
 */
package com.pelbelio.news.mobile.live_xm.audio.viewbinder;

import android.content.Context;
import android.graphics.Color;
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
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelnelix.ventures.tm_qing_news.common.GlideRoundTransform;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder>{


    /**
     * The empty default is overwritten by the constructor, the only place this field is assigned.
     */
    private List<VideoItem> videoItemList = new ArrayList<>();
    private Context mContext;
    private RequestOptions options;
    private AlbumItemListener itemListener;


    public AlbumListAdapter(Context context, List<VideoItem> list) {
        this.mContext = context;
        videoItemList = list;
        // Built once and shared by every row, so all thumbnails get the same GlideRoundTransform
        // with radius argument 10.
        options = new RequestOptions().transform(new GlideRoundTransform(mContext, 10));
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
       View view = LayoutInflater.from(viewGroup.getContext())
               .inflate(R.layout.biz_live_xm_album_llist_layout,viewGroup,false);
       return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder viewHolder, int position) {
        VideoItem videoItem = videoItemList.get(position);
        // Both branches set all three views because holders are recycled; a holder bound to a
        // playing item and later reused would otherwise keep the red title and play icon. The
        // index uses INVISIBLE rather than GONE, so it keeps its space while hidden.
        if (videoItem.isPlaying()){
            viewHolder.imagePlayType.setVisibility(View.VISIBLE);
            viewHolder.albumTitle.setTextColor(Color.parseColor("#D93131"));
            viewHolder.tvAlbumIndex.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.imagePlayType.setVisibility(View.GONE);
            viewHolder.albumTitle.setTextColor(Color.parseColor("#0F0F0F"));
            viewHolder.tvAlbumIndex.setVisibility(View.VISIBLE);
        }

        Glide.with(mContext).load(videoItem.getThumbnail()).apply(options).into(viewHolder.imageCover);

        // Positions are 0-based, so the row at position 0 shows "1".
        viewHolder.tvAlbumIndex.setText(String.valueOf(position+1));
        viewHolder.albumTitle.setText(videoItem.getVideo_title());
        viewHolder.createTime.setText(videoItem.getTime());    //发布时间
        viewHolder.mediaLength.setText(videoItem.getVideo_time());   //视频/音频的时长以及资讯的资讯数量
        // The shown count is the sum of the two counters, for example 120 default plus 5 real
        // scans shows "125".
        int defaultNums = videoItem.getDefault_scan_num();
        int scanNum = videoItem.getScan_num();
        int totalNums = defaultNums + scanNum;
        viewHolder.playNums.setText(String.valueOf(totalNums));


        // A new listener is made on every bind and captures that bind's position. itemListener is
        // read at click time, so a listener set after binding still receives taps, and a null
        // listener makes the tap only tracked.
        viewHolder.itemView.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            if (itemListener!=null){
                itemListener.onItemListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoItemList.size();
    }

    /**
     * Looks up the row's child views once per inflated layout so binding can reuse them.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageCover;
        private TextView tvAlbumIndex;
        private ImageView imagePlayType;
        private TextView createTime;
        private TextView albumTitle;
        private TextView playNums;
        private TextView mediaLength;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            this.imageCover = itemView.findViewById(R.id.image_cover);
            this.tvAlbumIndex = itemView.findViewById(R.id.tv_album_index);
            this.imagePlayType = itemView.findViewById(R.id.image_play_type);
            this.createTime = itemView.findViewById(R.id.create_time);
            this.albumTitle = itemView.findViewById(R.id.album_title);
            this.playNums = itemView.findViewById(R.id.play_nums);
            this.mediaLength = itemView.findViewById(R.id.media_length);
        }
    }

    /**
     * Passing null stops click callbacks; the click tracking call still runs.
     */
    public void setItemListener(AlbumItemListener listener){
        this.itemListener = listener;
    }

    /**
     * Receives the adapter position of the tapped row as it was when the row was bound.
     */
    public interface AlbumItemListener{
        void onItemListener(int position);
    }
}
