/*
 * Shows a list of plain strings as tappable text rows in a RecyclerView and reports taps to one
 * OnItemClickListener. setDatas replaces the shown list and triggers a full redraw. Each holder
 * keeps the string and position from its last bind, so a tap can report them.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;

import java.util.ArrayList;
import java.util.List;

public class SearchTxtAdapter extends RecyclerView.Adapter<SearchTxtAdapter.ViewHolder> {
    private List<String> strings = new ArrayList<>();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tm_qing_news_search_txt_item, parent, false);
        // The listener is handed to each holder when it is created, so setOnItemClickListener must
        // run before rows are first laid out; holders built earlier keep the listener that was set
        // then.
        return new ViewHolder(v , listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String s = strings.get(position);
        holder.item = s;
        // Item and position are stored on the holder so the click handler reports the values from
        // the latest bind of this row.
        holder.mPosition = holder.getAdapterPosition();
        holder.tv.setText(s);
    }

    @Override
    public int getItemCount() {
        return strings.size();
    }

    /**
     * Copies the given strings into the adapter's own list; null or empty input leaves the list
     * empty.
     */
    public void setDatas(List<String> strings) {
        this.strings.clear();
        if (strings != null && !strings.isEmpty()) {
            this.strings.addAll(strings);
        }
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        private  TextView tv;
        private String item;
        private int mPosition;

        ViewHolder(View itemView, OnItemClickListener<String> listener) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // the whole item view is reported, not the clicked text view
                    if (listener != null) {
                        listener.onItemClick(itemView, item, mPosition);
                    }
                }
            });
        }
    }
    private OnItemClickListener<String> listener;
    public void setOnItemClickListener(OnItemClickListener<String> listener) {
        this.listener = listener;
    }
}
