/*
 * Binds one Information item into a text-only card: source, time, a title prefixed with its
 * navigate type in brackets, a "top" marker and tag labels. The holder tints the top marker from
 * the theme colour once, when it is created. It also keeps the bound item so that a tap on the
 * card opens it through NavigateUtils.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class CardNewsItem0Binder extends
        ItemViewBinder<Information, CardNewsItem0Binder.ViewHolder> {

    @NonNull
    @Override
    protected CardNewsItem0Binder.ViewHolder onCreateViewHolder(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(
                R.layout.tm_qing_news_news_item0_style_card_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder,
                                    @NonNull Information information) {
        holder.item = information;
        // Reported on every bind, so a recycled row is reported again each time it is shown.
        Track.showItem(information.informationId);
        if (TextUtils.isEmpty(information.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(information.resource);
        }
        holder.newsDate.setText(information.time);
        // When a navigate type exists, the title becomes "[" + type name + "]" followed directly
        // by informationTitle with no space; for example, a type named Video gives
        // "[Video]Headline". With no type, only the plain title is shown.
        StringBuilder sb = new StringBuilder();
        NavigateUtils.Type type = NavigateUtils.getNavigateType(information);
        if (type != null) {
            sb.append("[");
            sb.append(type.name);
            sb.append("]");
        }
        holder.title.setText(sb.append(information.informationTitle));
        // Only top == 1 shows the marker. Any other value hides it with GONE, so it takes no
        // space.
        if(information.top==1){
            holder.tvTop.setVisibility(View.VISIBLE);
        }else{
            holder.tvTop.setVisibility(View.GONE);
        }
        // Labels are rebuilt on every bind because the holder is recycled. A pipe-separated value
        // such as "a|b|c" gives three labels in that order.
        holder.linearLabel.removeAllViews();
        if (!TextUtils.isEmpty(information.tagWords)) {
            String tagWords = information.tagWords;
            String[] tagArray = tagWords.split("[|]");
            for (int i = 0; i < tagArray.length; i++) {
                View labelView = LayoutInflater.from(holder.itemView.getContext())
                        .inflate(R.layout.item_tm_qing_news_label_layout, holder.linearLabel, false);
                TextView label = labelView.findViewById(R.id.lable_type);
                label.setText(tagArray[i]);
                TagHelper.setBackGround(labelView);
                holder.linearLabel.addView(labelView, i);
            }
        }
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private TextView tvTop;
        private Information item;
        private LinearLayout linearLabel;

        ViewHolder(View root) {
            super(root);
            title = root.findViewById(R.id.news_title);
            newsDate = root.findViewById(R.id.news_date);
            newsSource = root.findViewById(R.id.news_source);
            tvTop = root.findViewById(R.id.news_top);
            // Turns a theme colour such as "#FF6600" into "#33FF6600", which Color.parseColor
            // reads as ARGB with alpha 0x33, about 20 % opacity, for the marker's background. The
            // marker text uses ServerConfig's theme colour at full strength.
            String color = TMSharedPUtil.getTMThemeColor(root.getContext()).replace("#","#33");
            GradientDrawable gradientDrawable = (GradientDrawable) tvTop.getBackground();
            gradientDrawable.setColor(Color.parseColor(color));
            tvTop.setTextColor(ServerConfig.getThemeColor(root.getContext()));
            linearLabel = root.findViewById(R.id.linear_label);
            // The listener reads item at tap time, so after rebinding it opens the new item.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    NavigateUtils.navigate(v.getContext(), item);
                }
            });
        }
    }
}
