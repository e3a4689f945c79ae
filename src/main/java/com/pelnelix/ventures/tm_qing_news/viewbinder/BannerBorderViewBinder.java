/*
 * Binds a plate's service list into an auto-cycling banner. Neighbouring pages peek in at both
 * sides and are drawn shorter than the centre page, and a dot indicator sits below. The holder
 * builds the banner, adapter and navigator once. Each bind hands them to bindData, which pushes
 * data only when the adapter's needUpdate reports a change. With zero or one page the indicator is
 * hidden but keeps its space. The banner's page-selection and scroll-state events are forwarded to
 * the MagicIndicator so that the dots follow the pages.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravanex.android.banner.Banner;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BannerLiveAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.navigator.DotNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class BannerBorderViewBinder extends ItemViewBinder<Plates.Plate, BannerBorderViewBinder.ViewHolder> {
    @Override
    @NonNull
    protected BannerBorderViewBinder.ViewHolder onCreateViewHolder(
            @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_banner_layout, parent, false);
        return new BannerBorderViewBinder.ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate item) {
        // The holder's own adapter, banner and navigator are passed in explicitly; bindData does
        // not read its fields.
        holder.bindData(item, holder.adapter, holder.banner, holder.navigator);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private Banner banner;
        private DotNavigator navigator;
        private BannerLiveAdapter adapter;

        ViewHolder(View itemView) {
            super(itemView);

            banner = itemView.findViewById(R.id.banner_vp);
            MagicIndicator magicIndicator = itemView.findViewById(R.id.banner_indicator);

            int width = UIUtils.getWindowWidth(itemView.getContext());     //得到当前屏幕的宽度(px)
            ViewGroup.LayoutParams viewPagerParams = this.banner.getLayoutParams();
            // The height follows a 16:9 ratio of the screen width. For example, a width of 1080
            // gives 1080 / 1.77 ≈ 610.17, which is truncated to 610 px.
            viewPagerParams.height = (int) (width / 1.77);              //设置控件高度 高度=宽度/(16/9)
            this.banner.setLayoutParams(viewPagerParams);

            this.banner.setCyclicEnable(true);
            this.banner.setAutoInterval(5000);
            this.banner.setScrollDurationFactor(8.0);
            // A large offscreen limit keeps many neighbouring pages alive, so the side pages shown
            // in the padding are already laid out while the user swipes.
            banner.setOffscreenPageLimit(10);
            // With clipping off, the previous and next pages draw into the 16dp side padding set
            // below, and the 8dp page margin separates them from the centre page.
            banner.setClipToPadding(false);
            banner.setPadding(CommonUtils.dip2px(itemView.getContext(), 16),
                    0,
                    CommonUtils.dip2px(itemView.getContext(), 16),
                    0);
            banner.setPageMargin(CommonUtils.dip2px(itemView.getContext(), 8));
            banner.setPageTransformer(true, new ScalePageTransformer());

            adapter = new BannerLiveAdapter(itemView.getContext(), 2);
            this.banner.setAdapter(adapter);

            navigator = new DotNavigator(itemView.getContext());
            navigator.setDotGravity(2);
            navigator.setCircleColor(ServerConfig.getThemeColor(itemView.getContext()));
            magicIndicator.setNavigator(navigator);
            // onPageScrolled is left empty, so the dots jump on selection instead of tracking a
            // drag.
            banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    magicIndicator.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    magicIndicator.onPageScrollStateChanged(state);
                }
            });
        }

        void bindData(Plates.Plate item, BannerLiveAdapter adapter, Banner banner, DotNavigator navigator) {
            // The data, icon, plate name and header flag are applied only when the service list
            // has changed, so plain rebinds during scrolling do not reset the banner's position.
            if (adapter.needUpdate(item.serviceLists)) {
                adapter.setData(item.serviceLists);
                adapter.setIcon(item.icon);
                adapter.setPlateName(item.plateName);
                adapter.setIsShowHead(item.isShowHeader);
                adapter.notifyDataSetChanged();
                // autoPay runs only after the adapter has been notified of the new data.
                banner.autoPay();
                // A null service list counts as zero pages, which hides the dots and sets their
                // count to 0.
                int size = item.serviceLists != null ? item.serviceLists.size() : 0;
                if (size > 1) {
                    navigator.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the indicator's height, so rows with one page and rows with
                    // many stay the same size.
                    navigator.setVisibility(View.INVISIBLE);
                }
                navigator.setCircleCount(size);
                navigator.notifyDataSetChanged();
            }
        }
    }

    // 在相邻页面范围内按偏移量缩小页面高度，最小为 MIN_SCALE
    private static class ScalePageTransformer implements ViewPager.PageTransformer {
        /**
         * MIN_SCALE is the floor for the vertical scale.
         */
        private float MIN_SCALE = 0.8f;

        @Override
        public void transformPage(@NonNull View view, float position) {
            // Pages more than 1.5 page widths from centre are not touched and keep whatever scale
            // they last had.
            if (position < -1.5 || position > 1.5) {
                return;
            }
            // For example, position 0 gives 1.0, 0.1 gives 0.9, and 0.3 gives max(0.8, 0.7) = 0.8.
            // Any page at least 0.2 away is drawn at the floor.
            view.setScaleY(Math.max(MIN_SCALE, 1 - Math.abs(position)));
        }
    }
}
