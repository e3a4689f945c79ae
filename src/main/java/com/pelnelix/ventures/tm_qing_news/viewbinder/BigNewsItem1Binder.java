/*
 * Binds one Information news item into a large-picture row: source, time, title, a rounded
 * thumbnail, a type badge or live state, and a row of tag labels. Which of the type badge and the
 * live-state views appears depends on NavigateUtils.getNavigateType and, when that returns null,
 * on the item's moduleName. The holder keeps the bound item so that a tap on the row can open it
 * through NavigateUtils. One RequestOptions instance, held by the binder, is applied to every
 * thumbnail load.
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

import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseViewHolder;
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class BigNewsItem1Binder extends
        ItemViewBinder<Information, BigNewsItem1Binder.ViewHolder> {
    /**
     * Built once in the constructor and reused for every bind instead of being created for each
     * row.
     */
    private RequestOptions options;

    public BigNewsItem1Binder() {
        options = new RequestOptions().transform(new RoundTransformation(4));
    }

    @NonNull
    @Override
    protected BigNewsItem1Binder.ViewHolder onCreateViewHolder(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(
                R.layout.tm_qing_news_news_item1_style_big_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder,
                                    @NonNull Information information) {
        // Reported on every bind, so a row that is recycled back into view is reported again.
        Track.showItem(information.informationId);
        holder.item = information;
        // An empty or null source is hidden with GONE, so it takes no space in the layout.
        if (TextUtils.isEmpty(information.resource)) {
            holder.newsSource.setVisibility(View.GONE);
        } else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(information.resource);
        }
        holder.newsDate.setText(information.time);
        LabelHelper.showTopTitle(holder.title, information, 1);
        // Only the first comma-separated URL is loaded; for example, "a.jpg,b.jpg" loads a.jpg,
        // and a value without a comma is loaded whole.
        String[] img = information.thumbnail.split(",");
        GlideApp.with(holder.newsThumbnail)
                .load(img[0])
                .placeholder(R.mipmap.tm_qing_news_placeholder)
                .error(R.mipmap.tm_qing_news_placeholder)
                .apply(options)
                .into(holder.newsThumbnail);
        NavigateUtils.Type type = NavigateUtils.getNavigateType(information);
        // With no navigate type, the type badge is hidden but keeps its space. Only moduleName
        // "fslive" turns on the live state, which uses the item's moduleInfo.
        if (type == null) {
            holder.tvType.setVisibility(View.INVISIBLE);
            if ("fslive".equals(information.moduleName)) {    // 直播
                holder.moduleInfo = information.moduleInfo;
                holder.setLive();
            } else {
                // Both non-live branches clear moduleInfo and the live views, so a recycled holder
                // that last showed a live item does not carry that state over.
                holder.moduleInfo = null;
                holder.liveState.setVisibility(View.GONE);
                holder.setLiveDownViewState(false);
            }
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            Drawable mDrawable = holder.tvType.getContext().getDrawable(type.resId);
            // getCompoundDrawables returns left, top, right and bottom, so only the left icon is
            // replaced and the other three are kept.
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(mDrawable, holder.tvType.getCompoundDrawables()[1],
                    holder.tvType.getCompoundDrawables()[2], holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
            holder.moduleInfo = null;
            holder.liveState.setVisibility(View.GONE);
            holder.setLiveDownViewState(false);
        }
        //设置标签
        holder.linearLabel.removeAllViews();
        // Labels are rebuilt after removeAllViews because a recycled holder still holds the
        // previous item's labels. Tags are split on a literal pipe, since "[|]" is a character
        // class, so "hot|local" gives two labels. String.split drops trailing empty strings, so
        // "hot|" gives one label.
        if (!TextUtils.isEmpty(information.tagWords)) {
            String tagWords = information.tagWords;
            String[] tagArray = tagWords.split("[|]");
            for (int i = 0; i < tagArray.length; i++) {
                View labelView = LayoutInflater.from(holder.itemView.getContext())
                        .inflate(R.layout.item_tm_qing_news_label_layout, holder.linearLabel, false);
                TextView label = labelView.findViewById(R.id.lable_type);
                label.setText(tagArray[i]);
                TagHelper.setBackGround(labelView);
                holder.linearLabel.addView(labelView, i);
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


        ViewHolder(View root) {
            super(root);
            title = root.findViewById(R.id.news_title);
            newsDate = root.findViewById(R.id.news_date);
            newsSource = root.findViewById(R.id.news_source);
            newsThumbnail = root.findViewById(R.id.news_thumbnail);
            tvType = root.findViewById(R.id.type);
            linearLabel = root.findViewById(R.id.linear_label);
            // The listener reads item at tap time, so it opens whatever item was bound last.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    NavigateUtils.navigate(v.getContext(), item);
                }
            });
        }
    }
}
