/*
 * Shows a Plate's serviceLists as an auto-advancing ViewPager carousel in which the neighbouring
 * pages peek in at the sides, with one title line outside the pages that follows the current page.
 * Each holder builds and configures its Banner and BannerAdapter once. onBindViewHolder pushes new
 * data into that adapter only when needUpdate reports a change, and records the plate in the
 * holder's item field. The page listener reads that stored item to retitle on each page change. Ad
 * entries take their title from their first AdvertisResp, and other entries from informationTitle.
 */
package com.pelnelix.ventures.tm_qing_news.viewbinder;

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
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.AdvertisResp;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class BannerOutTitleBinder extends ItemViewBinder<Plates.Plate, BannerOutTitleBinder.OutTitleBannerViewHoder> {


    @NonNull
    @Override
    protected OutTitleBannerViewHoder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View root = layoutInflater.inflate(R.layout.tm_qing_news_banner_out_title, viewGroup, false);
        return new OutTitleBannerViewHoder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull final OutTitleBannerViewHoder holder, @NonNull Plates.Plate plate) {
        // Rebinding an unchanged list is skipped entirely, so the adapter is not reset and the
        // current page and title stay as they are.
        if (holder.adapter.needUpdate(plate.serviceLists)) {
            // Stored before setData so that the page listener, which reads item, sees the same
            // list the adapter now holds.
            holder.item = plate;
            holder.adapter.setData(plate.serviceLists);
            holder.adapter.notifyDataSetChanged();
            holder.banner.autoPay();
            // An empty or missing list leaves the previous title in place; only the first entry sets the
            // title here, and later pages set it through onPageSelected.
            if (plate.serviceLists != null && plate.serviceLists.size() > 0) {
                // For an ad entry only the first AdvertisResp is used; one without any shows the
                // information title.
                if (plate.serviceLists.get(0).isAdv == 1 && plate.serviceLists.get(0).advertisResps != null && !plate.serviceLists.get(0).advertisResps.isEmpty()) {
                    // Shows the raw ad name, whereas onPageSelected passes the name and tag
                    // through adapter.getAdTitle for later pages.
                    holder.tvTitle.setText(plate.serviceLists.get(0).advertisResps.get(0).getName());
                } else holder.tvTitle.setText(plate.serviceLists.get(0).informationTitle);
            }
        }

    }

    /**
     * Inner holder that owns the Banner, its adapter and the last bound plate for as long as the
     * view is recycled.
     */
    class OutTitleBannerViewHoder extends RecyclerView.ViewHolder {
        Banner banner;
        TextView tvTitle;
        private BannerAdapter adapter;
        Plates.Plate item;

        public OutTitleBannerViewHoder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner_out_title);
            tvTitle = itemView.findViewById(R.id.banner_title);
            // Height follows the window width at a 1.77 ratio; for example, a 1080 px wide window
            // gives (int)(1080 / 1.77) = 610 px.
            int width = UIUtils.getWindowWidth(itemView.getContext());
            ViewGroup.LayoutParams lp = banner.getLayoutParams();
            double factor = 1.77;
            lp.height = (int) (width / factor);
            banner.setLayoutParams(lp);
            banner.setCyclicEnable(true);
            banner.setAutoInterval(5000);
            banner.setScrollDurationFactor(8.0);

            // Keeps up to ten pages on each side alive, so the neighbours that show through the
            // padding are already laid out.
            banner.setOffscreenPageLimit(10);
            banner.setClipToPadding(false); // 左边露出来的部分是否截取
            // A 16 dp side padding with clipping turned off lets the neighbouring pages show at
            // both edges, with an 8 dp margin between pages.
            banner.setPadding(CommonUtils.dip2px(itemView.getContext(), 16),0,CommonUtils.dip2px(itemView.getContext(), 16),0);
            banner.setPageMargin(CommonUtils.dip2px(itemView.getContext(), 8));

            // Shrinks pages vertically as they move away from the centre; see ScalePageTransformer
            // for the numbers.
            banner.setPageTransformer(true,new ScalePageTransformer());



            adapter = new BannerAdapter(itemView.getContext(), 2, false);
            banner.setAdapter(adapter);
            banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Assumes position indexes serviceLists directly and that item was already
                    // bound; an ad entry without any AdvertisResp shows the information title.
                    if (item.serviceLists.get(position).isAdv == 1 && item.serviceLists.get(position).advertisResps != null && !item.serviceLists.get(position).advertisResps.isEmpty()) {
                        AdvertisResp data = item.serviceLists.get(position).advertisResps.get(0);
                        tvTitle.setText(adapter.getAdTitle(tvTitle.getContext(),data.getName(),data.getTag()));
                    } else tvTitle.setText(item.serviceLists.get(position).informationTitle);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


        }
    }

    /**
     * Scales only a page's height. heightOld cancels out, so the scale is max(1 - |position| /
     * 4.8, 0.9). Position 0 gives 1.0, position 0.24 gives 0.95, and any position from 0.48
     * outward is clamped to 0.9. Pages beyond ±1.2 are not touched and keep the scale they last
     * had.
     */
    private static class ScalePageTransformer implements ViewPager.PageTransformer {
        private float MIN_SCALE = 0.9f;

        public void transformPage(@NonNull View view, float position) {
            if(position>=-1.2 && position<=1.2){
                float heightOld = view.getHeight()*(1 - MIN_SCALE);
                float heightDesc = 1f*heightOld;
                float temp = 1.2f*4f;
                float moveFx = Math.abs(position)/temp *heightDesc;
                float scaleSize = Math.max(1 - moveFx/heightOld, MIN_SCALE);
                view.setScaleY(scaleSize);
            }
        }
    }
}
