/*
 * Binds a VideoTitle into a section header row that shows the title, a background colour, and
 * either a header image or a theme-coloured fill, plus a "more" link that opens a list screen for
 * that section. onBindViewHolder stores the title on the holder. The "more" listener, attached
 * once in the constructor, reads that stored title when tapped. It picks the live list screen for
 * type "live2" and the video list screen for any other type, passing the title and plate id under
 * keys specific to each screen.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.new_live.ui.Live2MoreActivity;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.pojo.VideoTitle;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoMoreActivity;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import me.drakeet.multitype.ItemViewBinder;

public class VideoTitleBinder extends ItemViewBinder<VideoTitle, VideoTitleBinder.ViewHolder> {

    private int _itemBg = Color.rgb(239, 240, 241);

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflated unattached; RecyclerView adds the row to the parent itself.
        return new ViewHolder(inflater.inflate(R.layout.item_title, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VideoTitle videoTitle) {

        // Kept on the holder because the "more" listener has no other way to reach the bound
        // title.
        holder.videoTitle = videoTitle;
        holder.text_title.setText(videoTitle.getTitle());

        // Empty strings and a lone "#" skip parsing and give white. Any other value goes to
        // Color.parseColor, so "#EFF0F1" yields that grey, while a string it rejects, such as
        // "#12", throws and also falls back to white.
        if (!TextUtils.isEmpty(videoTitle.getBackColor()) && !"#".equals(videoTitle.getBackColor())) {
            try {
                holder.relat_background.setBackgroundColor(Color.parseColor(videoTitle.getBackColor()));
            } catch (Exception e) {
                holder.relat_background.setBackgroundColor(Color.WHITE);
            }
        } else {
            holder.relat_background.setBackgroundColor(Color.WHITE);
        }

        // A non-empty path is loaded by Glide into the header image view.
        if(!TextUtils.isEmpty(videoTitle.getUrlPath())){
            Glide.with(holder.itemView.getContext()).load(videoTitle.getUrlPath()).into(holder.view);
        }else{
            // Any image left from an earlier bind of this recycled view is cleared first.
            Glide.with(holder.itemView.getContext()).clear(holder.view);
            holder.view.setImageDrawable(null);
            // With no image, the view shows a plain fill in the theme colour returned for this
            // context.
            holder.view.setBackgroundColor(ServerConfig.getThemeColor(holder.itemView.getContext()));
        }

    }

    /**
     * Static, so it holds no reference to the binder; the bound title lives in videoTitle.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        VideoTitle videoTitle;
        ImageView view;
        TextView text_title;
        TextView text_more;
        ConstraintLayout relat_background;

        ViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.view_bg);
            text_title = itemView.findViewById(R.id.text_title);
            text_more = itemView.findViewById(R.id.text_more);
            relat_background = itemView.findViewById(R.id.relat_background);

            text_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    Context context = v.getContext();
                    // The constant is compared first, so a null type takes the else branch instead
                    // of throwing.
                    if ("live2".equals(videoTitle.getType())) {
                        Intent intent = new Intent(context, Live2MoreActivity.class);
                        intent.putExtra("live2_title_more", videoTitle.getTitle());
                        intent.putExtra("plate_id", videoTitle.getPlateId());
                        context.startActivity(intent);
                    } else {
                        // Any type other than "live2", including null, opens the video list
                        // screen.
                        Intent intent = new Intent(context, VideoMoreActivity.class);
                        intent.putExtra("video_more_title", videoTitle.getTitle());
                        intent.putExtra("video_more_plateid", videoTitle.getPlateId());
                        context.startActivity(intent);
                    }

                }
            });
        }
    }
}
