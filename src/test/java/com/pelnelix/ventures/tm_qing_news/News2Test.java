/*
 * Covers the news module's channels and screens under Robolectric against a local AppServer,
 * building on NewsTest's helpers for the home shell, its main fragment, login, text lookup, list
 * layout and polling. tab opens a home channel by clicking its title in the indicator and returns
 * the page once the pager shows it. shown lays out every RecyclerView under a view before
 * searching it for a text, and tap clicks the nearest clickable ancestor of that text. The tests
 * check what the screens show, which requests appear in the server's log, and which rows the
 * server's store holds after posting, liking or deleting.
 */
package com.pelnelix.ventures.tm_qing_news;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.tm_qing_news.ui.SwitchCityActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsManage2Activity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsSearchActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMPhotosCommentsActivity;
import com.pelnelix.ventures.tm_qing_news.ui.dialog.SubCommentsDialog;
import com.pelnelix.ventures.tm_qing_news.ui.TMPoliticalDetailsActivity;
import com.pelnelix.ventures.tm_qing_news.web.H5Activity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer;
import server.LocalServer;

import static android.os.Looper.getMainLooper;
import static com.pelnelix.ventures.tm_qing_news.NewsTest.home;
import static com.pelnelix.ventures.tm_qing_news.NewsTest.layoutAll;
import static com.pelnelix.ventures.tm_qing_news.NewsTest.login;
import static com.pelnelix.ventures.tm_qing_news.NewsTest.main;
import static com.pelnelix.ventures.tm_qing_news.NewsTest.text;
import static com.pelnelix.ventures.tm_qing_news.NewsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.KitTests.find;

