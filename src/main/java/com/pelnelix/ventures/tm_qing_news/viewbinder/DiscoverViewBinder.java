/*
 * Shows a Plate's serviceLists as a grid that pages sideways, with a row of dots for the pages.
 * The holder builds the paged layout manager, snap helper, adapter and dot navigator once. Binding
 * hands the list to the adapter, works out the page count and shows the dots only when there is
 * more than one page. When the layout manager reports a page change, the page index is written
 * back into the bound Plate, so a recycled row can restore its dot position on the next bind.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.DiscoverAdapter;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.navigator.DotNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class DiscoverViewBinder extends ItemViewBinder<Plates.Plate, DiscoverViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_discover_style_two_layout, parent, false);
        return new ViewHolder(view);
    }


    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        // The holder keeps the current plate so its page listener writes the page index into the
        // right item.
        holder.item = item;
        // With a null list the adapter and the dots keep whatever the holder showed before.
        if (item.serviceLists != null) {
            holder.adapter.setDatas(item.serviceLists);
            int size = item.serviceLists == null ? 0 : item.serviceLists.size();
            // Adding 8 - 1 before the integer division rounds the page count up at 8 items per
            // page. For example, 9 items give 16 / 8 = 2 pages, 8 items give 15 / 8 = 1, and 0
            // items give 7 / 8 = 0.
            size += 8 - 1;
            int pageSize = size / 8;

            // Zero or one page hides the dots entirely.
            if (pageSize > 1) {
                holder.navigator.setCircleCount(pageSize);
                // The dot count is set first, then the page this plate last stopped on is
                // selected.
                holder.navigator.onPageSelected(item.discoverPageIndex);
                holder.magicIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.magicIndicator.setVisibility(View.GONE);
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The plate last bound is null until the first bind and is written by the page listener.
         */
        private Plates.Plate item;

        /**
         * 分页点
         */
        private MagicIndicator magicIndicator;

        /**
         * 分页管理器
         */
        private DotNavigator navigator;

        /**
         * 分页的adapter
         */
        private DiscoverAdapter adapter;

        ViewHolder(View view) {
            super(view);

            final Context context = view.getContext();

            int themeColor = ServerConfig.getThemeColor(context);

            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            magicIndicator = view.findViewById(R.id.magic_indicator);
            navigator = new DotNavigator(context);
            navigator.setCircleColor(themeColor);
            magicIndicator.setNavigator(navigator);

            // A 2 by 4 grid gives the 8 cells per page that the page math in onBindViewHolder
            // assumes.
            PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(2, 4, 1);
            recyclerView.setLayoutManager(layoutManager);

            // The snap helper makes scrolling settle on page boundaries.
            PagerGridSnapHelper linearSnapHelper = new PagerGridSnapHelper();
            linearSnapHelper.attachToRecyclerView(recyclerView);

            layoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
                @Override
                public void onPageSizeChanged(int pageSize) {

                }

                @Override
                public void onPageSelect(int pageIndex) {
                    // Saving the page in the Plate lets it survive recycling, which depends on a
                    // bind having set item before any scroll.
                    item.discoverPageIndex = pageIndex;
                    // The indicator passes the selection on to the dot navigator it was given
                    // above.
                    magicIndicator.onPageSelected(pageIndex);
                }
            });

            // One adapter serves the holder for life, and each bind only swaps its data.
            adapter = new DiscoverAdapter();
            recyclerView.setAdapter(adapter);
        }
    }
}
