/*
 * Shows a PersonalityBean as a card with a title, optional labels, a friendly date and three
 * thumbnails taken from a comma-separated cover_url. Each holder keeps the bean it last drew, and
 * onBindViewHolder redraws only when the item_id changes; otherwise it logs and leaves the views
 * alone. Tapping the card opens an H5 page through NavigateUtils.navigate2H5. It passes the stored
 * bean's title, content, cleaned URL and raw cover string.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.PersonalityBean;
import com.pelnelix.ventures.tm_qing_news.widget.RatioImageView;

import me.drakeet.multitype.ItemViewBinder;

public class PersonalityImgTxtBinder extends ItemViewBinder<PersonalityBean, PersonalityImgTxtBinder.ImgTxtViewHolder> {

    @NonNull
    @Override
    protected ImgTxtViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_personality_imgtxt, parent, false);
        ImgTxtViewHolder viewHolder = new ImgTxtViewHolder(itemView);
        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(@NonNull ImgTxtViewHolder holder, @NonNull PersonalityBean item) {
        // The item_id comparison is the only change check, so a bean with the same id and new
        // fields is not redrawn.
        if (holder.personalityBean == null || !holder.personalityBean.getItem_id().equals(item.getItem_id())) {
            holder.personalityBean = item;
            holder.personality_it_title.setText(item.getTitle());

            // Empty or null labels are hidden with GONE, so recycled views drop a previous item's
            // text.
            if (!TextUtils.isEmpty(item.getCategory_id())) {
                holder.personality_type.setText(item.getCategory_id());
                holder.personality_type.setVisibility(View.VISIBLE);
            }else {
                holder.personality_type.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.getExtra2())) {
                holder.personality_source.setText(item.getExtra2());
                holder.personality_source.setVisibility(View.VISIBLE);
            }else {
                holder.personality_source.setVisibility(View.GONE);
            }

            holder.personality_date.setText(UIUtils.toFrendlyDate(item.getPublish_time()));

            // cover_url must hold at least three comma-separated URLs, so that "a.jpg,b.jpg,c.jpg"
            // fills split[0..2]. Fewer parts throw ArrayIndexOutOfBoundsException below, and any
            // extra parts are ignored.
            String[] split = item.getCover_url().split(",");

            // Each of the three slots gets its own Glide request with the shared options, so a bad
            // URL shows the placeholder in that slot only.
            Glide.with(holder.itemView.getContext())
                    .load( split[0])
                    .apply(holder.options)
                    .into(holder.personality_it_iv);
            Glide.with(holder.itemView.getContext())
                    .load( split[1])
                    .apply(holder.options)
                    .into(holder.personality_it2_iv);
            Glide.with(holder.itemView.getContext())
                    .load( split[2])
                    .apply(holder.options)
                    .into(holder.personality_it3_iv);
            return;
        }
        Log.i("info", "==展示条目相同=="+item.getTitle());

    }

    class ImgTxtViewHolder extends RecyclerView.ViewHolder {
        TextView personality_it_title;
        TextView personality_type;
        TextView personality_source;
        TextView personality_date;
        RatioImageView personality_it_iv;
        RatioImageView personality_it2_iv;
        RatioImageView personality_it3_iv;

        PersonalityBean personalityBean;
        RequestOptions options;

        public ImgTxtViewHolder(View itemView) {
            super(itemView);
            personality_it_title = itemView.findViewById(R.id.personality_it_title);
            personality_type = itemView.findViewById(R.id.personality_type);
            personality_source = itemView.findViewById(R.id.personality_source);
            personality_date = itemView.findViewById(R.id.personality_date);
            personality_it_iv = itemView.findViewById(R.id.personality_it_iv);
            personality_it2_iv = itemView.findViewById(R.id.personality_it2_iv);
            personality_it3_iv = itemView.findViewById(R.id.personality_it3_iv);

            // These options carry no transform, unlike the big card's, so the thumbnails are not
            // rounded by them.
            options = new RequestOptions()
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .fallback(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // Reads the bean stored by the most recent bind, so the listener set once in
                    // the constructor follows recycling.
                    String jumpUrl = personalityBean.getUrl();
                    // The suffix "/undefined" is ten characters long, so cutting at length - 10
                    // removes exactly that suffix; for example, "a/b/undefined" becomes "a/b".
                    // Other URLs pass through unchanged, as do empty or null ones.
                    if (!TextUtils.isEmpty(jumpUrl) && jumpUrl.endsWith("/undefined")) {
                        jumpUrl = jumpUrl.substring(0, jumpUrl.length() - 10);
                    }
                    // The whole comma-separated cover string is passed here, not just the first
                    // URL.
                    NavigateUtils.navigate2H5(itemView.getContext(), personalityBean.getTitle(), personalityBean.getContent(),
                            jumpUrl, personalityBean.getCover_url(), 0);
                }
            });
        }
    }
}
