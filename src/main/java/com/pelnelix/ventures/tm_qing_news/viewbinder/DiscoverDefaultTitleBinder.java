/*
 * Binds a DiscoverTitle as a section header with the title text, a theme-colored prefix bar and a
 * "more" button. The holder keeps the bound DiscoverTitle so that the button's listener, which is
 * set once at creation, can open TMNewsListMoreActivity with that section's data.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.DiscoverTitle;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsListMoreActivity;

import me.drakeet.multitype.ItemViewBinder;

public class DiscoverDefaultTitleBinder extends ItemViewBinder<DiscoverTitle, DiscoverDefaultTitleBinder.DiscoverViewHolder> {

    @NonNull
    @Override
    protected DiscoverViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        return new DiscoverViewHolder(inflater.inflate(R.layout.tm_qing_news_news_title_layout, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull DiscoverViewHolder holder, @NonNull DiscoverTitle discoverTitle) {
        // The item is saved for the more button's listener, which reads it at click time.
        holder.item = discoverTitle;
        holder.title.setText(discoverTitle.typeName);
    }

    class DiscoverViewHolder extends RecyclerView.ViewHolder {
        private DiscoverTitle item;
        private TextView title;

        public DiscoverViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_group_text);
            // The prefix bar's color is set once per holder from the theme, not on each bind.
            itemView.findViewById(R.id.group_prefix).setBackgroundColor(
                    ServerConfig.getThemeColor(itemView.getContext()));
            // Only the more button gets a listener; the rest of the header has none here.
            itemView.findViewById(R.id.news_group_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);

                    Context context = v.getContext();
                    // The extras carry the section's typeName, plateId, style, jxWH and jxRow
                    // under fixed keys. The receiving activity must read the same key strings.
                    Intent intent = new Intent(context, TMNewsListMoreActivity.class);
                    intent.putExtra("title", item.typeName);
                    intent.putExtra("plate_id", item.plateId);
                    intent.putExtra("plate_style", item.style);
                    intent.putExtra("jx_banner_wh", item.jxWH);
                    intent.putExtra("jx_banner_row", item.jxRow);
                    context.startActivity(intent);
                }
            });
        }
    }
}
