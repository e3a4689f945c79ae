/*
 * Shows a list of search keyword strings in a RecyclerView and reports the tapped keyword to a
 * SearchIndexClickListener. The host fills it through setData, which copies the strings into the
 * adapter's own list and refreshes every row.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;

import java.util.ArrayList;
import java.util.List;

public class DiscountSearchIndexAdapter extends RecyclerView.Adapter<DiscountSearchIndexAdapter.SearchIndexViewHolder>{

    private Context mContext;
    private List<String> titleList = new ArrayList<>();
    private SearchIndexClickListener listener;

    public DiscountSearchIndexAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setListener(SearchIndexClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears before copying, so each call replaces the previous keywords; an empty list shows no
     * rows.
     */
    public void setData(List<String> list){
        titleList.clear();
        titleList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SearchIndexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_discount_search_index_item,parent,false);
        return new SearchIndexViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return titleList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SearchIndexViewHolder holder, final int position) {
        holder.title.setText(titleList.get(position));
        // The keyword is read from titleList at click time, using the position captured when this
        // row was bound. The click is tracked even when no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackerAgent.onViewClick(v);
                if (listener != null){
                    listener.onSearchIndexClick(titleList.get(position));
                }
            }
        });
    }

    /**
     * Holds the single keyword TextView, found once per inflated row.
     */
    class SearchIndexViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        public SearchIndexViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.discount_search_tv);
        }
    }

    public interface SearchIndexClickListener{
        void onSearchIndexClick(String keyword);
    }
}
