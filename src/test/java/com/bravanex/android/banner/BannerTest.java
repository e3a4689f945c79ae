/*
 * Robolectric test of Banner's automatic cycling: it gives the banner a three-item adapter, starts
 * autoPay, and moves the main looper clock forward in steps of the 5000 ms interval while
 * recording every onPageSelected position. It then checks that a held touch pauses cycling and
 * that new data restarts from the first item. idleFor calls computeScroll after each clock step so
 * that the scroller actually moves the pages.
 */
package com.bravanex.android.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * Pages are plain TextViews of the item text, so the test can tell which items are attached by
     * reading their text.
     */
    static class TitleAdapter extends Adapter<String> {
        @Override public View getItemView(ViewGroup parent, String item, int position) {
            TextView view = new TextView(parent.getContext());
            view.setText(item);
            return view;
        }
    }

    private Banner banner;

    /** lets time pass, then draws a frame's worth of the page scroll */
    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        banner.computeScroll();
        banner.computeScroll();
    }

    // B6
    @Test
    public void autoCyclesThroughTheItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new Banner(activity);
        banner.setCyclicEnable(true);
        banner.setAutoInterval(5000);
        banner.setScrollDurationFactor(5.0);
        TitleAdapter adapter = new TitleAdapter();
        banner.setAdapter(adapter);
        final List<Integer> selected = new ArrayList<>();
        banner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        activity.setContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));

        adapter.setData(Arrays.asList("头条", "要闻", "直播"));
        adapter.notifyDataSetChanged();
        banner.autoPay();
        // Whatever is selected during the first 100 ms of setup is cleared, so only the automatic
        // changes are counted.
        idleFor(100);
        selected.clear();
        // Starting on item 0, four intervals give 1 and 2, then wrap to 0, then 1.
        idleFor(5000);
        idleFor(5000);
        idleFor(5000);
        idleFor(5000);
        // the listener gets the items' positions, and after the last item comes the first
        assertEquals(Arrays.asList(1, 2, 0, 1), selected);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < banner.getChildCount(); i++) {
            pages.add(((TextView) banner.getChildAt(i)).getText().toString());
        }
        assertEquals(true, pages.contains("要闻"));

        // a finger on the banner, once the page has settled, holds it
        idleFor(4000);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share now as their downTime; the 12000 ms between them span two intervals,
        // yet selected stays at four entries.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFor(12000);
        assertEquals(4, selected.size());
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 10, 0));
        idleFor(5000);
        // After the finger lifts, one interval adds 2, continuing from the held item 1.
        assertEquals(Arrays.asList(1, 2, 0, 1, 2), selected);

        // new data starts again at its first item
        adapter.setData(Arrays.asList("新闻", "视频"));
        adapter.notifyDataSetChanged();
        // The pager index is compared modulo the item count 2, so any index that maps to the first
        // new item passes.
        assertEquals(0, banner.getCurrentItem() % 2);
        idleFor(5000);
        // One interval later the last selected position is 1, the second of the two new items.
        assertEquals(Integer.valueOf(1), selected.get(selected.size() - 1));
    }
}
