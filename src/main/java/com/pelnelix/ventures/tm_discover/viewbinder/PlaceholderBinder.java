/*
 * Shows a blank placeholder row sized from the width and height in its PlaceholderData. The size
 * is changed only when the data gives a non-zero height that differs from the view's current
 * height.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.pojo.PlaceholderData;

import me.drakeet.multitype.ItemViewBinder;

public class PlaceholderBinder extends ItemViewBinder<PlaceholderData, PlaceholderBinder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_discover_placeholder_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull PlaceholderData item) {
        holder.bind(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }

        void bind(PlaceholderData data) {
            // A height of 0 keeps the layout's own size. When the current height already matches
            // the data, the width is not updated either. For example, data of 200 on a 150px view
            // sets the height to 200 and the width to data.width.
            if (itemView.getHeight() != data.height && data.height != 0) {
                // The existing params object is changed and set back, so its other fields stay as
                // the layout defined them.
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = data.height;
                layoutParams.width  = data.width;
                itemView.setLayoutParams(layoutParams);
            }
        }
    }
}
