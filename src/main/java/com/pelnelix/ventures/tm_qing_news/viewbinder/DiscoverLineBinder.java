/*
 * Binds a DiscoverTitle as a divider row that shows typeName next to a line tinted with the theme
 * color.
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

public class DiscoverLineBinder extends ItemViewBinder<DiscoverTitle, DiscoverLineBinder.LineViewHolder> {

    @NonNull
    @Override
    protected LineViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        return new LineViewHolder(inflater.inflate(R.layout.item_tm_qing_news_discover_line, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull LineViewHolder holder, @NonNull DiscoverTitle discoverTitle) {
        // Only typeName is used. The holder keeps no reference to the item, so this row has no
        // click handling.
        holder.discoverTitle.setText(discoverTitle.typeName);
    }

    class LineViewHolder extends RecyclerView.ViewHolder {
        private TextView discoverTitle;

        private LineViewHolder(View itemView) {
            super(itemView);
            discoverTitle = itemView.findViewById(R.id.discover_title);
            // The line color is read once when the holder is created, and every later bind reuses
            // it.
            itemView.findViewById(R.id.view_line).setBackgroundColor(
                    ServerConfig.getThemeColor(itemView.getContext()));
        }
    }
}
