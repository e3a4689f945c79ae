/*
 * Lists PCategory.Category entries by plateName in a RecyclerView, each row with a marker view
 * whose visibility follows the isOperation flag. setData copies a new list in, trigger flips the
 * flag and redraws every row, and a tap goes to an OnItemClickListener with the bound category and
 * its position. Holders take the listener when they are created, so the listener has to be set
 * before rows are laid out.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

import java.util.ArrayList;
import java.util.List;

public class MyChannelAdapter extends RecyclerView.Adapter<MyChannelAdapter.ViewHolder> {

    /**
     * getData returns this list itself, so a caller that edits it changes what is shown and must
     * notify the adapter itself.
     */
    private List<PCategory.Category> datas = new ArrayList<>();
    private OnItemClickListener<PCategory.Category> listener;
    private boolean isOperation;

    public void setData(List<PCategory.Category> data) {
        datas.clear();
        // Null or empty input leaves the adapter empty; otherwise the elements are copied rather
        // than the list being kept.
        if(data != null && !data.isEmpty()){
            datas.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Only holders created after this call receive the new listener, because onCreateViewHolder
     * passes it into each new holder.
     */
    public void setOnItemClickListener(OnItemClickListener<PCategory.Category> listener){
        this.listener = listener;
    }

    public void trigger(){
        // Each call inverts the flag, so two calls restore the previous state.
        isOperation = !isOperation;
        notifyDataSetChanged();
    }

    @NonNull
    public List<PCategory.Category> getData(){
        return datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_qing_news_channel_my_item,parent,false);
        return new ViewHolder(view, listener);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PCategory.Category category = datas.get(position);
        holder.item = category;
        // The position is recorded at bind time and passed unchanged to the listener on a tap.
        holder.mPosition = holder.getAdapterPosition();
        holder.content.setText(category.plateName);
        // INVISIBLE rather than GONE keeps the marker's space, so names stay in place when the
        // flag flips.
        holder.xView.setVisibility(isOperation ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView content;
        private View xView;
        private PCategory.Category item;
        private int mPosition;
        ViewHolder(View view, final OnItemClickListener<PCategory.Category> listener) {
            super(view);
            content = view.findViewById(R.id.tv);
            xView = view.findViewById(R.id.imv_x);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // With no listener, a tap is only reported to AutoTrackerAgent.
                    if(listener != null){
                        listener.onItemClick(view, item, mPosition);
                    }
                }
            });

        }
    }
}
