/*
 * Binds an Information item into a group title row: each bind records a show event for the item's
 * id and sets the title, while the holder colors the group prefix bar with the server theme color
 * once, when it is created.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class LeaderTitleBinder extends ItemViewBinder<Information, LeaderTitleBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {

        View root = inflater.inflate(R.layout.tm_qing_news_leader_title_layout, parent, false);

        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        // Runs on every bind, so a row scrolled back into view is reported again.
        Track.showItem(item.informationId);
        holder.title.setText(item.informationTitle);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {


        private TextView title;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.news_group_text);
            View groupPrefix = view.findViewById(R.id.group_prefix);
            // Done at creation rather than on bind, so a holder keeps the theme color it saw when
            // it was built.
            groupPrefix.setBackgroundColor(ServerConfig.getThemeColor(view.getContext()));
        }
    }

}
