/*
 * Binds an Information item to a three-image news row in the right-style layout, like
 * NewsItem3Binder but without tag labels. onBindViewHolder logs an impression through Track and
 * passes the item to ViewHolder.bind, which fills source, date, title, the three thumbnails and
 * the navigate-type badge. The holder's item field is the state that bind and the click listener
 * share: bind writes it, and the listener reads it to navigate.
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

public class LocationTack3Binder extends ItemViewBinder<Information, LocationTack3Binder.ViewHolder> {
    @NonNull
    @Override
    protected LocationTack3Binder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_news_item3_style_right_layout, parent, false);
        return new LocationTack3Binder.ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull LocationTack3Binder.ViewHolder holder, @NonNull Information item) {
        // Runs on every bind, so a row that is bound again logs its impression again.
        Track.showItem(item.informationId);
        holder.bind(item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private ImageView iv1, iv2, iv3;
        private TextView tvType;
        private Information item;


        public ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            iv1 = itemView.findViewById(R.id.frame1_iv);
            iv2 = itemView.findViewById(R.id.frame2_iv);
            iv3 = itemView.findViewById(R.id.frame3_iv);
            tvType = itemView.findViewById(R.id.type);
            // This is only the starting state; bind sets the visibility again for every item.
            newsSource.setVisibility(View.GONE);
            // Set once per holder. The lambda reads the item field when the click happens, so it
            // navigates to whichever item was bound last.
            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);

                NavigateUtils.navigate(itemView.getContext(), item);
            });
        }

        void bind(Information item) {
            this.item = item;
            if (TextUtils.isEmpty(item.resource)) {
                newsSource.setVisibility(View.GONE);
            } else {
                newsSource.setVisibility(View.VISIBLE);
                newsSource.setText(item.resource);
            }
            newsDate.setText(item.time);
            //为标题设置置顶样式
            LabelHelper.showTopTitle(title, item, 3);

            // thumbnail must be non-null and hold at least two comma-separated URLs, since entries
            // 0 and 1 are read without a check; "a,b,c" gives three entries.
            String[] thumbnails = item.thumbnail.split(",");

            //左边图片url
            GlideApp.with(iv1).load(thumbnails[0]).placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder).into(iv1);
            //中间图片url
            GlideApp.with(iv2).load(thumbnails[1]).placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder).into(iv2);


            //右边图片url
            String rightUrl = thumbnails.length == 3 ? thumbnails[2] : null;
            // Only exactly three entries fill the right image; two or four give null, and the view
            // then shows the placeholder image, which is also the error image.
            GlideApp.with(iv3).load(rightUrl).placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder).into(iv3);

            NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
            if (type == null) {
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                tvType.setVisibility(View.INVISIBLE);
            } else {
                tvType.setVisibility(View.VISIBLE);
                Drawable drawable = tvType.getContext().getDrawable(type.resId);
                // Only the left compound drawable becomes the type icon; getCompoundDrawables
                // returns left, top, right and bottom, and the last three are kept.
                tvType.setCompoundDrawablesWithIntrinsicBounds(drawable,
                        tvType.getCompoundDrawables()[1],
                        tvType.getCompoundDrawables()[2],
                        tvType.getCompoundDrawables()[3]);
                tvType.setText(type.name);
            }
        }
    }
}
