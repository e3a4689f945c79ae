/*
 * Renders a "jgg" service as a single image tile about a third of the screen wide, loaded with
 * Glide. The tile size is computed once per view holder, when the holder is constructed. Tapping
 * the image records the click and navigates to whichever service the holder currently shows.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.common.CommonUtils;
import com.pelnelix.ventures.tm_discover.common.NavigateUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_discover.pojo.Plates;

import me.drakeet.multitype.ItemViewBinder;

public class NineImageBinder extends ItemViewBinder<Plates.Service, NineImageBinder.NineViewHolder> {
    @NonNull
    @Override
    protected NineViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.tm_discover_item_nine_image, parent, false);
        NineViewHolder holder = new NineViewHolder(view);

        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull NineViewHolder holder, @NonNull Plates.Service item) {
        // Set on every bind, so a recycled holder opens the service it shows now.
        holder.service = item;

        //设置图片
        String iconurl;
        // Any img containing "http" anywhere is treated as a full URL, and anything else is
        // prefixed with ServerConfig.VERSION_URL; for example, "a.png" becomes VERSION_URL +
        // "a.png". A null img throws here.
        if (item.img.contains("http")) {
            iconurl = item.img;
        } else {
            iconurl = ServerConfig.VERSION_URL + item.img;
        }
        // Glide is bound to the item view's context and loads the image straight into the tile.
        Glide.with(holder.itemView.getContext()).load(iconurl).into(holder.imageIcon);
    }

    class NineViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageIcon;//跳转按钮图标
        private Plates.Service service;
        private LinearLayout linear_image;

        public NineViewHolder(View itemView) {
            super(itemView);
            imageIcon = itemView.findViewById(R.id.image_icon);
            linear_image = itemView.findViewById(R.id.linear_image);
            //获取屏幕的宽度，动态设置控件的宽高
            int totalwidth = CommonUtils.getWindowWidth(itemView.getContext());
            // The item view's own layout params object is changed and then handed to linear_image,
            // so both views share the same width and height.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // One third of the screen width after a 30dp margin. For example, with a 1080px screen
            // and a margin that converts to 90px, the width is (1080 - 90) / 3 = 330, and the
            // height is 330 / 1.77, truncated to 186.
            lp.width = (totalwidth - CommonUtils.dip2px(itemView.getContext(), 30)) / 3;
            lp.height = (int) (lp.width / 1.77);
            linear_image.setLayoutParams(lp);

            // The click reads the service field at click time, not at construction, so a recycled
            // holder opens its latest item.
            imageIcon.setOnClickListener((v) -> {
                AutoTrackerAgent.onViewClick(v);
                NavigateUtils.navigate(itemView.getContext(), service);
            });
        }
    }
}
