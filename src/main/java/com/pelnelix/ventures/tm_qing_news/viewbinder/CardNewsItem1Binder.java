/*
 * Binds one Information item to a card with a single thumbnail. onCreateViewHolder inflates the
 * card, and the ViewHolder looks up its views once. onBindViewHolder reports the item through
 * Track.showItem, then fills the source, date, title, top marker and thumbnail, shows either a
 * type badge or the live state, and rebuilds the tag row. Holders are recycled, so each bind
 * explicitly shows or hides every optional view.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseViewHolder;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class CardNewsItem1Binder extends ItemViewBinder<Information, CardNewsItem1Binder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item1_style_card_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information information) {
        // This must be set on every bind. The click listener reads this field when the card is
        // tapped, so without it a recycled holder would open the previous item.
        holder.item = information;
        Track.showItem(information.informationId);
        // TextUtils.isEmpty treats both null and "" as empty, so a missing source hides the view
        // instead of leaving a blank gap.
        if (TextUtils.isEmpty(information.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(information.resource);
        }
        holder.newsDate.setText(information.time);
        holder.title.setText(information.informationTitle);
        if (information.top == 1) {
            holder.tvTop.setVisibility(View.VISIBLE);
        } else {
            holder.tvTop.setVisibility(View.GONE);
        }
        // thumbnail holds comma-separated URLs, and only the first one is used here. For example,
        // "a.jpg,b.jpg" loads "a.jpg", and a value with no comma is loaded whole. The placeholder
        // shows while loading and again if the load fails.
        String[] split = information.thumbnail.split(",");
        GlideApp.with(holder.newsThumbnail)
                .load(split[0])
                .placeholder(R.mipmap.tm_qing_news_placeholder)
                .error(R.mipmap.tm_qing_news_placeholder)
                .into(holder.newsThumbnail);
        // A null type means the item gets no badge. INVISIBLE rather than GONE keeps the badge's
        // space in the layout.
        NavigateUtils.Type type = NavigateUtils.getNavigateType(information);
        if (type == null) {
            holder.tvType.setVisibility(View.INVISIBLE);
            // Among untyped items, only a moduleName of "fslive" hands moduleInfo to the holder
            // and calls setLive. All other untyped items clear moduleInfo, hide liveState and call
            // setLiveDownViewState(false), so nothing carries over from a recycled live card.
            if ("fslive".equals(information.moduleName)) {
                holder.moduleInfo = information.moduleInfo;
                holder.setLive();
            } else {
                holder.moduleInfo = null;
                holder.liveState.setVisibility(View.GONE);
                holder.setLiveDownViewState(false);
            }
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            holder.moduleInfo = null;
            holder.liveState.setVisibility(View.GONE);
            holder.setLiveDownViewState(false);
            // getCompoundDrawables returns left, top, right and bottom in that order. Passing
            // indexes 1 to 3 back unchanged means only the left icon is replaced with the type's
            // drawable.
            Drawable drawable = holder.tvType.getContext().getDrawable(type.resId);
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(drawable,
                    holder.tvType.getCompoundDrawables()[1],
                    holder.tvType.getCompoundDrawables()[2],
                    holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
        }
        //设置标签
        holder.linearLabel.removeAllViews();
        // The row is emptied just above so that labels from earlier binds don't pile up. tagWords
        // is split on a literal '|', since the brackets stop it acting as regex alternation. For
        // example, "A|B" gives two labels, while "A||B" also yields an empty middle label.
        if (!TextUtils.isEmpty(information.tagWords)) {
            String[] strings = information.tagWords.split("[|]");
            for (int i = 0; i < strings.length; i++) {
                View view = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, holder.linearLabel, false);
                TextView tvLabel = view.findViewById(R.id.lable_type);
                tvLabel.setText(strings[i]);
                TagHelper.setBackGround(view);
                holder.linearLabel.addView(view, i);
            }
        }
    }

    static class ViewHolder extends BaseViewHolder {
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private ImageView newsThumbnail;
        private TextView tvType;
        private TextView tvTop;
        private LinearLayout linearLabel;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            newsThumbnail = itemView.findViewById(R.id.news_thumbnail);
            tvType = itemView.findViewById(R.id.type);
            tvTop = itemView.findViewById(R.id.news_top);
            // The theme text color is applied once per holder here, not on each bind.
            tvTop.setTextColor(ServerConfig.getThemeColor(itemView.getContext()));
            linearLabel = itemView.findViewById(R.id.linear_label);

            // The whole card is clickable. The tap is reported to AutoTrackerAgent before
            // navigating with the item bound at that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);

                    NavigateUtils.navigate(itemView.getContext(), item);
                }
            });
        }
    }
}
