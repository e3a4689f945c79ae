/*
 * Renders a section header row for a multi-type RecyclerView list, with a title, a background
 * color and a tappable "more" control. onCreateViewHolder inflates the header layout, and the
 * holder wires its views and click listener once. onBindViewHolder stores the NewsTitle on the
 * holder and sets the text and background. The click listener reads that stored item, so it acts
 * on the row's latest bound data. It opens either a list screen or, for one style, a method looked
 * up by reflection.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.NewsTitle;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsListMoreActivity;

import java.lang.reflect.Method;

import me.drakeet.multitype.ItemViewBinder;

public class NewsTitleBinder extends ItemViewBinder<NewsTitle, NewsTitleBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_qing_news_news_title_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull NewsTitle item) {
        // Kept on the holder because the click listener built in the constructor has no other way
        // to reach the current item.
        holder.item = item;
        holder.title.setText(item.titleName);
        // A null, empty or lone "#" value falls back to the gray resource. Any other value must be
        // a string Color.parseColor accepts, such as "#FF8800", or it throws.
        if (!TextUtils.isEmpty(item.backColor) && !"#".equals(item.backColor)) {
            holder.layoutBack.setBackgroundColor(Color.parseColor(item.backColor));
        } else {
            holder.layoutBack.setBackgroundColor(holder.itemView.getResources().getColor(R.color.qing_news_item_gray));
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ConstraintLayout layoutBack;
        private NewsTitle item;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.news_group_text);
            layoutBack = itemView.findViewById(R.id.layout_back);
            View prefix = itemView.findViewById(R.id.group_prefix);
            // Tinted once when the holder is created, not on bind, so a recycled header keeps the
            // theme color it got at creation.
            prefix.setBackgroundColor(ServerConfig.getThemeColor(itemView.getContext()));

            itemView.findViewById(R.id.news_group_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoTrackerAgent.onViewClick(view);
                    Context context = view.getContext();
                    // A null style also takes this branch, because the constant is the receiver of
                    // equals.
                    if (!"recommend_matrix".equals(item.style)) {
                        //点击更多
                        Intent intent = new Intent(context, TMNewsListMoreActivity.class);
                        intent.putExtra("title", item.titleName);
                        intent.putExtra("plate_id", item.plateId);
                        intent.putExtra("plate_style", item.style);
                        intent.putExtra("jx_banner_wh", item.jxWH);
                        intent.putExtra("jx_banner_row", item.jxRow);
                        context.startActivity(intent);
                    } else {
                        try {
                            // Resolved by name at click time, so there is no compile-time
                            // dependency on that class. A missing class or method, or an exception
                            // from the call, lands in the catch, which logs it and shows a failure
                            // toast instead of crashing.
                            Class<?> clazz = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
                            Method startAttentManager = clazz.getMethod("startAttentManager", Context.class, int.class);
                            startAttentManager.invoke(startAttentManager, itemView.getContext(), 0);
                        }catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(itemView.getContext(), "跳转失败");
                        }
                    }
                }
            });
        }
    }
}
