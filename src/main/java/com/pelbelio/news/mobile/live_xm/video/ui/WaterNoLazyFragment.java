/*
 * Variant of WaterFallFragment that sets the inherited isUIVisible flag to true before the
 * superclass's onActivityCreated runs.
 */
package com.pelbelio.news.mobile.live_xm.video.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class WaterNoLazyFragment extends  WaterFallFragment{
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        isUIVisible = true;
        super.onActivityCreated(savedInstanceState);
    }
}
