/*
 * Shows an album's videos as a RecyclerView list with numbered titles, highlights the entry whose
 * item reports it is playing, and passes row clicks to an optional listener as adapter positions.
 * addList replaces the whole backing list and redraws every row, so callers pass the full list
 * each time instead of a page to append. Each row's title width is fixed once, when the holder is
 * created, not at bind time.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.ArrayList;
import java.util.List;

public class AlbunVideoAdapter extends RecyclerView.Adapter<AlbunVideoAdapter.VideoAlbunViewHolder> {

    /**
     * Owned by the adapter: addList copies the caller's items into it, so later adds or removes on
     * the caller's list do not show up here.
     */
    private List<VideoItem> videoItems;
    public AlbumItemListener albumItemListener;
    private int totalNums;

    public AlbunVideoAdapter() {
        videoItems = new ArrayList<>();
        totalNums=0;
    }

    @NonNull
    @Override
    public VideoAlbunViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return new VideoAlbunViewHolder(inflater.inflate(
                R.layout.item_biz_live_xm_albun_video_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoAlbunViewHolder videoAlbunViewHolder, int i) {
        // A position equal to the list size gets the footer label instead of a video; every other
        // position indexes into videoItems.
        if (i==videoItems.size()){
            videoAlbunViewHolder.tv_video_title.setText("加载更多");
        }else {
            // Titles are numbered from one, so position 0 with title "Intro" shows "1 . Intro".
            String title = (i + 1) + " . " + videoItems.get(i).getVideo_title();
            videoAlbunViewHolder.tv_video_title.setText(title);
            // Both branches set a background, so a recycled row never keeps the highlight of the
            // video it showed before.
            if (videoItems.get(i).isPlaying()){
                videoAlbunViewHolder.linearVideoBg.setBackgroundResource(R.drawable.live_img_txt_change_bg_read);
            }else {
                videoAlbunViewHolder.linearVideoBg.setBackgroundResource(R.drawable.live_img_txt_change_bg);
            }
        }
    }

    @Override
    public int getItemCount() {
        return videoItems.size();
    }

    /**
     * Clears before adding, so passing an empty list empties the view; totalNum is only stored
     * alongside.
     */
    public void addList(List<VideoItem> videoItemList,int totalNum) {
        this.videoItems.clear();
        videoItems.addAll(videoItemList);
        totalNums=totalNum;
        notifyDataSetChanged();
    }

    public void setAlbumItemListener(AlbumItemListener albumItemListener) {
        this.albumItemListener = albumItemListener;

    }

    class VideoAlbunViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_video_title;
        private LinearLayout linearVideoBg;

        public VideoAlbunViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_video_title = itemView.findViewById(R.id.tv_video_title);
            linearVideoBg=itemView.findViewById(R.id.linear_video_bg);
            //动态设置标题宽度
            int windowWidth = CommonUtils.getWindowWidth(itemView.getContext());
            ViewGroup.LayoutParams layoutParams = tv_video_title.getLayoutParams();
            // Three titles fit across the window after a 30 dp margin: with a 1080 px window and
            // the margin converted to 90 px, each title is (1080 - 90) / 3 = 330 px wide.
            layoutParams.width = (windowWidth - CommonUtils.dip2px(itemView.getContext(), 30)) / 3;
            tv_video_title.setLayoutParams(layoutParams);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    if (albumItemListener != null) {
                        // The position is read at click time, so the listener gets the row's
                        // current place; RecyclerView returns NO_POSITION (-1) while the row is
                        // being laid out after a data change.
                        albumItemListener.onItemListener(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface AlbumItemListener {
        void onItemListener(int position);
    }
}
