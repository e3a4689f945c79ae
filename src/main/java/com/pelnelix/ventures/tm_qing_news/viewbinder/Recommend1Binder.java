/*
 * Binds a RecommendInfo to a news row with one thumbnail and a type label, and routes taps to
 * NavigateUtils.recommNnavigate with the item last bound to the holder. The bind stores the item
 * and reports it through Track. It then fills source, date and title, loads the first cover URL
 * with Glide, and asks NavigateUtils.getRecommendType for the label.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.RecommendInfo;

import me.drakeet.multitype.ItemViewBinder;

public class Recommend1Binder extends ItemViewBinder<RecommendInfo, Recommend1Binder.ViewHolder> {

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_news_item1_layout, parent,false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull RecommendInfo resource) {
        // Assigned first so the click listener, set up once per holder, navigates with the current
        // item.
        holder.item = resource;
        Track.showItem(resource.getItemId());
        // 无资源时隐藏
        if (TextUtils.isEmpty(resource.getResource()))
            holder.newsSource.setVisibility(View.GONE);
        else {
            holder.newsSource.setVisibility(View.VISIBLE);
            holder.newsSource.setText(resource.getResource());
        }
        // Scales by 1000 in long arithmetic, so the product cannot overflow int.
        holder.newsDate.setText(UIUtils.getTimeFormatText(resource.getPublishTime() * 1000L));
        holder.title.setText(resource.getTitle());
        // The cover field may hold several comma-separated URLs, and only the first is shown. For
        // example, "a.jpg,b.jpg" loads "a.jpg", and a string without commas yields itself as the
        // only part.
        String[] split = resource.getCoverUrl().split(",");
        GlideApp.with(holder.newsThumbnail)
                .load(split[0])
                .placeholder(R.mipmap.tm_qing_news_placeholder)
                .error(R.mipmap.tm_qing_news_placeholder)
                .into(holder.newsThumbnail);

        NavigateUtils.Type type = NavigateUtils.getRecommendType(resource);
        if (type == null) {
            // INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
            // when no type applies.
            holder.tvType.setVisibility(View.INVISIBLE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            final Drawable top = holder.tvType.getContext().getDrawable(type.resId);
            // Replaces only the left compound drawable with the type icon, keeping the current
            // top, right and bottom drawables at indexes 1 to 3.
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(top, holder.tvType.getCompoundDrawables()[1]
                    , holder.tvType.getCompoundDrawables()[2], holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private RecommendInfo item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private ImageView newsThumbnail;
        private TextView tvType;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.news_title);
            newsDate = view.findViewById(R.id.news_date);
            newsSource = view.findViewById(R.id.news_source);
            newsThumbnail = view.findViewById(R.id.news_thumbnail);
            tvType = view.findViewById(R.id.type);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    NavigateUtils.recommNnavigate(view.getContext(),item);
                }
            });
        }
    }
}
