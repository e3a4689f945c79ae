/*
 * Shows a Plate's serviceLists as a full-width, auto-advancing ViewPager carousel with a dot
 * indicator underneath. Each holder builds its Banner, BannerAdapter and DotNavigator once.
 * bindData refreshes all three only when the adapter's needUpdate reports a change. A page
 * listener forwards selection and scroll-state events to the MagicIndicator so that the dots track
 * the pager.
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
import com.pelnelix.ventures.tm_qing_news.adapter.BannerAdapter;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.navigator.DotNavigator;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class BannerViewBinder extends ItemViewBinder<Plates.Plate, BannerViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected BannerViewBinder.ViewHolder onCreateViewHolder
            (@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.tm_qing_news_banner_layout, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Plates.Plate plate) {
        bindData(plate, holder.adapter, holder.banner, holder.navigator);
    }

    /**
     * Static, so it needs only the three views and no holder. When needUpdate returns false
     * nothing is touched, including the visibility and count of the dots.
     */
    static void bindData
            (Plates.Plate plate, BannerAdapter adapter, Banner banner, DotNavigator navigator) {
        if (adapter.needUpdate(plate.serviceLists)) {
            adapter.setData(plate.serviceLists);
            adapter.notifyDataSetChanged();
            banner.autoPay();
            // A null list counts as zero pages. With zero or one page the dots are hidden with
            // INVISIBLE, which keeps their space in the layout. Two or more pages show them.
            int count = plate.serviceLists == null ? 0 : plate.serviceLists.size();
            if (count > 1) {
                navigator.setVisibility(View.VISIBLE);
            } else {
                navigator.setVisibility(View.INVISIBLE);
            }
            // The dot count is reset on every refresh, even while the dots are hidden, so it
            // matches the list just given to the adapter.
            navigator.setCircleCount(count);
            navigator.notifyDataSetChanged();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private Banner banner;
        private BannerAdapter adapter;
        private DotNavigator navigator;

        ViewHolder(View root) {
            super(root);
            banner = root.findViewById(R.id.banner_vp);
            MagicIndicator indicator = root.findViewById(R.id.banner_indicator);
            int width = UIUtils.getWindowWidth(root.getContext());
            ViewGroup.LayoutParams lp = banner.getLayoutParams();
            double factor = 1.77;
            // Height is the window width divided by 1.77; for example, a 720 px wide window gives
            // (int) 406.78 = 406 px.
            lp.height = (int) (width / factor);
            banner.setLayoutParams(lp);
            banner.setCyclicEnable(true);
            banner.setAutoInterval(5000);
            banner.setScrollDurationFactor(5.0);
            adapter = new BannerAdapter(root.getContext(), 1);
            banner.setAdapter(adapter);
            navigator = new DotNavigator(root.getContext());
            navigator.setDotGravity(2);
            navigator.setCircleColor(ServerConfig.getThemeColor(root.getContext()));
            indicator.setNavigator(navigator);
            // Only onPageSelected and onPageScrollStateChanged are forwarded. Scroll offsets from
            // onPageScrolled are not passed to the indicator.
            banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    indicator.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    indicator.onPageScrollStateChanged(state);
                }
            });
        }

    }

}
