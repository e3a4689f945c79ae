/*
 * Variant of the audio list that sets the inherited isUIVisible flag before the superclass's
 * activity-created handling runs.
 */
package com.pelbelio.news.mobile.live_xm.audio.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class AudioNoLazyFragment extends AudioFragment {
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        isUIVisible=true;
        super.onActivityCreated(savedInstanceState);

    }
}
