/*
 * Binds an Information item to a single-thumbnail news row that can show a navigate-type badge, a
 * live state and tag labels. onBindViewHolder does all the work. It stores the item on the holder,
 * logs an impression, and fills source, date, title and the first thumbnail. It then picks between
 * the type badge and the live display, and finally rebuilds the label strip. The holder extends
 * BaseViewHolder, which supplies moduleInfo, liveState, setLive and setLiveDownViewState, and its
 * click listener navigates with the last bound item.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseViewHolder;
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class NewsItem1Binder extends ItemViewBinder<Information, NewsItem1Binder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_news_item1_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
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
        LabelHelper.showTopTitle(holder.title, item, 1);

        // Only the first comma-separated entry is shown, so "a,b" loads a; thumbnail must be
        // non-null here.
        String[] thumbnails = item.thumbnail.split(",");

        // Loading into the view replaces any earlier Glide request on it, so a reused row does not
        // keep an old image.
        GlideApp.with(holder.newsThumbnail).load(thumbnails[0]).placeholder(R.mipmap.tm_qing_news_placeholder)
                .error(R.mipmap.tm_qing_news_placeholder).into(holder.newsThumbnail);

        NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
        // The live state is only considered when no navigate type is found; with a type, liveState
        // is hidden.
        if (type == null) {
            holder.tvType.setVisibility(View.INVISIBLE);
            // Only rows whose moduleName is exactly "fslive" get the live display; calling equals
            // on the literal also handles a null moduleName.
            if ("fslive".equals(item.moduleName)) {
                // moduleInfo is set before setLive runs, so the holder carries this item's data
                // when it does.
                holder.moduleInfo = item.moduleInfo;
                holder.setLive();
            } else {
                // Cleared so that a reused holder does not keep the moduleInfo of an earlier live
                // item.
                holder.moduleInfo = null;
                holder.liveState.setVisibility(View.GONE);
            }
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            // moduleInfo is also cleared and setLiveDownViewState(false) is called, so no live
            // state from a previous bind survives next to the badge.
            holder.moduleInfo = null;
            holder.liveState.setVisibility(View.GONE);
            holder.setLiveDownViewState(false);
            Drawable drawable = holder.tvType.getContext().getDrawable(type.resId);
            // Only the left compound drawable is swapped for the type icon; top, right and bottom
            // are taken back from getCompoundDrawables.
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(drawable,
                    holder.tvType.getCompoundDrawables()[1],
                    holder.tvType.getCompoundDrawables()[2],
                    holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
        }

        //清空所有标签
        holder.linearLabel.removeAllViews();
        if (!TextUtils.isEmpty(item.tagWords)) {
            // Splits on literal pipes: "a|b" gives two labels, and "a||b" gives three with an
            // empty one.
            String[] labelArr = item.tagWords.split("[|]");
            for (int i = 0; i < labelArr.length; i++) {
                View mView = LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, holder.linearLabel, false);
                TextView lableType = mView.findViewById(R.id.lable_type);
                lableType.setText(labelArr[i]);
                TagHelper.setBackGround(mView);
                holder.linearLabel.addView(mView, i);
            }
        }

    }

    static class ViewHolder extends BaseViewHolder {


        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private ImageView newsThumbnail;
        private TextView tvType;
        private Information item;
        private LinearLayout linearLabel;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            newsThumbnail = itemView.findViewById(R.id.news_thumbnail);
            tvType = itemView.findViewById(R.id.type);
            linearLabel = itemView.findViewById(R.id.linear_label);


            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);

                NavigateUtils.navigate(itemView.getContext(), item);
            });
        }


    }
}
