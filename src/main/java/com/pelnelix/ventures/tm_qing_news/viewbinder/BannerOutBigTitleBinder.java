/*
 * Binds a plate's service list into a full-width auto-cycling banner, with a bar-style indicator
 * and a title line below it that follows the current page. onBindViewHolder pushes data only when
 * the adapter's needUpdate reports a change. At the same time it stores the plate on the holder,
 * where the page listener reads it to choose each page's title. After a data change the title
 * shows the first entry's information title. On each page selection it becomes either the first
 * advert's name or the information title. The holder builds every widget, font and colour once, at
 * creation.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravanex.android.banner.Banner;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BannerAdapter;
import com.pelnelix.ventures.tm_qing_news.common.FontUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.navigator.RectangleNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class BannerOutBigTitleBinder extends ItemViewBinder<Plates.Plate, BannerOutBigTitleBinder.ViewHolder> {
    @NonNull
    @Override
    protected BannerOutBigTitleBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                                    @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.tm_qing_news_banner_out_big_title, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull BannerOutBigTitleBinder.ViewHolder holder,
                                    @NonNull Plates.Plate item) {
        if (holder.adapter.needUpdate(item.serviceLists)) {
            // The page listener reads holder.item, so it is assigned together with the adapter
            // data. Both then refer to the same service list.
            holder.item = item;
            holder.adapter.setData(item.serviceLists);
            holder.adapter.notifyDataSetChanged();
            // autoPay runs only after the adapter has been notified of the new list.
            holder.mBanner.autoPay();
            int size = item.serviceLists != null ? item.serviceLists.size() : 0;
            if (size > 1) {
                holder.navigator.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the indicator's space, so the title line does not shift when a
                // plate has only one page.
                holder.navigator.setVisibility(View.INVISIBLE);
            }
            holder.navigator.setCircleCount(size);
            holder.navigator.notifyDataSetChanged();

            // The size check guards the first title; the count above is 0 when serviceLists is
            // null.
            if (size > 0) {
                holder.mTvBannerTitle.setText(item.serviceLists.get(0).informationTitle);
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private Banner mBanner;
        private MagicIndicator magicIndicator;
        private RectangleNavigator navigator;
        private BannerAdapter adapter;
        private TextView mTvBannerTitle;
        private View viewLine;

        /**
         * The plate stays null until the first bind that passes needUpdate, and it is replaced
         * only when the list changes.
         */
        private Plates.Plate item;

        public ViewHolder(View itemView) {
            super(itemView);

            mBanner = itemView.findViewById(R.id.banner_out_title);
            magicIndicator = itemView.findViewById(R.id.banner_indicator);
            mTvBannerTitle = itemView.findViewById(R.id.banner_title);
            viewLine = itemView.findViewById(R.id.view_line);

            //设置高度
            int width = UIUtils.getWindowWidth(itemView.getContext());     //得到当前屏幕的宽度(px)
            ViewGroup.LayoutParams params = mBanner.getLayoutParams();
            // The height follows a 16:9 ratio of the screen width. For example, a 720 px wide
            // screen gives 720 / 1.77 ≈ 406.78, which is truncated to 406 px.
            params.height = (int) (width / 1.77);              //设置控件高度 高度=宽度/(16/9)
            mBanner.setLayoutParams(params);

            //设置字体
            Typeface bannerOutTitleFont = FontUtils.getBannerOutTitleFont(itemView.getContext());
            // The custom font is optional. When none is available, the title keeps the typeface
            // from its layout.
            if (bannerOutTitleFont != null) {
                mTvBannerTitle.setTypeface(bannerOutTitleFont);
            }

            // The theme colour is applied once, when the holder is created, so recycled rows keep
            // the colour they were built with.
            viewLine.setBackgroundColor(ServerConfig.getThemeColor(itemView.getContext()));
            mBanner.setCyclicEnable(true);
            mBanner.setAutoInterval(5000);
            mBanner.setScrollDurationFactor(0d);
            adapter = new BannerAdapter(itemView.getContext(), 1, false);
            adapter.enableAdTag(true);
            mBanner.setAdapter(adapter);

            navigator = new RectangleNavigator(itemView.getContext());
            navigator.setDotGravity(3);
            // 0xFFFFFFFF is opaque white in ARGB, used for the selected bar, and the bars are
            // spaced 15dp apart.
            navigator.setSelectColor(0xFFFFFFFF);
            navigator.setSpacing(UIUtils.dip2px(itemView.getContext(), 15));
            magicIndicator.setNavigator(navigator);

            mBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Scroll offsets are forwarded here, so the indicator moves with a drag
                    // instead of jumping only on selection.
                    magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    magicIndicator.onPageSelected(position);

                    // Advert pages show the first advert's name; other pages, and adverts without
                    // any advert response, show the information title. position must index
                    // serviceLists directly.
                    if (item.serviceLists.get(position).isAdv == 1 && item.serviceLists.get(position).advertisResps != null && !item.serviceLists.get(position).advertisResps.isEmpty()) {
                        AdvertisResp resp = item.serviceLists.get(position).advertisResps.get(0);
                        mTvBannerTitle.setText(resp.getName());
                    } else {
                        mTvBannerTitle.setText(item.serviceLists.get(position).informationTitle);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    magicIndicator.onPageScrollStateChanged(state);
                }
            });
        }
    }
}
