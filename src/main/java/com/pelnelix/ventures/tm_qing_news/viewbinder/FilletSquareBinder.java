/*
 * Binds an Information item into a card with a rounded cover, a title, a circular source logo, a
 * source name and, when module info is present, a colored live-state badge. onCreateViewHolder
 * inflates the layout and builds the holder, which finds its views, reads the app config once and
 * prepares two Glide request options. onBindViewHolder then fills those views for each item and
 * stores the item on the holder, where the click listener reads it to track the click and
 * navigate.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation;
import com.pelnelix.ventures.tm_qing_news.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.common.RoundTransformation;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;

import me.drakeet.multitype.ItemViewBinder;

public class FilletSquareBinder extends ItemViewBinder<Information, FilletSquareBinder.SquareViewHolder> {
    @NonNull
    @Override
    protected SquareViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new SquareViewHolder(inflater.inflate(R.layout.item_tm_qing_news_fillet_square, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull SquareViewHolder holder, @NonNull Information item) {
        // Stored so the click listener set up in the holder's constructor opens the item bound
        // most recently, which matters once the holder is recycled.
        holder.information = item;

        Glide.with(holder.itemView.getContext())
                .load(item.informationImg)
                .apply(holder.options1)
                .into(holder.imageLiveCover);

        holder.tvLiveTitle.setText(item.informationTitle);

        // The logo falls back in three steps: the module's sourceLogo, then the config's siteLogo,
        // then the app's own bitmap from AppInfoUtils; TextUtils.isEmpty treats null and "" alike,
        // so an empty URL moves on to the next step.
        if (item.moduleInfo != null && !TextUtils.isEmpty(item.moduleInfo.sourceLogo)) {
            Glide.with(holder.itemView.getContext()).load(item.moduleInfo.sourceLogo).apply(holder.options2)
                    .into(holder.imageLogoSite);
        } else if ((holder.config != null && !TextUtils.isEmpty(holder.config.siteLogo))) {
            Glide.with(holder.itemView.getContext()).load(holder.config.siteLogo).apply(holder.options2)
                    .into(holder.imageLogoSite);
        } else {
            Glide.with(holder.itemView.getContext()).load(AppInfoUtils.getBitmap(holder.itemView.getContext()))
                    .apply(holder.options2)
                    .into(holder.imageLogoSite);
        }
        // Without module info the badge is hidden and the app name is shown; with it, the source
        // name falls back to the app name when empty.
        if (item.moduleInfo != null) {
            if (!TextUtils.isEmpty(item.moduleInfo.source)) {
                holder.appName.setText(item.moduleInfo.source);
            } else {
                holder.appName.setText(AppInfoUtils.getAppName(holder.itemView.getContext()));
            }
            holder.tvLiveState.setVisibility(View.VISIBLE);
            // mutate() gives this view its own drawable state, so setting the color below does not
            // recolor other views whose backgrounds come from the same resource; the cast needs
            // the badge background to be a GradientDrawable.
            GradientDrawable drawable = (GradientDrawable) holder.tvLiveState.getBackground().mutate();
            int color;
            // Status 1 shows the "after" string on a fixed red, 2 shows the "now" string prefixed
            // with a dot on the theme color, and any other value, such as 0 or 3, shows the
            // "before" string on the config's helpColor or the theme color.
            if (item.moduleInfo.status == 1) {
                holder.tvLiveState.setText(holder.itemView.getResources().getString(R.string.tm_qing_news_live_state_after));
                color = Color.parseColor("#F65656");
            } else if (item.moduleInfo.status == 2) {
                holder.tvLiveState.setText("·" + holder.itemView.getResources().getString(R.string.tm_qing_news_live_state_now));
                color = ServerConfig.getThemeColor(holder.itemView.getContext());
            } else {
                holder.tvLiveState.setText(holder.itemView.getResources().getString(R.string.tm_qing_news_live_state_before));
                if (holder.config != null && !TextUtils.isEmpty(holder.config.helpColor)) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse.
                    color = Color.parseColor(holder.config.helpColor);
                } else {
                    color = ServerConfig.getThemeColor(holder.itemView.getContext());
                }
            }
            drawable.setColor(color);
        } else {
            holder.tvLiveState.setVisibility(View.GONE);
            holder.appName.setText(AppInfoUtils.getAppName(holder.itemView.getContext()));
        }
    }


    class SquareViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageLiveCover;
        private TextView tvOnlineNum;

        private TextView tvLiveState;
        private TextView tvLiveTitle;
        private ImageView imageLogoSite;
        private TextView appName;
        private Information information;
        /**
         * Read once in the constructor, so only holders created after a config change see the new
         * config.
         */
        private AppConfig.Config config;

        /**
         * options1 rounds the cover's corners by 8dp converted to pixels; options2 crops the logo
         * to a circle.
         */
        private RequestOptions options1;
        private RequestOptions options2;


        public SquareViewHolder(View view) {
            super(view);

            imageLiveCover = view.findViewById(R.id.image_live_cover);
            tvOnlineNum = view.findViewById(R.id.tv_online_num);
            tvLiveState = view.findViewById(R.id.tv_live_state);
            tvLiveTitle = view.findViewById(R.id.tv_live_title);
            imageLogoSite = view.findViewById(R.id.image_logo_site);
            appName = view.findViewById(R.id.app_name);

            config = AppConfiger.getInstance().getConfig(view.getContext());

            options1 = new RequestOptions()
                    .transform(new RoundTransformation(CommonUtils.dip2px(view.getContext(), 8)));

            options2 = new RequestOptions()
                    .transform(new CropCircleTransformation());

            // Registered once per holder and reads the information field at click time, so
            // onBindViewHolder must have run before a click.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    NavigateUtils.navigate(view.getContext(), information);
                }
            });

        }
    }

}
