/*
 * Binds an Information item into a news row with a title, a date, an optional source, a thumbnail
 * and an optional type label. onBindViewHolder stores the item for the click listener and records
 * a show event. It then loads the first thumbnail with Glide and asks NavigateUtils for the item's
 * navigate type, which picks the label's icon and text. Clicks track the view and navigate to the
 * stored item.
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
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class LocationTack1Binder extends ItemViewBinder<Information, LocationTack1Binder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {

        View root = inflater.inflate(R.layout.tm_qing_news_news_item1_style_right_layout, parent, false);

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
        LabelHelper.showTopTitle(holder.title, item, 1);
        String thumbnail;
        // thumbnail holds a comma-separated list and only its first entry is loaded, so
        // "a.jpg,b.jpg" yields "a.jpg"; a string with no comma is used whole.
        String[] thumbnails = item.thumbnail.split(",");
        thumbnail = thumbnails[0];
        // The same placeholder shows while loading and after a failed load.
        GlideApp.with(holder.newsThumbnail).load(thumbnail).placeholder(R.mipmap.tm_qing_news_placeholder).error(R.mipmap.tm_qing_news_placeholder).into(holder.newsThumbnail);
        NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
        // INVISIBLE rather than GONE keeps the label's space, so rows with and without a type lay
        // out alike.
        if (type == null) {
            holder.tvType.setVisibility(View.INVISIBLE);
        } else {
            holder.tvType.setVisibility(View.VISIBLE);
            Drawable drawable = holder.tvType.getContext().getDrawable(type.resId);
            // getCompoundDrawables returns left, top, right and bottom; only the left drawable is
            // replaced and the other three are passed back unchanged.
            holder.tvType.setCompoundDrawablesWithIntrinsicBounds(drawable, holder.tvType.getCompoundDrawables()[1], holder.tvType.getCompoundDrawables()[2], holder.tvType.getCompoundDrawables()[3]);
            holder.tvType.setText(type.name);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private ImageView newsThumbnail;
        private TextView tvType;

        public ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.news_title);
            newsDate = view.findViewById(R.id.news_date);
            newsSource = view.findViewById(R.id.news_source);
            newsThumbnail = view.findViewById(R.id.news_thumbnail);
            tvType = view.findViewById(R.id.type);
            // Stays hidden until a bind finds a non-empty resource.
            newsSource.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    NavigateUtils.navigate(view.getContext(), item);
                }
            });
        }
    }

}
