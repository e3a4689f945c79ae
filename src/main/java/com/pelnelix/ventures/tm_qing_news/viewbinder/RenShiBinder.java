/*
 * Binds an Information item to a row with a date and title, and opens it through
 * NavigateUtils.navigate when tapped. onBindViewHolder reports the information id through Track
 * and calls bind. bind stores the item for the click listener and trims the state time to its date
 * part.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class RenShiBinder extends ItemViewBinder<Information, RenShiBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_ren_shi_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information information) {
        Track.showItem(information.informationId);
        holder.bind(information);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        private Information mItem;
        private TextView mTvDate;
        private TextView mTvTitle;

        private ViewHolder(View view) {
            super(view);
            mTvDate = view.findViewById(R.id.tv_date);
            mTvTitle = view.findViewById(R.id.tv_title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // Uses mItem from the latest bind, since the listener is created once per
                    // holder.
                    NavigateUtils.navigate(view.getContext(), mItem);
                }
            });
        }

        private void bind(@NonNull Information mItem) {
            this.mItem = mItem;
            // 只显示日期部分
            String date = mItem.stateTime;
            // Keeps only the text before the first space, so "A B" shows "A". A null stateTime is
            // passed to setText as is.
            if (mItem.stateTime != null) {
                String[] split = mItem.stateTime.split(" ");
                // A string of only spaces splits to an empty array, so this check keeps the
                // original text instead of indexing past the end.
                if (split.length > 0)
                    date = split[0];
            }
            mTvDate.setText(date);
            mTvTitle.setText(mItem.informationTitle);
        }
    }
}
