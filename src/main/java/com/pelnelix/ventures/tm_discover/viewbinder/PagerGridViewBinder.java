/*
 * Binds a Plates.Plate to a horizontally paged grid of its services in a MultiType list. The
 * binder keeps the rows and columns it was built with and passes them to each ViewHolder. Each
 * ViewHolder sets up its RecyclerView once, with a PagerGridLayoutManager, a snap helper and its
 * own PagerGridAdapter. Binding then only swaps the adapter's data.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.adapter.PagerGridAdapter;
import com.pelnelix.ventures.tm_discover.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 一个版块的服务按 rows 行 columns 列分页横向滑动
 */
public class PagerGridViewBinder extends ItemViewBinder<Plates.Plate, PagerGridViewBinder.ViewHolder> {

    /**
     * Every grid made by this binder shares these page dimensions; with 2 rows and 4 columns, each
     * page shows up to 8 services.
     */
    private final int rows;
    private final int columns;

    public PagerGridViewBinder(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.tm_discover_pager_grid_layout, parent, false), rows, columns);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        if (item.serviceLists != null) {
            holder.adapter.setDatas(item.serviceLists);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each holder owns one adapter for its whole lifetime, so a recycled holder reuses the
         * same adapter and layout setup.
         */
        private final PagerGridAdapter adapter = new PagerGridAdapter();

        ViewHolder(View itemView, int rows, int columns) {
            super(itemView);
            RecyclerView recyclerView = itemView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new PagerGridLayoutManager(rows, columns, PagerGridLayoutManager.HORIZONTAL));
            // The snap helper makes a fling settle on whole pages rather than stopping partway
            // between columns.
            new PagerGridSnapHelper().attachToRecyclerView(recyclerView);
            recyclerView.setAdapter(adapter);
        }
    }
}
