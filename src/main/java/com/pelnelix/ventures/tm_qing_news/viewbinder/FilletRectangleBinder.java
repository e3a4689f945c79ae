/*
 * Binds an Information item, a live broadcast, into a card. The card shows a cover with rounded
 * top corners, a title, a circular site logo, a source name and a status badge. The logo comes
 * from the item's moduleInfo.sourceLogo, falls back to the app config's siteLogo, and failing both
 * uses the app's own bitmap. The badge and source name depend on whether moduleInfo is present,
 * and the status picks the badge text and color. Each holder reads the app config and builds both
 * Glide option sets once, and a tap navigates with the item bound last.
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
import com.pelnelix.ventures.tm_qing_news.common.RoundedCornersTransform;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;

import me.drakeet.multitype.ItemViewBinder;

public class FilletRectangleBinder extends ItemViewBinder<Information, FilletRectangleBinder.RectangleViewHolder> {


    @NonNull
    @Override
    protected RectangleViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new RectangleViewHolder(inflater.inflate(R.layout.item_tm_qing_news_fillet_rectangle, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull RectangleViewHolder holder, @NonNull Information item) {
        // Stored so the click listener set in the holder navigates with this item.
        holder.information = item;
        //直播封面
        Glide.with(holder.itemView.getContext()).asBitmap().load(item.informationImg).apply(holder.options2).into(holder.imageLiveCover);
        //直播标题
        holder.tvLiveTitle.setText(item.informationTitle);
        //设置直播间的logo
        if (item.moduleInfo != null && !TextUtils.isEmpty(item.moduleInfo.sourceLogo)) {
            // The item's own logo wins, and the circular crop in options1 applies whichever source
            // is used.
            Glide.with(holder.itemView.getContext()).load(item.moduleInfo.sourceLogo).apply(holder.options1).into(holder.imageLogoSite);
        } else if (holder.config != null && !TextUtils.isEmpty(holder.config.siteLogo)) {
            Glide.with(holder.itemView.getContext()).load(holder.config.siteLogo).apply(holder.options1).into(holder.imageLogoSite);
        } else {
            /**
             * 使用服务号的图标
             */
            Glide.with(holder.itemView.getContext()).load(AppInfoUtils.getBitmap(holder.itemView.getContext())).apply(holder.options1).into(holder.imageLogoSite);
        }
        // Without moduleInfo there is no badge, and the name falls back to the app's name.
        LiveModuleInfo moduleInfo = item.moduleInfo;
        if (moduleInfo != null) {
            //设置服务号名称
            if (!TextUtils.isEmpty(moduleInfo.source)) {
                holder.appName.setText(moduleInfo.source);
            } else {
                // An empty source is treated as missing, as with the logo.
                holder.appName.setText(AppInfoUtils.getAppName(holder.itemView.getContext()));
            }
            // The badge is made visible explicitly because a recycled holder may have been hidden
            // by the null branch below.
            holder.tvLiveState.setVisibility(View.VISIBLE);
            //设置直播状态
            GradientDrawable tvBg = (GradientDrawable) holder.tvLiveState.getBackground().mutate();
            // The cast just above expects the badge background to be a GradientDrawable. Mutating
            // it keeps the color change on this badge, not on every view sharing that drawable's
            // state.
            int color;
            // Status 1 shows the "after" text on a fixed red, and status 2 shows the "now" text
            // with a leading dot on the theme color. Any other value, 0 included, shows the
            // "before" text on the config's helpColor, or on the theme color when there is none.
            switch (moduleInfo.status) {
                case 1:
                    holder.tvLiveState.setText(holder.itemView.getResources().getString(R.string.tm_qing_news_live_state_after));
                    color = Color.parseColor("#F65656");
                    break;
                case 2:
                    holder.tvLiveState.setText("·" + holder.itemView.getResources().getString(R.string.tm_qing_news_live_state_now));
                    color = ServerConfig.getThemeColor(holder.itemView.getContext());
                    break;
                default:
                    holder.tvLiveState.setText(holder.itemView.getResources().getString(R.string.tm_qing_news_live_state_before));
                    if (holder.config != null && !TextUtils.isEmpty(holder.config.helpColor)) {
                        // Color.parseColor throws IllegalArgumentException if helpColor is not a
                        // color string it understands.
                        color = Color.parseColor(holder.config.helpColor);
                    } else {
                        color = ServerConfig.getThemeColor(holder.itemView.getContext());
                    }
                    break;
            }
            // The color is set once, after every branch has assigned it.
            tvBg.setColor(color);
        } else {
            // Hiding the badge and resetting the name keeps a recycled card from showing the
            // previous item's values.
            holder.tvLiveState.setVisibility(View.GONE);
            holder.appName.setText(AppInfoUtils.getAppName(holder.itemView.getContext()));
        }
    }

    class RectangleViewHolder extends RecyclerView.ViewHolder {
        /**
         * The item bound last, which is null until the first bind, is what a tap navigates with.
         */
        private Information information;
        private ImageView imageLiveCover;
        private TextView tvOnlineNum;
        private TextView tvLiveState;
        private TextView tvLiveTitle;
        private ImageView imageLogoSite;
        private TextView appName;
        /**
         * Read once when the holder is built, so holders that already exist do not see later
         * config changes.
         */
        private AppConfig.Config config;
        private RequestOptions options1;
        private RequestOptions options2;


        public RectangleViewHolder(View rootView) {
            super(rootView);
            imageLiveCover = rootView.findViewById(R.id.image_live_cover);
            tvOnlineNum = rootView.findViewById(R.id.tv_online_num);
            tvLiveState = rootView.findViewById(R.id.tv_live_state);
            tvLiveTitle = rootView.findViewById(R.id.tv_live_title);
            imageLogoSite = rootView.findViewById(R.id.image_logo_site);
            appName = rootView.findViewById(R.id.app_name);
            this.config = AppConfiger.getInstance().getConfig(rootView.getContext());

            // A circle crop for the site logo, shared by all three logo sources.
            options1 = new RequestOptions().transform(new CropCircleTransformation());
            // 8dp is converted to pixels, and only the top corners of the cover are rounded.
            RoundedCornersTransform transform = new RoundedCornersTransform(rootView.getContext(), CommonUtils.dip2px(rootView.getContext(), 8), RoundedCornersTransform.CornerType.TOP);
            options2 = new RequestOptions().transform(transform);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // Records the click first, then opens the bound item through NavigateUtils.
                    NavigateUtils.navigate(rootView.getContext(), information);
                }
            });
        }
    }

}
