/*
 * Renders a title row with a theme-colored tag and a clear control. Tapping clear removes this
 * title row and every cached history entry from the adapter's shared list, redraws it, and then
 * clears the stored history.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.common.HistoryManger;
import com.pelnelix.ventures.tm_discover.pojo.TitleType;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class RecordTitleViewBinder extends ItemViewBinder<TitleType, RecordTitleViewBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_discover_record_title_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull TitleType item) {
        holder.title.setText(item.title);
    }

    /**
     * The holder is an inner class so that the click handler can reach the binder's getAdapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        ViewHolder(View root) {
            super(root);
            title        = root.findViewById(R.id.group_title);
            final View tagView = root.findViewById(R.id.tag);
            // The theme color string is parsed on each holder creation; a string Color.parseColor
            // cannot read throws IllegalArgumentException.
            tagView.setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(root.getContext())));
            final View clear = root.findViewById(R.id.clear);
            clear.setOnClickListener((v) -> {
                AutoTrackerAgent.onViewClick(v);
                MultiTypeAdapter adapter = getAdapter();
                Items items = (Items) adapter.getItems();
                // The position is read at click time. With this check, a title at position 0, or
                // one with no adapter position (-1), stays in place; for example, size 5 and
                // position 3 removes index 3.
                int position = getAdapterPosition();
                if ((items.size() > (position - 1)) && (position > 0)) {
                    items.remove(position);
                }
                // Entries are matched by equals against the history cache, so only items from that
                // cache are dropped.
                items.removeAll(HistoryManger.getInstance().getCache());
                adapter.notifyDataSetChanged();
                // The stored history is cleared only after the list and its display have been
                // updated.
                HistoryManger.getInstance().clearHistory(root.getContext());
            });
        }
    }
}
