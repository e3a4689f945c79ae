/*
 * Tests DelegateAdapter wrapped around a simple title adapter. Its status rows (loading, error,
 * empty) stand in for an empty list. Its footer follows the data rows and switches between
 * loading, retry and no-more. An OnLoadMoreListener on the list asks for more only when a drag
 * ends at the footer. Tests lay the list out at a fixed size and read its visible texts, and
 * PageHelperTest reuses the static helpers.
 */
package me.bravanex.android.rvhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.KitTests.withText;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.bravanex.android.rvhelper.adapter.AbstractEasyAdapter;
import me.bravanex.android.rvhelper.adapter.HelperHolder;
import me.bravanex.android.rvhelper.adapter.ext.DelegateAdapter;
import me.bravanex.android.rvhelper.adapter.ext.OnLoadMoreListener;

@RunWith(RobolectricTestRunner.class)
public class DelegateAdapterTest {

    /** rows of android's simple_list_item_1, as PoliticalDetailsAdapter binds its own layout */
    public static class TitleAdapter extends AbstractEasyAdapter<String> {
        public TitleAdapter() {
            // Each row inflates simple_list_item_1, whose single TextView android.R.id.text1 is
            // filled in convert.
            super(android.R.layout.simple_list_item_1);
        }

        @Override protected void convert(HelperHolder<String> holder, int position, String data) {
            ((TextView) holder.getView(android.R.id.text1)).setText(data);
        }
    }

    private RecyclerView mRecyclerView;
    private TitleAdapter mAdapter;
    private DelegateAdapter<TitleAdapter> mDelegate;

    @Before
    public void setUp() {
        mAdapter = new TitleAdapter();
        mDelegate = new DelegateAdapter<>(mAdapter, true);
        mRecyclerView = listOnScreen(mDelegate);
    }

    /** a vertical list filling a new activity */
    public static RecyclerView listOnScreen(RecyclerView.Adapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // Setting the list as content view puts it in the activity's window before it is laid out
        // or touched.
        activity.setContentView(recyclerView);
        return recyclerView;
    }

    /** lays the list out at 480 x height px, after the pending main-thread work */
    public static void layout(RecyclerView recyclerView, int height) {
        // Idles first, so pending adapter notifications are handled before the measure.
        shadowOf(Looper.getMainLooper()).idle();
        // Exact specs fix the size whatever the content holds, so only the height decides which
        // rows are laid out.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, height);
    }

    private void layout() {
        layout(mRecyclerView, 600);
    }

    /** the texts the user sees, in view order */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Skips hidden views and their children, so a footer's inactive states add no text.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static List<String> list(String prefix, int from, int count) {
        List<String> list = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            list.add(prefix + i);
        }
        return list;
    }

    // B1
    @Test
    public void statusRowsDataRowsFooterAndClicks() {
        mDelegate.loading();
        layout();
        // The loading row is laid out but shows no visible text, so the texts list is empty.
        assertEquals(1, mRecyclerView.getChildCount());
        assertEquals(Arrays.asList(), texts(mRecyclerView));

        final int[] errorClicks = {0};
        mDelegate.setOnErrorClickListener(() -> errorClicks[0]++);
        mDelegate.error();
        layout();
        assertEquals(Arrays.asList("加载失败，点击重试"), texts(mRecyclerView));
        // The error row is child 0, and its click calls the error listener once.
        mRecyclerView.getChildAt(0).performClick();
        assertEquals(1, errorClicks[0]);

        mDelegate.empty();
        layout();
        assertEquals(Arrays.asList("暂无数据"), texts(mRecyclerView));

        final List<String> clicked = new ArrayList<>();
        mAdapter.setOnItemClickListener((position, data, v) -> clicked.add(position + ":" + data));
        mAdapter.addData(list("新闻", 0, 3));
        mDelegate.notifyDataSetChanged();
        layout();
        // With data present, the footer follows the three rows and starts in its loading state.
        assertEquals(Arrays.asList("新闻0", "新闻1", "新闻2", "正在加载…"), texts(mRecyclerView));
        // Child 1 is the second data row; the listener gets position 1 and that row's data.
        mRecyclerView.getChildAt(1).performClick();
        assertEquals(Arrays.asList("1:新闻1"), clicked);

        final int[] retries = {0};
        mDelegate.setOnFailRetryListener(() -> retries[0]++);
        mDelegate.moreFail();
        // Position 3 is the footer after three data rows; notifying it rebinds it in the fail
        // state.
        mDelegate.notifyItemChanged(3);
        layout();
        assertEquals("加载失败，点击重试", texts(mRecyclerView).get(3));
        // While in the fail state, canLoadMore is false.
        assertTrue(!mDelegate.canLoadMore());
        // the footer of a list with more to load: its fail text asks for a retry
        View footer = mRecyclerView.getChildAt(3);
        // Clicking the retry text calls the retry listener, enables load-more again and returns
        // the footer to loading.
        withText(footer, "加载失败，点击重试").performClick();
        assertEquals(1, retries[0]);
        assertTrue(mDelegate.canLoadMore());
        assertEquals("正在加载…", texts(footer).get(0));

        mDelegate.moreComplete();
        // moreComplete updates the footer already on screen, with no notify or layout in between.
        assertEquals(Arrays.asList("没有更多了"), texts(footer));
    }

    // B1: the load-more listener asks for the next page when a drag leaves the list at its footer
    @Test
    public void draggingToTheFooterLoadsMore() {
        final int[] loads = {0};
        mRecyclerView.addOnScrollListener(new OnLoadMoreListener() {
            @Override public void onLoadMore() {
                loads[0]++;
            }
        });
        // 30 rows reach far past the 600 px list, so a drag at the top ends away from the footer.
        mAdapter.addData(list("条目", 0, 30));
        mDelegate.notifyDataSetChanged();
        layout();
        drag(500, 400);
        assertEquals(0, loads[0]);
        // Position 30 is the footer, so the next drag ends with it in view.
        mRecyclerView.scrollToPosition(30);
        layout();
        drag(500, 400);
        assertEquals(1, loads[0]);

        // After no-more, a drag at the footer no longer calls onLoadMore.
        mDelegate.moreComplete();
        drag(500, 400);
        assertEquals(1, loads[0]);
    }

    /** a slow finger drag, so it ends without a fling */
    private void drag(int fromY, int toY) {
        // Times are in ms from 0: ten moves 100 ms apart, then the up 1 s after the last move at
        // the same spot, so the release velocity is near zero and no fling follows.
        long t = 0;
        mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            t += 100;
            // Each move covers a tenth of the way, here 10 px steps from 500 to 400.
            mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, 200, fromY + (toY - fromY) * i / 10f, 0));
        }
        t += 1000;
        mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, 200, toY, 0));
        // Lays out again so the scroll takes effect before the caller counts loads.
        layout();
    }
}
