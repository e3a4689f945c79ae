/*
 * Registers NewsDecoration2 items in a MultiType list as a fixed divider row; all of its look
 * comes from the inflated layout.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsDecoration2;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A thin line between two plates.
 */
public class NewsDecoration2Binder extends ItemViewBinder<NewsDecoration2, NewsDecoration2Binder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.tm_qing_news_decoration2_layout, parent, false));
    }

    /**
     * Nothing to bind: the item has no fields, so every row looks the same.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull NewsDecoration2 item) {
    }

    /**
     * A bare holder; the row has no views to keep.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
