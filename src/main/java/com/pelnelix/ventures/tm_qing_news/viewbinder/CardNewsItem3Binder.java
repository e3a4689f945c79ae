/*
 * Binds an Information item to a card that shows three thumbnails. onBindViewHolder reports the
 * item through Track.showItem and hands everything else to ViewHolder.bind. bind stores the item
 * for the click listener and fills the text, top marker, three images, type badge and tag row. The
 * constructor styles the top marker once from the theme color, so bind only toggles its
 * visibility, and there is no live-state handling.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.TagHelper;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class CardNewsItem3Binder extends ItemViewBinder<Information, CardNewsItem3Binder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_item3_style_card_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Information information) {
        Track.showItem(information.informationId);
        holder.bind(information);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private Information item;
        private TextView title;
        private TextView newsDate;
        private TextView newsSource;
        private ImageView iv1, iv2, iv3;
        private TextView tvType;
        private TextView tvTop;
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
            tvTop = itemView.findViewById(R.id.news_top);
            //设置置顶标识背景
            String backgroundColor = TMSharedPUtil.getTMThemeColor(itemView.getContext()).replace("#", "#33");
            // The cast requires tvTop's background to be a GradientDrawable (a shape drawable).
            // Any other background type throws ClassCastException.
            GradientDrawable gradientDrawable = (GradientDrawable) tvTop.getBackground();
            gradientDrawable.setColor(Color.parseColor(backgroundColor));
            // The text color comes from ServerConfig, while the background tint above comes from
            // TMSharedPUtil.
            tvTop.setTextColor(ServerConfig.getThemeColor(itemView.getContext()));
            linearLabel = itemView.findViewById(R.id.linear_label);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);

                    NavigateUtils.navigate(itemView.getContext(), item);
                }
            });
        }

        void bind(Information item) {
            // The item is stored first so that the click listener, which is created once in the
            // constructor, navigates with this item.
            this.item = item;
            if (TextUtils.isEmpty(item.resource)) {
                newsSource.setVisibility(View.GONE);
            } else {
                newsSource.setVisibility(View.VISIBLE);
                newsSource.setText(item.resource);
            }
            newsDate.setText(item.time);
            title.setText(item.informationTitle);
            if (item.top == 1) {
                tvTop.setVisibility(View.VISIBLE);
            } else {
                tvTop.setVisibility(View.GONE);
            }

            // thumbnail is a comma-separated URL list. The first two entries go to iv1 and iv2, so
            // at least two entries are expected.
            String[] split = item.thumbnail.split(",");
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
            // iv3 gets the third entry only when there are exactly three. For example, "a,b,c"
            // loads "c", while both "a,b" and "a,b,c,d" load null. Glide treats a null model as a
            // failed load, so iv3 then shows the error placeholder and drops any image left over
            // from a recycled bind.
            String thumbnail = null;
            if (split.length == 3) {
                thumbnail = split[2];
            }
            GlideApp.with(iv3)
                    .load(thumbnail)
                    .placeholder(R.mipmap.tm_qing_news_placeholder)
                    .error(R.mipmap.tm_qing_news_placeholder)
                    .into(iv3);

            NavigateUtils.Type type = NavigateUtils.getNavigateType(item);
            if (type == null) {
                // A null type just hides the badge and keeps its space; this card has no live
                // branch.
                tvType.setVisibility(View.INVISIBLE);
            } else {
                tvType.setVisibility(View.VISIBLE);
                Drawable drawable = tvType.getContext().getDrawable(type.resId);
                // Only the left compound drawable is replaced. The top, right and bottom drawables
                // (indexes 1 to 3) are passed back unchanged.
                tvType.setCompoundDrawablesWithIntrinsicBounds(drawable,
                        tvType.getCompoundDrawables()[1],
                        tvType.getCompoundDrawables()[2],
                        tvType.getCompoundDrawables()[3]);
                tvType.setText(type.name);
            }

            //设置标签
            linearLabel.removeAllViews();
            // The row was cleared just above so labels don't accumulate across binds. Each
            // '|'-separated word becomes one label, added in order; for example, "A|B" gives two
            // labels.
            if (!TextUtils.isEmpty(item.tagWords)) {
                String[] strings = item.tagWords.split("[|]");
                for (int i = 0; i < strings.length; i++) {
                    View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.item_tm_qing_news_label_layout, linearLabel, false);
                    TextView tvLabel = view.findViewById(R.id.lable_type);
                    tvLabel.setText(strings[i]);
                    TagHelper.setBackGround(view);
                    linearLabel.addView(view, i);
                }
            }
        }
    }
}
