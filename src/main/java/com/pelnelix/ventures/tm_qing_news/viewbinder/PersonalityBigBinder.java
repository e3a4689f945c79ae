/*
 * Shows a PersonalityBean as a large card with a title, optional tag labels, a friendly publish
 * date and a rounded cover image. Each holder remembers the bean it last showed. onBindViewHolder
 * redraws only when that bean is missing or has a different item_id; otherwise it just logs. The
 * click listener built in the holder reads the stored bean, splits its item_id on underscores and
 * opens a picture screen with the numeric part.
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
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.PersonalityBean;
import com.pelnelix.ventures.tm_qing_news.widget.RatioImageView;

import me.drakeet.multitype.ItemViewBinder;

public class PersonalityBigBinder extends ItemViewBinder<PersonalityBean, PersonalityBigBinder.BigViewHolder> {

    @NonNull
    @Override
    protected BigViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_personolity_big, parent, false);
        BigViewHolder viewHolder = new BigViewHolder(itemView);
        return viewHolder;
    }

    @Override
    protected void onBindViewHolder(@NonNull BigViewHolder holder, @NonNull PersonalityBean item) {
        // Rebinding is skipped when the item_id matches the one already shown, so a bean with the
        // same id but changed fields keeps the old content. The stored bean must have a non-null
        // id for equals to be called.
        if (holder.personalityBean == null || !holder.personalityBean.getItem_id().equals(item.getItem_id())) {
            holder.personalityBean = item;
            holder.news_title.setText(item.getTitle());

            // Each optional label is shown only when its field is non-empty and is hidden with
            // GONE otherwise, so a recycled holder never keeps a previous item's label.
            if (!TextUtils.isEmpty(item.getExtra1())) {
                holder.type.setText(item.getExtra1());
                holder.type.setVisibility(View.VISIBLE);
            }else {
                holder.type.setVisibility(View.GONE);
            }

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

            // Glide loads the cover with the holder's shared options, so the placeholder appears
            // while loading, for a null URL and on error.
            Glide.with(holder.itemView.getContext())
                    .load(item.getCover_url())
                    .apply(holder.options)
                    .into(holder.news_thumbnail);
            // Returning here keeps the log line below for the unchanged case only.
            return;
        }
        Log.i("info", "==展示条目相同=="+item.getTitle());

    }

    class BigViewHolder extends RecyclerView.ViewHolder {
        TextView personality_type;
        TextView personality_source;
        TextView personality_date;
        TextView news_title;
        TextView type;
        RatioImageView news_thumbnail;
        PersonalityBean personalityBean;
        RequestOptions options;

        public BigViewHolder(View itemView) {
            super(itemView);
            personality_type = itemView.findViewById(R.id.personality_type);
            personality_source = itemView.findViewById(R.id.personality_source);
            personality_date = itemView.findViewById(R.id.personality_date);
            news_title = itemView.findViewById(R.id.news_title);
            type = itemView.findViewById(R.id.type);
            news_thumbnail = itemView.findViewById(R.id.news_thumbnail);

            // Built once per holder. The corner radius is 10dp turned into pixels by
            // CommonUtils.dip2px, and only this card applies a rounding transform.
            options = new RequestOptions()
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .fallback(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .transform(new RoundTransformation(CommonUtils.dip2px(itemView.getContext(), 10)));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);

                    // Takes the part after the first underscore as the picture id. For example,
                    // "pic_42" splits to ["pic","42"] and passes 42. An id with no underscore, or
                    // with a non-numeric second part, throws when clicked.
                    String[] split = personalityBean.getItem_id().split("_");
                    NavigateUtils.navigate2Pic(itemView.getContext(), Integer.parseInt(split[1]), 1);
                }
            });
        }
    }
}
