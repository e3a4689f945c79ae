/*
 * Binds a VideoPlate to an auto-scrolling image banner. Each bind fills three lists on the holder
 * at the same time: image URLs, titles and the items that get a page. An advert item gets a page
 * only if its ad list is not empty. The banner then starts with those images and titles. A tap
 * maps the page position back through shownList and opens the H5 page for an advert, the video
 * player for type 1 or the audio details screen for type 2. The holder also sets its container's
 * height to match its width once, before the first draw, and tracks a show each time a page is
 * selected.
 */
package com.pelbelio.news.mobile.live_xm.video.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.pojo.VideoAdResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;
import com.xw.banner.Banner;
import com.xw.banner.TitleData;
import com.xw.banner.Transformer;
import com.xw.banner.listener.OnBannerListener;
import com.xw.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

public class VideoBannerBinder extends ItemViewBinder<VideoPlateResult.VideoPlate, VideoBannerBinder.BannerViewHolder> {

    @NonNull
    @Override
    protected BannerViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new BannerViewHolder(
                inflater.inflate(R.layout.item_banner, parent, false)
        );
    }

    @Override
    protected void onBindViewHolder(@NonNull BannerViewHolder holder, @NonNull VideoPlateResult.VideoPlate item) {
        // Kept on the holder so that onPageSelected can reach the plate's items.
        holder.plate = item;
        // The lists belong to the holder and are reused, so they must be emptied, or a rebind
        // would add pages after the old ones.
        holder.imageList.clear();
        holder.titleList.clear();
        holder.shownList.clear();
        for (int i = 0; i < item.videoItemList.size(); i++) {
            // For an advert, the page uses the first ad's image, name and tag; other items use
            // their own image and title.
            if (item.videoItemList.get(i).getIs_adv() == 1) {
                //广告类型
                if (item.videoItemList.get(i).getAdRespList() != null && !item.videoItemList.get(i).getAdRespList().isEmpty()) {
                    // Example: for items [video, advert with an empty list, advert with one ad],
                    // two pages are built, and shownList is [video, third item] for positions 0
                    // and 1.
                    VideoAdResp adResp = item.videoItemList.get(i).getAdRespList().get(0);
                    holder.imageList.add(adResp.getResource_url());
                    holder.shownList.add(item.videoItemList.get(i));
                    holder.titleList.add(new TitleData(adResp.getName(), 1, adResp.getTag()));
                }
            } else {
                holder.imageList.add(item.videoItemList.get(i).getVideo_img());
                holder.shownList.add(item.videoItemList.get(i));
                holder.titleList.add(new TitleData(item.videoItemList.get(i).getVideo_title()));
            }
            // This runs for every item in the plate, including adverts that got no page.
            VideoUtils.trackShow(item.videoItemList.get(i).getVideo_id(), "视频");
        }
        // Images and titles are set before start() so the banner builds its pages from this bind's
        // lists.
        holder.mBanner.setImages(holder.imageList);
        holder.mBanner.setBannerTitles(holder.titleList);
        holder.mBanner.start();
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        VideoPlateResult.VideoPlate plate;
        /**
         * imageList, titleList and shownList are parallel: index k of each belongs to page k.
         */
        List<String> imageList = new ArrayList<>();
        List<TitleData> titleList = new ArrayList<>();
        /** The items of the pages, in page order (an advert without adverts has no page). */
        List<VideoItem> shownList = new ArrayList<>();
        Banner mBanner;
        LinearLayout linear_banner;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            mBanner = itemView.findViewById(R.id.banner);
            linear_banner = itemView.findViewById(R.id.linear_banner);
            // The listener removes itself on its first call, so the height is set only once, when
            // the width is first known.
            ViewTreeObserver observer = linear_banner.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    linear_banner.getViewTreeObserver().removeOnPreDrawListener(this);
                    ViewGroup.LayoutParams layoutParams = linear_banner.getLayoutParams();
                    // The height is the width divided by 1.77, truncated; a width of 1080 gives
                    // 610.
                    layoutParams.height = (int) (linear_banner.getWidth() / 1.77);
                    linear_banner.setLayoutParams(layoutParams);
                    if (observer.isAlive()) {
                        observer.removeOnDrawListener(this::onPreDraw);
                    }
                    // Returning true lets the current draw go on with the new height.
                    return true;
                }
            });

            mBanner.setBannerStyle(5);
            mBanner.setImageLoader(new GlideImageLoader());
            // 设置动画类型
            mBanner.setBannerAnimation(Transformer.Default);
            // 设置自动轮播时间
            mBanner.setDelayTime(2000);
            // 设置指示器位置（当banner模式中有指示器时）
            mBanner.setIndicatorGravity(7);

            mBanner.setOnBannerListener(position -> {
                // position is the page's index among the items shown (shownList).
                VideoItem item = shownList.get(position);
                Context context = itemView.getContext();
                // An advert only reaches shownList when its ad list is non-empty, so get(0) below
                // has an element.
                if (item.getIs_adv() == 1) {
                    VideoAdResp adResp = item.getAdRespList().get(0);
                    Intent intent = new Intent(context, ExternalH5Activity.class);
                    intent.putExtra("h5_url", adResp.getExternal_url());
                    context.startActivity(intent);
                } else {
                    // Other types open nothing; unlike the audio intent, the video intent carries
                    // no "moduleName".
                    if (item.getType() == 1) {//视频类型
                        Intent intent = new Intent(context, VideoPlayActivity.class);
                        intent.putExtra("detail", item);
                        intent.putExtra("video_id", item.getVideo_id());
                        context.startActivity(intent);
                    } else if (item.getType() == 2) {
                        //音频类型
                        Intent intent = new Intent(context, AudioDetailsActivity.class);
                        intent.putExtra("detail", item);
                        intent.putExtra("moduleName", "音频");
                        intent.putExtra("video_id", item.getVideo_id());
                        context.startActivity(intent);

                    }
                }

            });
            mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The selected position is looked up in the plate's full item list, guarded by
                    // both the size check and the bound check.
                    if (plate != null && plate.videoItemList.size() > 0) {
                        if (position < plate.videoItemList.size()) {
                            VideoUtils.trackShow(plate.videoItemList.get(position).getVideo_id(), "视频");
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }

    }

    /**
     * Passes each banner page's path object, here an image URL string from imageList, to Glide.
     */
    private class GlideImageLoader extends ImageLoader {
        /**
         * 自定义图片的加载
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context)
                    .load(path)
                    .into(imageView);
        }

    }

}