/** The news part's recommendation, regional, political, channel, navigation, search and comment jobs. */
@RunWith(RobolectricTestRunner.class)
public class News2Test {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A screen to start others from, as the app's callers do; returns it. */
    private static Activity caller() {
        // A bare activity used only to start other screens, so the next started intent can be read
        // back from its shadow.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the screen the caller started last. */
    private static <T extends Activity> T opened(Activity caller, Class<T> type) {
        // Builds the requested screen from the caller's last started intent without checking its
        // class, so every extra the navigation method set is preserved.
        return Robolectric.buildActivity(type, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private List<Map<String, Object>> rows(String table) {
        return server.store.table(table);
    }

    private boolean asked(String request) {
        // Matches by prefix, so a request is found whatever query parameters follow the given
        // text.
        return server.log().stream().anyMatch(l -> l.startsWith(request));
    }

    /** The home's channel tab with this title, chosen by a tap on it: the view of its page. */
    private static View tab(BottomNavigationActivity shell, String title) {
        View root = main(shell).getView();
        ViewPager pager = root.findViewById(R.id.news_view_pager);
        int index = 0;
        while (!title.contentEquals(pager.getAdapter().getPageTitle(index))) index++;
        int chosen = index;
        text(root.findViewById(R.id.magic_indicator), title).performClick();
        // Clicking the indicator switches pages asynchronously, so the test waits until the pager
        // is on the chosen index and that page's fragment has a view.
        waitFor(() -> pager.getCurrentItem() == chosen && current(pager).getView() != null);
        return current(pager).getView();
    }

    private static Fragment current(ViewPager pager) {
        // Asking the adapter to instantiate the item at the current position returns the fragment
        // used for that page, giving access to its view.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    /** The visible text view showing this text, once the lists under root have laid out their rows; else null. */
    static TextView shown(View root, String text) {
        layoutLists(root);
        return text(root, text);
    }

    private static void layoutLists(View v) {
        // Recurses through every descendant, so lists nested in pages, dialogs or other lists are
        // laid out too, and rows not yet bound become searchable.
        if (v instanceof RecyclerView) layoutAll((RecyclerView) v, false);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) layoutLists(((ViewGroup) v).getChildAt(i));
    }

    /** Taps the text as a user does: the nearest view around it that takes clicks. */
    static void tap(View root, String text) {
        View v = shown(root, text);
        assertNotNull("shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static int count(RecyclerView list) {
        // Reports 0 while a list has no adapter, so polling can start before the adapter is set.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    // N6: the recommendation channel reads its feed from the recommendation host (reached through the proxy), pages on, and a tap opens the article
    @Test
    public void n6_recommendFeed() {
        BottomNavigationActivity shell = home();
        View page = tab(shell, "推荐");
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // The first recommendation page yields three rows, and loading more adds a fourth, which
        // must come from a request carrying index=2.
        waitFor(() -> count(list) == 3);
        assertTrue(asked("GET /api/Recommend/recommendList?app_id="));
        ((SmartRefreshLayout) page).autoLoadMore();
        waitFor(() -> count(list) == 4);
        assertTrue(asked("GET /api/Recommend/recommendList?") && server.log().stream().anyMatch(l -> l.contains("recommendList") && l.contains("index=2")));
        tap(list, "推荐文章一");
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        // Recommended articles open in H5Activity flagged is_recommend, with LOAD_URL built from
        // the server's address and the article id 901.
        assertTrue(next.getBooleanExtra("is_recommend", false));
        assertEquals(server.url() + "/web/news/detail?id=901", next.getStringExtra("LOAD_URL"));
    }

    // N7: the regional channel falls back to the default district when AMap can't locate (no permission), shows its news and names the tab; another district picked in the city picker reloads both
    @Test
    public void n7_regionalNews() {
        BottomNavigationActivity shell = home();
        View page = tab(shell, "本地");
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> count(list) == 2);
        // With no location available the regional channel asks for district code 510107, page 1,
        // and both the page header and the channel's tab show 武侯区.
        assertTrue(asked("GET /fcinformation/area/informationList?code=510107&index=1"));
        assertEquals("武侯区", ((TextView) page.findViewById(R.id.tv_city)).getText().toString());
        View tabs = main(shell).getView().findViewById(R.id.magic_indicator);
        assertNotNull(text(tabs, "武侯区"));

        page.findViewById(R.id.linear_city).performClick();
        Intent pick = shadowOf(shell).getNextStartedActivity();
        assertEquals(SwitchCityActivity.class.getName(), pick.getComponent().getClassName());
        SwitchCityActivity city = Robolectric.buildActivity(SwitchCityActivity.class, pick).setup().get();
        ((EditText) city.findViewById(R.id.edit_city)).setText("城东");
        RecyclerView areas = city.findViewById(R.id.recycler_city);
        waitFor(() -> shown(areas, "城东区") != null);
        tap(areas, "城东区");
        // The picker's result code and intent are handed to the shell, after which the channel
        // reloads with that district's single news row and its tab is renamed.
        shadowOf(shell).receiveResult(pick, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        waitFor(() -> shown(list, "城东区新闻") != null);
        assertEquals(1, count(list));
        assertNotNull(text(tabs, "城东区"));
    }

    // N8: the city picker drills down from the provinces, steps back a level, searches, and returns the district with result code 10102
    @Test
    public void n8_switchCity() {
        SwitchCityActivity city = Robolectric.buildActivity(SwitchCityActivity.class).setup().get();
        RecyclerView areas = city.findViewById(R.id.recycler_city);
        TextView level = city.findViewById(R.id.select_city);
        // The picker starts at the national level, listing the provinces, and labels the located
        // district, here the default 武侯区.
        waitFor(() -> shown(areas, "四川省") != null && shown(areas, "青海省") != null);
        TextView located = city.findViewById(R.id.tv_city);
        waitFor(() -> "武侯区".contentEquals(located.getText()));
        tap(areas, "四川省");
        waitFor(() -> shown(areas, "成都市") != null);
        tap(areas, "成都市");
        waitFor(() -> shown(areas, "锦江区") != null && count(areas) == 2);
        assertEquals("成都市", level.getText().toString());
        // back a level: the cities of the province again
        level.performClick();
        assertEquals(1, count(areas));
        assertNotNull(shown(areas, "成都市"));
        level.performClick();
        assertEquals(2, count(areas));
        assertEquals("全国", level.getText().toString());

        ((EditText) city.findViewById(R.id.edit_city)).setText("锦江");
        waitFor(() -> count(areas) == 1 && shown(areas, "锦江区") != null);
        tap(areas, "锦江区");
        assertEquals(10102, shadowOf(city).getResultCode());
        assertEquals("510104", shadowOf(city).getResultIntent().getStringExtra("city_code"));
        assertEquals("锦江区", shadowOf(city).getResultIntent().getStringExtra("city_name"));
        assertTrue(city.isFinishing());

        // the location row answers the located (here the default) district
        SwitchCityActivity again = Robolectric.buildActivity(SwitchCityActivity.class).setup().get();
        // The location row answers with the located district without any drilling down, here code
        // 510107.
        again.findViewById(R.id.linear_location).performClick();
        assertEquals(10102, shadowOf(again).getResultCode());
        assertEquals("510107", shadowOf(again).getResultIntent().getStringExtra("city_code"));
    }

    // N9: the theme channel shows its sub-plates as tabs, each a news page of its own
    @Test
    public void n9_politicalChannel() {
        BottomNavigationActivity shell = home();
        View page = tab(shell, "政务");
        View tabs = page.findViewById(R.id.magic_indicator);
        // The theme channel builds its own indicator from the sub-plates the server returns, and
        // each tab has a pager page of its own.
        waitFor(() -> text(tabs, "政务要闻") != null && text(tabs, "通知公告") != null);
        ViewPager pager = page.findViewById(R.id.political_view_pager);
        waitFor(() -> current(pager).getView() != null && shown(current(pager).getView(), "政务会议召开") != null);
        text(tabs, "通知公告").performClick();
        waitFor(() -> pager.getCurrentItem() == 1 && shown(current(pager).getView(), "停水通知") != null);
        // Switching tabs shows the second page's news only, so the first page's headline is absent
        // from the current page.
        assertNull(shown(current(pager).getView(), "政务会议召开"));
    }

    // N10: the channel manager: a channel dragged to another place is saved, read back by the home, whose tabs follow the new order
    @Test
    public void n10_channelManager() throws Exception {
        BottomNavigationActivity shell = home();
        main(shell).getView().findViewById(R.id.manage).performClick();
        Intent manage = shadowOf(shell).getNextStartedActivity();
        assertEquals(TMNewsManage2Activity.class.getName(), manage.getComponent().getClassName());
        TMNewsManage2Activity screen = Robolectric.buildActivity(TMNewsManage2Activity.class, manage).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recycler);
        // the live channel (live_xm's LiveListFragment) is one of them
        waitFor(() -> count(grid) == 9);
        tap(grid, "管理");
        layoutAll(grid, false);
        // drag "政务" (the last of my channels) over "服务" (a little past its top)
        TextView from = shown(grid, "政务");
        View target = shown(grid, "服务");
        float[] start = centre(grid, from);
        float[] end = centre(grid, target);
        // The drop point is raised by 0.7 of the target's height, so the drag ends above the
        // centre of "服务" and the dragged channel lands before it.
        end[1] -= target.getHeight() * 0.7f;
        long down = SystemClock.uptimeMillis();
        // The gesture shares one down time: a press, a 150 ms pause, a 2 pixel nudge, then ten
        // evenly spaced moves to the drop point, with the grid laid out after each so it can
        // rearrange.
        touch(grid, down, MotionEvent.ACTION_DOWN, start[0], start[1]);
        Thread.sleep(150);
        touch(grid, down, MotionEvent.ACTION_MOVE, start[0] + 2, start[1]);
        for (int i = 1; i <= 10; i++) {
            touch(grid, down, MotionEvent.ACTION_MOVE, start[0] + (end[0] - start[0]) * i / 10, start[1] + (end[1] - start[1]) * i / 10);
            layoutAll(grid, false);
        }
        touch(grid, down, MotionEvent.ACTION_UP, end[0], end[1]);
        shadowOf(getMainLooper()).idle();
        tap(grid, "完成");
        // the save runs in the background and marks the screen edited when it is done
        waitFor(() -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(screen, "mEditedChannel"));
        String saved = app().getSharedPreferences("tm_qing_news_channel", Context.MODE_PRIVATE).getString("my_channel", "");
        // In the saved "my_channel" value, "政务" must now come before "服务".
        assertTrue(saved, saved.indexOf("政务") < saved.indexOf("服务"));
        screen.onBackPressed();
        // Going back after an edit finishes the manager with RESULT_OK, and handing that result to
        // the shell rebuilds its tabs as 要闻, 政务, 服务.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        shadowOf(shell).receiveResult(manage, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ViewPager pager = main(shell).getView().findViewById(R.id.news_view_pager);
        waitFor(() -> "政务".contentEquals(pager.getAdapter().getPageTitle(1)));
        assertEquals("要闻", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("服务", pager.getAdapter().getPageTitle(2).toString());
    }

    private static float[] centre(View parent, View v) {
        int[] p = new int[2];
        int[] c = new int[2];
        parent.getLocationOnScreen(p);
        v.getLocationOnScreen(c);
        // Returns the view's centre in the parent's own coordinates, as touch events dispatched to
        // the parent expect: with the parent on screen at (0, 100) and a 100 by 40 view at (50,
        // 300), the result is (100, 220).
        return new float[]{c[0] - p[0] + v.getWidth() / 2f, c[1] - p[1] + v.getHeight() / 2f};
    }

    private static void touch(View v, long down, int action, float x, float y) {
        // Each event reuses the gesture's down time with the current time as event time; it is
        // recycled after dispatch because obtain takes it from a shared pool.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    // N11: a service tapped on the service channel opens in the navigation host: its page (for a guest too) and its share, which copies the link
    @Test
    public void n11_serviceByIdAndShare() {
        BottomNavigationActivity shell = home();
        View page = tab(shell, "服务");
        waitFor(() -> shown(page, "服务1") != null);
        tap(page, "服务1");
        Intent next = shadowOf(shell).getNextStartedActivity();
        // Tapping a service passes only its id, 411, to the navigation host, which then loads the
        // service page from the server.
        assertEquals(411, next.getIntExtra("service_id", 0));
        TMNewsNavigateActivity host = Robolectric.buildActivity(TMNewsNavigateActivity.class, next).setup().get();
        View share = host.findViewById(R.id.share);
        // The share button is shown only after the service has loaded, so its visibility is also
        // the signal that the title and page address are ready.
        waitFor(() -> share.getVisibility() == View.VISIBLE);
        assertEquals("办事指南", ((TextView) host.findViewById(R.id.title)).getText().toString());
        WebView web = find(host.getWindow().getDecorView(), WebView.class);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(server.url() + "/web/service/411", shadowOf(web).getLastLoadedUrl());

        share.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView platforms = dialog.findViewById(R.id.share_content_gridview);
        // The last grid entry is the copy entry, and the link it copies is the service page's own
        // address.
        platforms.performItemClick(null, platforms.getAdapter().getCount() - 1, 0);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.url() + "/web/service/411", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // N11: the host's other ways: a native service that is a plate or an activity, a fragment by name (a missing one says so), a plate by id, a political plate
    @Test
    public void n11_nativeServiceFragmentAndPlate() {
        Activity caller = caller();
        // Service 413 opens as a news plate inside the host, titled 政务要闻, and lists the plate's
        // news.
        TMNewsNavigateActivity.navigate2Service(caller, 413, 0, null);
        Activity plate = opened(caller, TMNewsNavigateActivity.class);
        waitFor(() -> NewsTest.page(plate) != null && shown(NewsTest.page(plate), "政务会议召开") != null);
        assertEquals("政务要闻", ((TextView) plate.findViewById(R.id.title)).getText().toString());

        TMNewsNavigateActivity.navigate2Service(caller, 414, 0, null);
        Activity host = opened(caller, TMNewsNavigateActivity.class);
        // Service 414 opens a native activity instead: the host starts SwitchCityActivity with
        // json_parameter "{}" and finishes itself.
        waitFor(host::isFinishing);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SwitchCityActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{}", started.getStringExtra("json_parameter"));

        TMNewsNavigateActivity.navigate2Fragment(caller, "com.pelnelix.ventures.tm_qing_news.ui.TMNewsBottomFragment", "底部");
        Activity fragment = opened(caller, TMNewsNavigateActivity.class);
        waitFor(() -> NewsTest.page(fragment) != null && shown(NewsTest.page(fragment), "焦点新闻一") != null);
        assertEquals("底部", ((TextView) fragment.findViewById(R.id.title)).getText().toString());

        // This target cannot be opened, so the host finishes at once and shows the "跳转失败" toast.
        TMNewsNavigateActivity.navigate2Matrixa(caller);
        Activity missing = opened(caller, TMNewsNavigateActivity.class);
        assertTrue(missing.isFinishing());
        assertEquals("跳转失败", ShadowToast.getTextOfLatestToast());

        TMNewsNavigateActivity.navigate2Political(caller, 8, "政务");
        Activity political = opened(caller, TMNewsNavigateActivity.class);
        waitFor(() -> shown(political.getWindow().getDecorView(), "政务会议召开") != null);
    }

    // N12: search: Enter searches the titles page by page, the keyword goes into the history, which the next visit shows, taps and clears
    @Test
    public void n12_searchWithHistory() {
        Activity search = Robolectric.buildActivity(TMNewsSearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.search_et);
        input.setText("新闻");
        // Only the Enter key's ACTION_UP is dispatched, and it is enough to start the search; the
        // first page must bring at least 10 results.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(getMainLooper()).idle();
        waitFor(() -> search.findViewById(R.id.search_res_rv) != null && count(search.findViewById(R.id.search_res_rv)) >= 10);
        RecyclerView results = search.findViewById(R.id.search_res_rv);
        ((SmartRefreshLayout) results.getParent()).autoLoadMore();
        // Loading more takes the results to 12, the last page including the atlas article "图集新闻".
        waitFor(() -> count(results) == 12);
        assertNotNull(shown(results, "图集新闻"));
        search.finish();

        Activity again = Robolectric.buildActivity(TMNewsSearchActivity.class).setup().get();
        RecyclerView history = again.findViewById(R.id.search_history_rv);
        // A new search screen reads the saved keyword back into its history list, and tapping it
        // runs the same search again, giving 10 results on the first page.
        waitFor(() -> shown(history, "新闻") != null);
        tap(history, "新闻");
        waitFor(() -> again.findViewById(R.id.search_res_rv) != null && count(again.findViewById(R.id.search_res_rv)) == 10);
        again.findViewById(R.id.clear_history_btn).performClick();
        assertEquals(0, count(history));
        // Clearing the history empties the list and stores an empty string under "record" rather
        // than removing the key.
        assertEquals("", app().getSharedPreferences("tm_qing_news_search", Context.MODE_PRIVATE).getString("record", null));
    }

    // N13: a politician's row opens the details page: head, related news, and the résumé tab
    @Test
    public void n13_politicalDetails() {
        BottomNavigationActivity shell = home();
        RecyclerView list = NewsTest.page(shell);
        // The politician's row is the home list's row rendered by ZhengKuBinder, located through
        // NewsTest's row lookup.
        NewsTest.row(list, NewsTest.rowOf(list, "ZhengKuBinder")).performClick();
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertEquals(TMPoliticalDetailsActivity.class.getName(), next.getComponent().getClassName());
        Activity details = Robolectric.buildActivity(TMPoliticalDetailsActivity.class, next).setup().get();
        RecyclerView news = details.findViewById(R.id.recycler_view);
        waitFor(() -> count(news) == 2);
        // The details screen loads the politician's related news from the theme list with theme_id
        // 5, page 1, 10 per page and status 2.
        assertTrue(asked("GET /fcinformation/Themeinformation/informationList?theme_id=5&index=1&page_size=10&status=2"));
        assertEquals("张明", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("市长", ((TextView) details.findViewById(R.id.tv_description)).getText().toString());
        View introduce = details.findViewById(R.id.introduce_container);
        // The résumé container stays hidden until its tab is chosen in the indicator.
        assertEquals(View.GONE, introduce.getVisibility());
        text(details.findViewById(R.id.magic_indicator), "履历介绍").performClick();
        assertEquals(View.VISIBLE, introduce.getVisibility());
        assertTrue(((TextView) details.findViewById(R.id.tv_introduce)).getText().toString().startsWith("1970年生"));
        tap(news, "张明调研交通");
        assertEquals(H5Activity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    // N16: an atlas opens its photos; its comments; a comment's replies in the dialog, where a reply is posted (stored, shown) and the comment liked; closing refreshes the comments
    @Test
    public void n16_subComments() {
        // A like on comment 1 by member 9 is stored before the test, so this member's like makes
        // the count 2.
        server.store.insert("news_comment_likes", new LinkedHashMap<String, Object>(Map.of("comment_id", "1", "member_id", "9")));
        login(5);
        BottomNavigationActivity shell = home();
        Intent next = NewsTest.tapRow(shell, NewsTest.page(shell), "图集新闻");
        assertEquals(TMNewsPhotosActivity.class.getName(), next.getComponent().getClassName());
        Activity photos = Robolectric.buildActivity(TMNewsPhotosActivity.class, next).setup().get();
        // The atlas screen waits for the comment count text "评论 1" and shows 3 photos; clicking
        // the count opens the comments screen.
        waitFor(() -> "评论 1".contentEquals(((TextView) photos.findViewById(R.id.comment_count)).getText()));
        assertEquals(3, count(photos.findViewById(R.id.photos_rv)));
        photos.findViewById(R.id.comment_count).performClick();
        Intent open = shadowOf(photos).getNextStartedActivity();
        assertEquals(TMPhotosCommentsActivity.class.getName(), open.getComponent().getClassName());

        TMPhotosCommentsActivity comments = Robolectric.buildActivity(TMPhotosCommentsActivity.class, open).setup().get();
        RecyclerView list = comments.findViewById(R.id.recycler_view);
        waitFor(() -> shown(list, "拍得真好") != null && shown(list, "回复1") != null);
        tap(list, "回复1");
        // The replies dialog is found by the tag equal to SubCommentsDialog's full class name.
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                comments.getSupportFragmentManager().findFragmentByTag("com.pelnelix.ventures.tm_qing_news.ui.dialog.SubCommentsDialog");
        View view = dialog.getView();
        RecyclerView replies = view.findViewById(R.id.recycler_view);
        waitFor(() -> shown(replies, "同感") != null);
        ((EditText) view.findViewById(R.id.et_input)).setText("我也喜欢");
        view.findViewById(R.id.send).performClick();
        waitFor(() -> count(replies) == 2 && shown(replies, "我也喜欢") != null);
        // The newest news_comments row is the posted reply: it must point at comment 1 as pid, at
        // article 124, and at member 5.
        Map<String, Object> reply = rows("news_comments").get(rows("news_comments").size() - 1);
        assertEquals("1", reply.get("pid"));
        assertEquals("124", reply.get("information_id"));
        assertEquals("5", reply.get("memberId"));

        int[] liked = {0, 0};
        ((SubCommentsDialog) dialog).setCommentLikeListener((likeId, likeCount) -> { liked[0] = likeId; liked[1] = likeCount; });
        view.findViewById(R.id.like).performClick();
        waitFor(() -> liked[0] != 0);
        assertEquals("1", rows("news_comment_likes").get(1).get("comment_id"));
        assertEquals(2, liked[1]); // member 9's like and this one
        // Closing the dialog refreshes the comments screen, which then shows the updated reply
        // text "回复2".
        view.findViewById(R.id.close).performClick();
        waitFor(() -> shown(list, "回复2") != null);
    }

    // N16: posting a reply needs a login; the article's account (member 5 owns account 7) may delete any reply, a guest none
    @Test
    public void n16_loginAndDeleteRights() {
        Activity caller = caller();
        // Opens the comments of article 124, whose account 7 belongs to member 5, first as a
        // guest.
        TMPhotosCommentsActivity.start(caller, 124, 1, 7);
        TMPhotosCommentsActivity screen = opened(caller, TMPhotosCommentsActivity.class);
        View guest = replies(screen);
        ((EditText) guest.findViewById(R.id.et_input)).setText("游客回复");
        guest.findViewById(R.id.send).performClick();
        // A guest's reply is not posted: the screen starts an activity with the login action, and
        // no reply offers "删除".
        assertEquals("com.pelnelix.ventures.nmgwywevxac.usercenter.login", shadowOf(screen).getNextStartedActivity().getAction());
        assertNull(shown(guest, "删除"));

        login(5);
        TMPhotosCommentsActivity.start(caller, 124, 1, 7);
        TMPhotosCommentsActivity mine = opened(caller, TMPhotosCommentsActivity.class);
        // the screen knows the member's account (its comments show 删除) before the replies open with it
        waitFor(() -> shown(mine.findViewById(R.id.recycler_view), "删除") != null);
        View owner = replies(mine);
        RecyclerView list = owner.findViewById(R.id.recycler_view);
        waitFor(() -> shown(owner, "删除") != null);
        tap(owner, "删除");
        // Deleting removes the reply from the dialog's list and from the store, leaving a single
        // news_comments row.
        waitFor(() -> count(list) == 0);
        assertEquals(1, rows("news_comments").size());
    }

    /** The replies dialog of the first comment on the comments screen: its view, replies shown. */
    private static View replies(TMPhotosCommentsActivity comments) {
        RecyclerView list = comments.findViewById(R.id.recycler_view);
        // The replies of the first comment are opened through its "回复1" text, and the helper
        // returns only after the seeded reply "同感" is shown.
        waitFor(() -> shown(list, "回复1") != null);
        tap(list, "回复1");
        View view = ((android.support.v4.app.DialogFragment) comments.getSupportFragmentManager()
                .findFragmentByTag("com.pelnelix.ventures.tm_qing_news.ui.dialog.SubCommentsDialog")).getView();
        waitFor(() -> shown(view, "同感") != null);
        return view;
    }
}
