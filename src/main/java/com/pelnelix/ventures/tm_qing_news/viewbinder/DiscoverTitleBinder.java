/*
 * Turns a DiscoverTitle item into a header row whose title text is the only thing that changes per
 * item. Each holder, when created, tints a header icon with the server theme color, places it left
 * of the title and wires a "more" button to the discover screen.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.DiscoverTitle;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;

import me.drakeet.multitype.ItemViewBinder;

public class DiscoverTitleBinder extends ItemViewBinder<DiscoverTitle, DiscoverTitleBinder.DiscoverTitlteViewHolder> {

    @NonNull
    @Override
    protected DiscoverTitlteViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Passing false lets the RecyclerView attach the row itself, while the parent still
        // supplies the layout params.
        return new DiscoverTitlteViewHolder(inflater.inflate(R.layout.item_tm_qing_new_discover_title, parent, false));
    }


    @Override
    protected void onBindViewHolder(@NonNull DiscoverTitlteViewHolder holder, @NonNull DiscoverTitle item) {
        // Rebinding changes only the text, so a recycled holder keeps the same tinted icon and
        // click listener.
        holder.typeName.setText(item.typeName);
    }

    class DiscoverTitlteViewHolder extends RecyclerView.ViewHolder {

        private TextView typeName;

        private DiscoverTitlteViewHolder(View view) {
            super(view);

            typeName = view.findViewById(R.id.typeName);

            TextView moreBtn = view.findViewById(R.id.discover_more_btn);

            Drawable drawable = ContextCompat.getDrawable(view.getContext(), R.mipmap.tm_qing_news_discover_header);
            // Mutating the wrapped drawable gives it its own state, so the tint cannot spread to
            // other uses of the same resource that share its constant state.
            drawable = DrawableCompat.wrap(drawable).mutate();
            DrawableCompat.setTint(drawable, ServerConfig.getThemeColor(view.getContext()));
            // The icon sits at the start of the title at its intrinsic size.
            typeName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is recorded before navigating, and the listener uses the holder's
                    // own context, so it needs no bound item.
                    AutoTrackerAgent.onViewClick(v);
                    TMNewsNavigateActivity.navigate2Discover(view.getContext());
                }
            });
        }
    }

}
