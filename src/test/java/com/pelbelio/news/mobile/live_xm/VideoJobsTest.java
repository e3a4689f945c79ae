package com.pelbelio.news.mobile.live_xm;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelbelio.news.mobile.live_xm.video.VideoFragment;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.drakeet.multitype.MultiTypeAdapter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest extends LxTestBase {

    /** The video tab of the bottom shell, with its plates loaded. */
    private VideoFragment videoTab(BottomNavigationActivity shell) {
        ((TabLayout) shell.findViewById(com.pelnelix.ventures.navigation.R.id.navigation_tabs)).getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
        VideoFragment tab = (VideoFragment) shell.getSupportFragmentManager().findFragmentById(com.pelnelix.ventures.navigation.R.id.navigation_content);
        waitFor(() -> ((ViewPager) tab.getView().findViewById(R.id.news_view_pager)).getAdapter() != null);
        return tab;
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recycle_view);
    }

    // V1: the video tab: the plates as pages under the indicator, the first plate's list loaded
    @Test
    public void v1_videoTabShowsPlates() {
        BottomNavigationActivity shell = Robolectric.buildActivity(BottomNavigationActivity.class).setup().get();
        VideoFragment tab = videoTab(shell);
        View root = tab.getView();
        ViewPager pager = root.findViewById(R.id.news_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        for (String plate : new String[]{"推荐", "小视频", "听新闻", "直播"}) assertNotNull(plate, text(root.findViewById(R.id.magic_indicator), plate));
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_add).getVisibility());
        Fragment first = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        waitFor(() -> list(first).getAdapter().getItemCount() > 0);
        MultiTypeAdapter adapter = (MultiTypeAdapter) list(first).getAdapter();
        assertTrue(requested("fcvideo/Api/getIndexList?plate_id=21"));
        assertEquals(4, adapter.getItemCount());
    }
}
