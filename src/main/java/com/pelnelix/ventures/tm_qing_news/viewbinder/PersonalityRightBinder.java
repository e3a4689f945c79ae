/*
 * Shows a PersonalityBean as a row with a title, optional labels, a friendly date and one
 * thumbnail. Each holder keeps the bean it last drew. onBindViewHolder fills the views only when
 * no bean is stored yet or the item_id differs, and otherwise logs. The click listener set in the
 * constructor reads that stored bean, trims a trailing "/undefined" from its URL and opens it
 * through NavigateUtils.navigate2H5.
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

public class PersonalityRightBinder extends ItemViewBinder<PersonalityBean, PersonalityRightBinder.RightViewHolder> {

    @NonNull
    @Override
    protected RightViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.item_personality_right, parent, false);
        return new RightViewHolder(rootView);
    }

    @Override
    protected void onBindViewHolder(@NonNull RightViewHolder holder, @NonNull PersonalityBean item) {
        // Skipping on an equal item_id avoids reloading the image on repeated binds of the same
        // item. It also means changed fields under the same id are not shown.
        if (holder.personalityBean == null || !holder.personalityBean.getItem_id().equals(item.getItem_id())) {
            holder.personalityBean = item;

            // Labels are hidden with GONE when empty, so a reused holder does not show stale text.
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
            holder.personali_title.setText(item.getTitle());

            // cover_url is loaded as a single URL here. A null value shows the fallback
            // placeholder through the options.
            Glide.with(holder.itemView.getContext())
                    .load(item.getCover_url())
                    .apply(holder.options)
                    .into(holder.personality_thumbnail);
            return;
        }
        Log.i("info", "==展示条目相同=="+item.getTitle());
    }

    class RightViewHolder extends RecyclerView.ViewHolder {
        TextView personali_title;
        TextView personality_type;
        TextView personality_source;
        TextView personality_date;
        RatioImageView personality_thumbnail;

        PersonalityBean personalityBean;
        RequestOptions options;

        public RightViewHolder(View itemView) {
            super(itemView);
            personali_title = itemView.findViewById(R.id.personali_title);
            personality_type = itemView.findViewById(R.id.personality_type);
            personality_source = itemView.findViewById(R.id.personality_source);
            personality_date = itemView.findViewById(R.id.personality_date);
            personality_thumbnail = itemView.findViewById(R.id.personality_thumbnail);

            // Created once with the holder and shared by every image load in it.
            options = new RequestOptions()
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .fallback(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // Uses the bean stored by the latest bind, not a value captured at
                    // construction.
                    String jumpUrl = personalityBean.getUrl();
                    // Removes the ten-character "/undefined" suffix, so "a/undefined" becomes "a".
                    // Null or empty URLs skip the check and are passed on as they are.
                    if (!TextUtils.isEmpty(jumpUrl) && jumpUrl.endsWith("/undefined")) {
                        jumpUrl = jumpUrl.substring(0, jumpUrl.length() - 10);
                    }
                    // The title, content and raw cover_url are passed along with the trimmed URL.
                    NavigateUtils.navigate2H5(itemView.getContext(), personalityBean.getTitle(), personalityBean.getContent(),
                            jumpUrl, personalityBean.getCover_url(), 0);
                }
            });
        }
    }
}
