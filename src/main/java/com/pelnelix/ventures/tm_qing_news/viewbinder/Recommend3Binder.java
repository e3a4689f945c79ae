/*
 * Binds a RecommendInfo to a news row with three thumbnails and a type label, and opens the item
 * through NavigateUtils.recommNnavigate on tap. onBindViewHolder reports the item id through Track
 * and delegates to ViewHolder.bind. That method stores the item for the click listener, fills
 * source, date and title, loads up to three comma-separated cover URLs, and sets the type icon and
 * text.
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

public class Recommend3Binder extends ItemViewBinder<RecommendInfo, Recommend3Binder.ViewHolder> {

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_news_item3_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull RecommendInfo resource) {
        Track.showItem(resource.getItemId());
        holder.bind(resource);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private RecommendInfo item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private ImageView iv1, iv2, iv3;
        private TextView tvType;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.news_title);
            newsDate = view.findViewById(R.id.news_date);
            newsSource = view.findViewById(R.id.news_source);
            iv1 = view.findViewById(R.id.frame1_iv);
            iv2 = view.findViewById(R.id.frame2_iv);
            iv3 = view.findViewById(R.id.frame3_iv);
            tvType = view.findViewById(R.id.type);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    NavigateUtils.recommNnavigate(view.getContext(),item);
                }
            });
        }

        void bind(RecommendInfo item) {
            // Saved first so the click listener built in the constructor reads the item now shown.
            this.item = item;
            // 无资源时隐藏
            if (TextUtils.isEmpty(item.getResource()))
                newsSource.setVisibility(View.GONE);
            else {
                newsSource.setVisibility(View.VISIBLE);
                newsSource.setText(item.getResource());
            }
            // The long literal makes the multiplied publish time a long, avoiding int overflow.
            newsDate.setText(UIUtils.getTimeFormatText(item.getPublishTime() * 1000L));
            title.setText(item.getTitle());

            // The first two parts are always loaded, so the cover field is expected to hold at
            // least two comma-separated URLs here.
            String[] split = item.getCoverUrl().split(",");

            GlideApp.with(iv1)
                    .load(split[0])
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .into(iv1);

            GlideApp.with(iv2)
                    .load(split[1])
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .into(iv2);


            // A third image is loaded only when there are exactly three parts; with two parts, or
            // four or more, url3 is null. For a null model Glide shows the error image, which here
            // is the same placeholder mipmap, so "a,b" fills iv3 with the placeholder.
            String url3 = split.length == 3 ? split[2] : null;
            GlideApp.with(iv3)
                    .load(url3)
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .into(iv3);

            NavigateUtils.Type type = NavigateUtils.getRecommendType(item);
            if (type == null) {
                // INVISIBLE keeps the label's space, so the row does not shift when
                // getRecommendType finds no type.
                tvType.setVisibility(View.INVISIBLE);
            } else {
                tvType.setVisibility(View.VISIBLE);
                final Drawable top = tvType.getContext().getDrawable(type.resId);
                // Only the left drawable slot changes to the type icon; the existing top, right
                // and bottom drawables are passed back unchanged.
                tvType.setCompoundDrawablesWithIntrinsicBounds(top, tvType.getCompoundDrawables()[1]
                        , tvType.getCompoundDrawables()[2], tvType.getCompoundDrawables()[3]);
                tvType.setText(type.name);
            }
        }
    }
}
