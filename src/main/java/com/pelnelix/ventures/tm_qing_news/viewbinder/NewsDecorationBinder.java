/*
 * Registers NewsDecoration items in a MultiType list as a fixed spacer row; its size and colour
 * come only from the inflated layout.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsDecoration;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A gap between two plates.
 */
public class NewsDecorationBinder extends ItemViewBinder<NewsDecoration, NewsDecorationBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.tm_qing_news_decoration_layout, parent, false));
    }

    /**
     * No binding is needed, since the item holds no data and every spacer is identical.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull NewsDecoration item) {
    }

    /**
     * Keeps no view references; the spacer row has nothing to update.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
