/*
 * Shows a TitleType item as a recycler row whose inflated layout root is itself the TextView,
 * setting its text to item.title on each bind.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.pojo.TitleType;

import me.drakeet.multitype.ItemViewBinder;

public class TitleViewBinder3 extends ItemViewBinder<TitleType, TitleViewBinder3.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_discover_title3_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull TitleType item) {
        // The holder keeps no other state, so each bind only overwrites the text left by the
        // previous item.
        holder.title.setText(item.title);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            // The cast requires the root view of tm_discover_title3_layout to be a TextView; any
            // other root type throws ClassCastException when the holder is created.
            title = (TextView) itemView;
        }
    }
}
