/*
 * Binds an Information item to a text-only news row with a strip of tag labels. onCreateViewHolder
 * inflates the row, and the holder caches its views and sets a single click listener.
 * onBindViewHolder stores the item on the holder, logs an impression through Track, fills source,
 * date and title, then rebuilds the label strip from tagWords. The holder's item field links
 * binding and clicking: the listener navigates with whatever item was bound last.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class NewsItem0Binder extends ItemViewBinder<Information, NewsItem0Binder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_news_item0_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        // Written first, so a click on this reused row navigates to the item now shown.
        holder.item = item;
        Track.showItem(item.informationId);
        if (TextUtils.isEmpty(item.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(item.resource);
        }
        holder.newsDate.setText(item.time);

        //为标题设置置顶样式
        LabelHelper.showTopTitle(holder.title, item, 0);
        //清空所有标签
        holder.linearLabel.removeAllViews();
        // The removeAllViews above runs on every bind because holders are reused; without it,
        // labels from earlier items would pile up. A null or empty tagWords leaves the strip
        // empty.
        if (!TextUtils.isEmpty(item.tagWords)) {
            // "[|]" is a regex class for a literal pipe: "news|hot" yields two labels, "a||b"
            // yields three with an empty middle one, and split drops trailing empty strings.
            String[] labelArr = item.tagWords.split("[|]");
            for (int i = 0; i < labelArr.length; i++) {
                View mView = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, holder.linearLabel, false);
                TextView lableType = mView.findViewById(R.id.lable_type);
                lableType.setText(labelArr[i]);
                TagHelper.setBackGround(mView);
                // Inserting at index i keeps the labels in tagWords order.
                holder.linearLabel.addView(mView, i);
            }
        }

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private Information item;
        private LinearLayout linearLabel;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            linearLabel = itemView.findViewById(R.id.linear_label);

            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);

                NavigateUtils.navigate(itemView.getContext(), item);
            });
        }


    }
}
