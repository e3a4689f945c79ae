/*
 * Supplies banner pages for a carousel. Each Plates.Service becomes an inflated ImageView that
 * loads the service image with Glide and, when tapped, records the click and navigates to that
 * service.
 */
package com.pelnelix.ventures.tm_discover.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bravanex.android.banner.Adapter;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_discover.R;
import com.pelnelix.ventures.tm_discover.common.NavigateUtils;
import com.pelnelix.ventures.tm_discover.pojo.Plates;

public class BannerAdapter extends Adapter<Plates.Service> {

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getItemView(@NonNull ViewGroup parent, @NonNull final Plates.Service service, int location) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tm_discover_banner_item, parent, false);
        // The layout's root view must itself be an ImageView, because the inflated view is cast
        // directly.
        ImageView imageView = (ImageView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is reported to the tracker before navigation starts.
                AutoTrackerAgent.onViewClick(view);
                NavigateUtils.navigate(view.getContext(), service);
            }
        });

        // img may hold several comma-separated URLs; only the first is shown
        String url = service.img;
        // For img "a.png,b.png" the split gives "a.png"; a value without commas is loaded
        // unchanged.
        if (service.img.contains(",")) {
            url = service.img.split(",")[0];
        }
        Glide.with(parent.getContext()).load(url).into(imageView);
        return view;
    }
}
