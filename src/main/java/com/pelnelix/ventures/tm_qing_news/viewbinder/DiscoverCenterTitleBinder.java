/*
 * Lets a MultiType list show a DiscoverTitle. onCreateViewHolder inflates the centred title row,
 * the holder colours both side lines once, and onBindViewHolder only sets the text from typeName.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.DiscoverTitle;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A service plate's name, centred between two lines of the theme colour.
 */
public class DiscoverCenterTitleBinder extends ItemViewBinder<DiscoverTitle, DiscoverCenterTitleBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_tm_qing_news_discover_center_title, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull DiscoverTitle item) {
        // typeName is shown as it is; a null leaves the text empty.
        holder.title.setText(item.typeName);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.discover_title);
            // The theme colour is read once per holder, not on each bind, so a colour change after
            // rows exist shows only on holders made later.
            int themeColor = ServerConfig.getThemeColor(itemView.getContext());
            itemView.findViewById(R.id.line_left).setBackgroundColor(themeColor);
            itemView.findViewById(R.id.line_right).setBackgroundColor(themeColor);
        }
    }
}
