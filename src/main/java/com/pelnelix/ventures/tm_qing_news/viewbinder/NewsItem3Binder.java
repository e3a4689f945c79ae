/*
 * Binds an Information item to a three-image news row with a navigate-type badge and tag labels.
 * onBindViewHolder logs an impression through Track and delegates to ViewHolder.bind. bind stores
 * the item, fills source, date and title, loads up to three thumbnails, sets the badge and
 * rebuilds the label strip. The static holder caches its views once and sets one click listener,
 * which navigates with the item field that bind last wrote.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.LabelHelper;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class NewsItem3Binder extends ItemViewBinder<Information, NewsItem3Binder.ViewHolder> {
    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_news_item3_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information item) {
        // Called on every bind, including each time a reused row is bound again.
        Track.showItem(item.informationId);
        holder.bind(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {


        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private ImageView iv1, iv2, iv3;
        private TextView tvType;
        private Information item;
        private LinearLayout linearLabel;


        ViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.news_title);
            newsDate = itemView.findViewById(R.id.news_date);
            newsSource = itemView.findViewById(R.id.news_source);
            iv1 = itemView.findViewById(R.id.frame1_iv);
            iv2 = itemView.findViewById(R.id.frame2_iv);
            iv3 = itemView.findViewById(R.id.frame3_iv);
            tvType = itemView.findViewById(R.id.type);
            linearLabel = itemView.findViewById(R.id.linear_label);
            // The listener is created once per holder and reads item when the click happens, not
            // when the holder is built.
            itemView.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);

                NavigateUtils.navigate(itemView.getContext(), item);
            });
        }

        void bind(Information item) {
            // Stored first, so a click reaches the item now displayed.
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

            // Needs a non-null thumbnail with at least two comma-separated URLs, as entries 0 and
            // 1 are read without a check; "a,b,c" fills all three images.
            String[] thumbnails = item.thumbnail.split(",");

            //左边图片url
            GlideApp.with(iv1).load(thumbnails[0]).placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder).into(iv1);
            //中间图片url
            GlideApp.with(iv2).load(thumbnails[1]).placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder).into(iv2);


            //右边图片url
            String rightUrl = thumbnails.length == 3 ? thumbnails[2] : null;
            // rightUrl is set only when there are exactly three entries. Two or four entries give
            // null, and the view then shows the placeholder image, which is also the error image.
            GlideApp.with(iv3).load(rightUrl).placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder).into(iv3);

            NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
            if (type == null) {
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                tvType.setVisibility(View.INVISIBLE);
            } else {
                tvType.setVisibility(View.VISIBLE);
                Drawable drawable = tvType.getContext().getDrawable(type.resId);
                // Index 0, the left slot, becomes the type icon; indexes 1 to 3 (top, right,
                // bottom) are kept.
                tvType.setCompoundDrawablesWithIntrinsicBounds(drawable,
                        tvType.getCompoundDrawables()[1],
                        tvType.getCompoundDrawables()[2],
                        tvType.getCompoundDrawables()[3]);
                tvType.setText(type.name);
            }

            //清空所有标签
            linearLabel.removeAllViews();
            // Rebuilt on every bind because the holder is reused; a null or empty tagWords leaves
            // the strip empty after the clear above.
            if (!TextUtils.isEmpty(item.tagWords)) {
                // "[|]" matches a literal pipe: "hot|local" yields two labels, and split drops
                // trailing empty pieces.
                String[] labelArr = item.tagWords.split("[|]");
                for (int i = 0; i < labelArr.length; i++) {
                    View mView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, linearLabel, false);
                    TextView lableType = mView.findViewById(R.id.lable_type);
                    lableType.setText(labelArr[i]);
                    TagHelper.setBackGround(mView);
                    // Inserting at index i keeps the labels in tagWords order.
                    linearLabel.addView(mView, i);
                }
            }


        }
    }
}
