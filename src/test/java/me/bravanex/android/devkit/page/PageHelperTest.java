/*
 * Drives PageHelper against a real DelegateAdapter list. Each test builds a helper with its
 * listeners wired to the adapter and delegate and feeds it PageModel pages made by page(). It then
 * reads the rows on screen to see which status row or footer the helper chose, and how it advanced
 * its page counter.
 */
package me.bravanex.android.devkit.page;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.bravanex.android.rvhelper.DelegateAdapterTest;
import me.bravanex.android.rvhelper.DelegateAdapterTest.TitleAdapter;
import me.bravanex.android.rvhelper.adapter.ext.DelegateAdapter;

/**
 * The page helper drives a list the way LiveInfoFragment wires it: its callbacks switch the
 * DelegateAdapter's status rows and footer and fill the wrapped adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class PageHelperTest {

    private RecyclerView mRecyclerView;
    private TitleAdapter mAdapter;
    private DelegateAdapter<TitleAdapter> mDelegate;

    @Before
    public void setUp() {
        mAdapter = new TitleAdapter();
        mDelegate = new DelegateAdapter<>(mAdapter, true);
        mRecyclerView = DelegateAdapterTest.listOnScreen(mDelegate);
    }

    /**
     * size is the page size and startPage the first page number. Each listener maps one helper
     * outcome onto one delegate state. The add-data lambda ignores its clear flag, because
     * clearing arrives through the clear-data listener.
     */
    private PageHelper<String> pageHelper(int size, int startPage) {
        return new PageHelper<String>(size, startPage)
                .setClearDataListener(() -> mAdapter.clearData())
                .setOnEmptyListener(() -> mDelegate.empty())
                .setOnFirstFailListener(() -> mDelegate.error())
                .setOnLoadMoreFailListener(() -> mDelegate.moreFail())
                .setOnNoMoreDataListener(() -> mDelegate.moreComplete())
                .setOnAddDataListener((list, clear) -> {
                    mAdapter.addData(list);
                    mDelegate.notifyDataSetChanged();
                });
    }

    /**
     * Builds count items numbered from 'from', with total as the full count; a model left without
     * data stands for a failed load.
     */
    private static PageModel<String> page(int from, int count, int total) {
        PageModel<String> model = new PageModel<>();
        model.data = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            model.data.add("动态" + i);
        }
        model.total = total;
        return model;
    }

    private List<String> shown() {
        // 4000 px is tall enough that every row and the footer are laid out and read.
        DelegateAdapterTest.layout(mRecyclerView, 4000);
        return DelegateAdapterTest.texts(mRecyclerView);
    }

    // B2
    @Test
    public void firstPageNextPageNoMore() {
        PageHelper<String> pageHelper = pageHelper(2, PageHelper.START_ONE);
        mDelegate.loading();
        assertEquals(1, pageHelper.getCurrentPage());
        // 2 of 5 items with more to come: the footer shows loading and the page moves from 1 to 2.
        pageHelper.load(page(0, 2, 5));
        assertEquals(Arrays.asList("动态0", "动态1", "正在加载…"), shown());
        assertEquals(2, pageHelper.getCurrentPage());

        // A failure after the first page turns the footer into retry and leaves the page at 2.
        pageHelper.error();
        assertEquals(Arrays.asList("动态0", "动态1", "加载失败，点击重试"), shown());
        assertEquals(2, pageHelper.getCurrentPage());

        mDelegate.moreLoading();
        pageHelper.load(page(2, 2, 5));
        // Pages of 2 and then 1 item bring all 5, so no-more is signalled; three loads from 1
        // leave the counter at 4.
        pageHelper.load(page(4, 1, 5));
        assertEquals(Arrays.asList("动态0", "动态1", "动态2", "动态3", "动态4", "没有更多了"), shown());
        assertEquals(4, pageHelper.getCurrentPage());

        // a refresh replaces the list when its first page arrives
        pageHelper.refresh();
        // After refresh this load counts as a first page, so the list is cleared before the two
        // new items; the third row is the footer.
        pageHelper.load(page(10, 2, 5));
        assertEquals(Arrays.asList("动态10", "动态11"), shown().subList(0, 2));
        assertEquals(3, shown().size());
    }

    // B2: the first screen fails or is empty; zero-based pages end one page earlier in the count
    @Test
    public void firstScreenFailOrEmptyAndZeroBasedPages() {
        PageHelper<String> pageHelper = pageHelper(10, PageHelper.START_ONE);
        PageModel<String> failed = new PageModel<>();
        // A model with no data goes to the first-fail listener.
        pageHelper.load(failed);
        assertEquals(Arrays.asList("加载失败，点击重试"), shown());
        // An empty page with total 0 goes to the empty listener.
        pageHelper.load(page(0, 0, 0));
        assertEquals(Arrays.asList("暂无数据"), shown());

        final List<String> events = new ArrayList<>();
        PageHelper<String> zeroBased = pageHelper(10, PageHelper.START_ZERO)
                .setOnNoMoreDataListener(() -> events.add("no more"));
        // Zero-based, with a size of 10 and a total of 20: the first page loads 10 of 20 and no
        // event fires; the second reaches 20 and fires no-more.
        zeroBased.load(page(0, 10, 20));
        assertEquals(Arrays.asList(), events);
        zeroBased.load(page(10, 10, 20));
        assertEquals(Arrays.asList("no more"), events);
    }
}
