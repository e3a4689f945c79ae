/*
 * Sets the inherited isUIVisible flag before handing over to the parent's onActivityCreated, so
 * everything the parent does there already sees it as true.
 */
package com.pelbelio.news.mobile.live_xm.video.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * The plate list for hosts that show it at once (FindThreeFragmentActivity): it loads without
 * waiting to be made visible.
 */
public class VideoNoLazyFragment extends VideoListFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // This must come before the super call, or the parent would run with the flag's earlier
        // value.
        isUIVisible = true;
        super.onActivityCreated(savedInstanceState);
    }
}
