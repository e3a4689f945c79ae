/*
 * Robolectric tests drive the news module end to end against a local server started for each test.
 * They build the real activities, run the main looper until the app's requests are answered, then
 * check views, started intents and the rows the server stored. Most tests start from home(), which
 * opens the bottom shell and waits for its first news page. page() finds the list on screen,
 * renderAll() and row() force its rows to be laid out, and tapRow() clicks a row and returns the
 * intent it started. rows() reads server-side effects and also keeps the request log in the static
 * log field, which waitFor() prints when a condition times out.
 */
package com.pelnelix.ventures.tm_qing_news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravanex.android.banner.Banner;
import com.google.gson.Gson;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.pelnelix.ventures.tm_qing_news.common.NewsUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.lbs.LbsHelper;
import com.pelnelix.ventures.tm_qing_news.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Plates;
import com.pelnelix.ventures.tm_qing_news.ui.TMMainHeadView;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsLisMoreNoLazyFragment;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsListMoreActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsMainFragment;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsSearchActivity;
import com.pelnelix.ventures.tm_qing_news.web.AdvertiseH5Activity;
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
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import me.drakeet.multitype.MultiTypeAdapter;
import server.AppServer;
import server.LocalServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.KitTests.find;
import static server.KitTests.fetch;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Set in setUp and stopped in tearDown; tests read its store, request log and base URL, and
     * may replace a route's answer.
     */
    private AppServer server;
    /**
     * Static so the static waitFor can print it on failure; it holds the server log only from the
     * last rows() call, and is null until then.
     */
    static List<String> log;

    @Before
    public void setUp() throws Exception {
        // Each test gets a newly started server, so rows stored by an earlier test are not read
        // through this field.
        server = LocalServer.start();
        // Cleared so a timeout never prints a log captured by an earlier test.
        log = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds; the app's requests run meanwhile. */
    static void waitFor(BooleanSupplier condition) {
        // At most 1000 rounds; each one advances the looper clock by 50 ms and sleeps 10 ms of
        // real time, so the wait caps at 50 s of looper time and about 10 s of wall time plus the
        // time spent running tasks. The real sleep gives the app's network threads time to answer,
        // and their callbacks are posted back to the looper.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs another 500 ms after the condition holds, so work posted just after it (a rebind, a
        // toast, a save) runs before the test asserts. With a condition that is already true, this
        // is the only step that runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // Only rows() sets log, so a test that never called it prints null here.
        if (!condition.getAsBoolean()) System.out.println("LOG " + log);
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Depth-first walk that puts a view before its children, so text() finds the outermost
     * matching TextView first. EditText and Button count too, since they are TextView subclasses.
     */
    static List<TextView> texts(View root) {
        List<TextView> out = new ArrayList<>();
        if (root instanceof TextView) out.add((TextView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    static TextView text(View root, String text) {
        // Matches the whole text exactly, not a prefix. It checks only the view's own visibility
        // flag, so a visible TextView inside a hidden parent can still match.
        for (TextView t : texts(root)) if (text.contentEquals(t.getText()) && t.getVisibility() == View.VISIBLE) return t;
        return null;
    }

    static void login(int memberId) {
        // Saves a user parsed from JSON into the app's shared settings. For example, login(5)
        // stores member_id 5, member_name "u5" and token "t", and the article test expects
        // user_id=5 in the loaded URL.
        TMSharedPUtil.saveTMUser(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"member_id\":" + memberId + ",\"member_name\":\"u" + memberId + "\",\"token\":\"t\"}", TMUser.class));
    }

    /** The bottom shell as the app starts it, on its first tab (the news home) with its first page loaded. */
    static BottomNavigationActivity home() {
        // setup() takes the activity through create, start, resume and visible, so the fragments
        // are attached before the wait begins.
        BottomNavigationActivity shell = Robolectric.buildActivity(BottomNavigationActivity.class).setup().get();
        // More than 3 items means the first page's plate list came back from the server. page() is
        // null while the pager's fragment has no view yet, so the check tests for null first.
        waitFor(() -> page(shell) != null && page(shell).getAdapter().getItemCount() > 3);
        return shell;
    }

    static TMNewsMainFragment main(BottomNavigationActivity shell) {
        // Casts whatever fragment fills the navigation container, so this expects the shell to
        // still be on its first tab.
        return (TMNewsMainFragment) shell.getSupportFragmentManager().findFragmentById(com.pelnelix.ventures.navigation.R.id.navigation_content);
    }

    /** The list of the shown news page (the home's current page, else the screen's). */
    static RecyclerView page(Activity activity) {
        View root = activity.getWindow().getDecorView();
        ViewPager pager = root.findViewById(R.id.news_view_pager);
        if (pager != null && pager.getAdapter() != null) {
            // Asks the pager's adapter for the current position's fragment. The search then starts
            // at that fragment's view, so lists on neighbouring pages that are kept alive are
            // skipped.
            Fragment current = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            root = current.getView();
            // The fragment exists but has not made its view yet; returning null lets waitFor keep
            // polling.
            if (root == null) return null;
        }
        List<RecyclerView> found = new ArrayList<>();
        collect(root, found);
        // The first match in depth-first order. Screens without the pager (the more-list and the
        // navigate activity) are searched from the whole window.
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View v, List<RecyclerView> out) {
        // Only visible lists with the recycler_view id count. Nested lists inside rows, such as
        // grid_recycler or recycler_live, use other ids and are not picked.
        if (v instanceof RecyclerView && v.getId() == R.id.recycler_view && v.isShown()) out.add((RecyclerView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Lays the list out on a long enough screen that every row is made and bound; returns the binder of each row. */
    private static List<String> renderAll(RecyclerView list) {
        layoutAll(list, false);
        // Expects the page adapter to be a MultiTypeAdapter; the binder for each row comes from
        // its type pool via the row's view type.
        MultiTypeAdapter adapter = (MultiTypeAdapter) list.getAdapter();
        List<String> binders = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Fails if the tall layout left any position without a view holder, so every name
            // added below belongs to a row that was really bound.
            assertNotNull("row " + i + " shows", list.findViewHolderForAdapterPosition(i));
            binders.add(adapter.getTypePool().getItemViewBinder(adapter.getItemViewType(i)).getClass().getSimpleName());
        }
        return binders;
    }

    static void layoutAll(RecyclerView list, boolean horizontal) {
        // EXACTLY specs force the size. 200000 px along the scrolling axis is tall enough for the
        // RecyclerView to create and bind every row at once, and 1080 px is used across it. For a
        // horizontal list, the width gets the large value instead.
        int big = View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY);
        int normal = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        list.measure(horizontal ? big : normal, horizontal ? normal : big);
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
    }

    static int rowOf(RecyclerView list, String binder) {
        // Index of the first row drawn by that binder, or -1 when none is.
        return renderAll(list).indexOf(binder);
    }

    static View row(RecyclerView list, int position) {
        layoutAll(list, false);
        // Lays out first so the holder exists. An offscreen or unbound position would have no
        // holder here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the first row whose title shows this text and returns the screen it opens. */
    static Intent tapRow(Activity activity, RecyclerView list, String title) {
        layoutAll(list, false);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View itemView = list.findViewHolderForAdapterPosition(i).itemView;
            TextView t = text(itemView, title);
            if (t != null) {
                (t.hasOnClickListeners() ? t : itemView).performClick();
                // Runs click work posted to the looper before asking for the started intent.
                shadowOf(getMainLooper()).idle();
                // Removes and returns the oldest intent the activity has started but nobody has
                // read yet. Calling it twice in one test therefore returns successive launches.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row shows " + title);
    }

    private List<Map<String, Object>> rows(String table) {
        // Keeps the current request log for waitFor's failure message; rows() is often called
        // inside a waitFor condition.
        log = server.log();
        return server.store.table(table);
    }

    // N1: the bottom shell's first tab is the news home: its channels (hidden ones and absent modules dropped) as tabs, the first page loaded
    @Test
    public void n1_newsHomeWithChannels() {
        // The exact count of 7 pager pages checks that channels which should be hidden or lack a
        // module are left out of the server's channel list.
        BottomNavigationActivity shell = home();
        TMNewsMainFragment main = main(shell);
        View root = main.getView();
        ViewPager pager = root.findViewById(R.id.news_view_pager);
        assertEquals(7, pager.getAdapter().getCount());
        assertNotNull(text(root.findViewById(R.id.magic_indicator), "要闻"));
        assertNotNull(text(root.findViewById(R.id.magic_indicator), "服务"));
        assertNotNull(text(root.findViewById(R.id.magic_indicator), "内参"));
        assertNotNull(text(root.findViewById(R.id.magic_indicator), "直播"));
        // the channels are kept for the channel manager
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("tm_qing_news_channel", Context.MODE_PRIVATE)
                .getString("all_channel", "").contains("服务"));
        // a tap on a tab turns the pager
        text(root.findViewById(R.id.magic_indicator), "服务").performClick();
        // The tab clicked above belongs to the second channel, so the pager should move to index
        // 1.
        waitFor(() -> pager.getCurrentItem() == 1);
    }

    // N2: every header style builds (logo, search, scan, weather of the default area from the weather service, lunar date) and search opens the search screen
    @Test
    public void n2_headerStyles() {
        BottomNavigationActivity shell = home();
        TMNewsMainFragment main = main(shell);
        FrameLayout head = main.getView().findViewById(R.id.frame_title_head);
        assertNotNull(head.findViewById(R.id.search));
        head.findViewById(R.id.search).performClick();
        // Checks only the target class of the launched intent; the search activity is not built.
        assertEquals(TMNewsSearchActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());

        // Builds the header helper on the live fragment, so each style can be added to a fresh
        // frame apart from the one on screen.
        TMMainHeadView headView = new TMMainHeadView(main);
        AppConfig.Config config = new AppConfig.Config();
        config.area = "武侯区";
        // Indexed by style - 1: style 1 must contain the logo, style 2 the white search bar, and
        // so on up to style 5 and its camera search.
        int[] ids = {R.id.logo, R.id.linear_white_search, R.id.tv_yellow_area, R.id.wea_service_date, R.id.linear_camera_search};
        for (int style = 1; style <= 5; style++) {
            FrameLayout frame = new FrameLayout(shell);
            config.topStyle = style;
            headView.addHeadView(config, frame);
            // One child per call, so each style inflates exactly one header into its frame.
            assertEquals(1, frame.getChildCount());
            assertNotNull(frame.findViewById(ids[style - 1]));
            if (style == 3) {
                TextView temperature = frame.findViewById(R.id.yellow_temperature);
                // The temperature is filled in once the weather request returns, so the test waits
                // on it. The area text is set from config.area.
                waitFor(() -> temperature.getText().length() > 0);
                assertEquals("武侯区", ((TextView) frame.findViewById(R.id.tv_yellow_area)).getText().toString());
                assertEquals("多云18℃", temperature.getText().toString());
            }
            if (style == 4) {
                assertTrue(((TextView) frame.findViewById(R.id.wea_service_date_nl)).getText().toString().startsWith("农历"));
            }
        }
    }

    // N3: a plate page shows every item style of its plates; a plate that needs a code asks for it first
    @Test
    public void n3_platePageStylesAndAuthorizeCode() {
        BottomNavigationActivity shell = home();
        RecyclerView list = page(shell);
        // A set, because several rows can share a binder; only presence is checked, not order or
        // count.
        Set<String> binders = new HashSet<>(renderAll(list));
        for (String b : new String[]{"BannerViewBinder", "NewsTitleBinder", "NewsItem0Binder", "NewsItem1Binder", "NewsItem3Binder",
                "ZhengKuBinder", "RenShiBinder", "LeaderTitleBinder", "AdvertisFlipperBinder", "AdvertisBigBinder",
                "RightNewsItem0Binder", "RightNewsItem1Binder", "RightNewsItem3Binder", "BigNewsItem0Binder", "BigNewsItem1Binder",
                "BigNewsItem3Binder", "BigNewsVideoItem1Binder", "CardNewsItem0Binder", "CardNewsItem1Binder", "CardNewsItem3Binder",
                "CardNewsVideoItemBinder", "NewsRectBannerBinder", "ThirdItemBinder", "FilletRectangleBinder", "FilletSquareBinder",
                "BannerBorderViewBinder", "BannerOutTitleBinder", "BannerOutBigTitleBinder", "ExpressViewBinder", "HorizatalImgBinder",
                "UpFlipperBinder", "AttentionGridBinder", "SlowLiveBinder", "ThirdMoreHorinBinder"}) {
            assertTrue(b + " in " + binders, binders.contains(b));
        }
        // the service channel's plates
        ViewPager pager = main(shell).getView().findViewById(R.id.news_view_pager);
        // Index 1 is the service channel, whose plates use the discover-style binders listed
        // below.
        pager.setCurrentItem(1);
        // Waits for a list with more than 5 rows; page() follows the pager, so it now returns the
        // second page's list.
        waitFor(() -> page(shell) != null && page(shell).getAdapter().getItemCount() > 5);
        Set<String> services = new HashSet<>(renderAll(page(shell)));
        for (String b : new String[]{"DiscoverTitleBinder", "DiscoverLineBinder", "DiscoverCenterTitleBinder", "DiscoverDefaultTitleBinder", "DiscoverOneViewBinder", "DiscoverViewBinder", "LeftLogoBinder",
                "TvRadioBinder", "TwoLineHoriBinder", "OneLineHoriBinder"}) {
            assertTrue(b + " in " + services, services.contains(b));
        }

        // a wrong code is refused and asked again; the right one opens the plate and is kept
        pager.setCurrentItem(2);
        // Opening the third channel's page shows the code dialog before any of that plate loads.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_auth_code)).setText("1234");
        dialog.findViewById(R.id.btn_ensure).performClick();
        // The toast text is read after the server's answer to the wrong code comes back.
        waitFor(() -> "授权码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After a wrong code the same dialog stays open for another try.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_auth_code)).setText("8888");
        dialog.findViewById(R.id.btn_ensure).performClick();
        // The closed dialog, a list and the plate's title on screen together show that the right
        // code loaded the plate.
        waitFor(() -> !dialog.isShowing() && page(shell) != null && text(shell.getWindow().getDecorView(), "内部参考") != null);
        // The accepted code is kept in its own preferences file under the key "3".
        assertEquals("8888", RuntimeEnvironment.getApplication().getSharedPreferences("tm_qing_news_auth_code", Context.MODE_PRIVATE).getString("3", null));
    }

    // N3: an advert entry of the big-title banner that came without adverts shows its own title when its page comes
    @Test
    public void n3_bannerAdvertWithoutAdverts() {
        RecyclerView list = page(home());
        View row = row(list, rowOf(list, "BannerOutBigTitleBinder"));
        // Reads the plate bound to the view holder from its private field named "item". The
        // changes below edit that same object, so the banner sees them without any adapter
        // notification.
        Plates.Plate plate = ReflectionHelpers.getField(list.findContainingViewHolder(row), "item");
        // Marks the second entry as an advert slot with an empty advert list. Its own title, not
        // an advert's, must then show once the banner reaches it.
        plate.serviceLists.get(1).isAdv = 1;
        plate.serviceLists.get(1).advertisResps = new ArrayList<>();
        Banner banner = find(row, Banner.class);
        // Moves the banner one page forward, which fires the page-change handling that sets
        // banner_title.
        banner.setCurrentItem(banner.getCurrentItem() + 1);
        assertEquals("大标题轮播二", ((TextView) row.findViewById(R.id.banner_title)).getText().toString());
    }

    // N1: a news page left while its location is under way leaves the location free for the next page
    @Test
    public void n1_locationAfterAPageIsLeft() {
        Context app = RuntimeEnvironment.getApplication();
        // Starts a location request and tears the helper down while that request is still running,
        // as a page that was left would.
        LbsHelper.getInstance().location(app, location -> { });
        LbsHelper.getInstance().destroy();
        boolean[] answered = {false};
        LbsHelper.getInstance().location(app, location -> answered[0] = true);
        // Advances the looper 11 seconds without real waiting, so any delayed fallback posted on
        // the main thread gets to run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(answered[0]);
    }

    // N3: load-more asks the last plate's next page in its own page size (another channel's page loaded meanwhile), drawn in that plate's style
    @Test
    public void n3_loadMoreKeepsThePlateStyle() {
        BottomNavigationActivity shell = home();
        RecyclerView list = page(shell);
        ViewPager pager = main(shell).getView().findViewById(R.id.news_view_pager);
        pager.setCurrentItem(1);
        // Waits for a different list than the home one, so the second channel's page has really
        // loaded before the test returns to the first.
        waitFor(() -> page(shell) != null && page(shell) != list && page(shell).getAdapter().getItemCount() > 5);
        pager.setCurrentItem(0);
        shadowOf(getMainLooper()).idle();
        // The row count before loading more; the wait below needs it to grow.
        int before = list.getAdapter().getItemCount();
        // The page list's direct parent is the SmartRefreshLayout that drives loading more.
        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = (com.scwang.smartrefresh.layout.SmartRefreshLayout) list.getParent();
        refresh.autoLoadMore();
        waitFor(() -> list.getAdapter().getItemCount() > before);
        // The server log shows the load-more call was a POST to the information list endpoint. The
        // log text is also the failure message.
        assertTrue(server.log().toString(), server.log().stream().anyMatch(l -> l.startsWith("POST /fcinformation/Information/informationListFront")));
        List<String> binders = renderAll(list);
        // The appended items take the last plate's style, so the new last row must be drawn by
        // ThirdItemBinder.
        assertEquals("ThirdItemBinder", binders.get(binders.size() - 1));
        assertNotNull(text(row(list, binders.size() - 1), "更多新闻4"));
    }

    // N4: the bottom-tab single plate shows the base config's plate
    @Test
    public void n4_bottomTabPlate() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMNewsNavigateActivity.class)
                .putExtra("fragment_path", "com.pelnelix.ventures.tm_qing_news.ui.TMNewsBottomFragment");
        Activity activity = Robolectric.buildActivity(TMNewsNavigateActivity.class, intent).setup().get();
        waitFor(() -> page(activity) != null && page(activity).getAdapter().getItemCount() > 3);
        // The trailing "&" makes sure plate_id is exactly 1, not a longer number that starts with
        // 1.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("GET /fcinformation/Api/getIndexList?plate_id=1&")));
    }

    // N5: "more" on a plate's title opens its list, paged from the server
    @Test
    public void n5_moreList() {
        BottomNavigationActivity shell = home();
        RecyclerView list = page(shell);
        int row = -1;
        List<String> binders = renderAll(list);
        for (int i = 0; i < binders.size(); i++) {
            // No break, so row ends at the last title row showing that text. It stays -1 if no row
            // matches.
            if ("NewsTitleBinder".equals(binders.get(i)) && text(row(list, i), "更多新闻") != null) row = i;
        }
        View title = row(list, row);
        title.findViewById(R.id.news_group_more).performClick();
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertEquals(TMNewsListMoreActivity.class.getName(), next.getComponent().getClassName());
        // The plate id is passed as an int extra; 0 would mean it was missing.
        assertEquals(29, next.getIntExtra("plate_id", 0));
        Activity more = Robolectric.buildActivity(TMNewsListMoreActivity.class, next).setup().get();
        // The more list is not in a pager, so page() searches the whole window. The server's first
        // page has exactly 5 items.
        waitFor(() -> page(more) != null && page(more).getAdapter().getItemCount() == 5);
        assertEquals("更多新闻", ((TextView) more.findViewById(R.id.title)).getText().toString());

        // a refresh that finds the plate empty clears the old items
        server.route("fcinformation/Information/informationListFront", r -> Map.of("code", 200, "page", Map.of("list", List.of(), "totalPage", 0)));
        // Finds the list fragment by the tag it was added with, its class name; the fragment's
        // root view is the refresh layout.
        SmartRefreshLayout refresh = (SmartRefreshLayout) ((FragmentActivity) more).getSupportFragmentManager().findFragmentByTag(TMNewsLisMoreNoLazyFragment.class.getName()).getView();
        refresh.autoRefresh();
        // An empty answer must empty the adapter, not leave the earlier five items in place.
        waitFor(() -> page(more).getAdapter().getItemCount() == 0);
    }

    // N18 + N14: a tap on a news item opens its H5 page, which loads the article and offers the star the page allows
    @Test
    public void n18_n14_tapOpensArticlePage() throws Exception {
        // Signed in before the shell is built, so the article URL carries the user and the star
        // request is allowed.
        login(5);
        BottomNavigationActivity shell = home();
        Intent next = tapRow(shell, page(shell), "纯文字新闻");
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, next).setup().get();
        // The condition is already true, so this only runs the looper for 500 ms and lets the page
        // start loading its URL.
        waitFor(() -> true);
        WebView web = find(h5.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is built on the local server's base address; the query carries the article id,
        // 111.
        assertTrue(url, url.startsWith(server.url() + "/web/news/detail?id=111"));
        assertTrue(url, url.contains("user_id=5"));
        // the page tells it is an article that may be starred
        Object js = shadowOf(web).getJavascriptInterface("tmObj");
        // The page's JavaScript bridge is registered as "tmObj". Its callback is called directly
        // with the JSON a page would send, which turns on share and star for article 111.
        java.lang.reflect.Method callback = js.getClass().getMethod("informationCallback", String.class);
        callback.setAccessible(true);
        callback.invoke(js, "{\"informationId\":111,\"isShowShare\":1,\"isShowStar\":1,\"starId\":0,\"isReprint\":1}");
        waitFor(() -> h5.findViewById(R.id.star).getVisibility() == View.VISIBLE);
        h5.findViewById(R.id.star).performClick();
        waitFor(() -> !rows("news_stars").isEmpty());
        // The server stores the id as the string "111".
        assertEquals("111", rows("news_stars").get(0).get("information_id"));
    }

    // N18: an item with an outside address opens it as an outside page and leaves a footprint; a video opens the video module's page
    @Test
    public void n18_outsideLinkVideoAndLive() {
        login(5);
        BottomNavigationActivity shell = home();
        Intent next = tapRow(shell, page(shell), "外链新闻");
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        // External links open in the same H5 activity, with the EXTERNAL flag set and the address
        // in LOAD_URL.
        assertTrue(next.getBooleanExtra("EXTERNAL", false));
        assertEquals(server.url() + "/web/out/119", next.getStringExtra("LOAD_URL"));
        // Recording the footprint happens in the background after the tap, so the test waits for
        // the server row.
        waitFor(() -> !rows("news_footprints").isEmpty());
        assertEquals("119", rows("news_footprints").get(0).get("article_id"));
        // The first tap's intent was already taken, so this call gets the video launch. The target
        // class is compared by name only.
        assertEquals("com.pelbelio.news.mobile.live_xm.video.VideoPlayDetailActivity", tapRow(shell, page(shell), "大图视频").getComponent().getClassName());
    }

    // N15: an advert opens the advert page on its address, which the server serves
    @Test
    public void n15_advertPage() throws Exception {
        BottomNavigationActivity shell = home();
        RecyclerView list = page(shell);
        View ad = row(list, rowOf(list, "AdvertisBigBinder"));
        ad.performClick();
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertEquals(AdvertiseH5Activity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(AdvertiseH5Activity.class, next).setup().get();
        // The advert page loads the advert's address on the local server at once after setup.
        assertEquals(server.url() + "/web/fsad/h5.html?id=1", shadowOf(find(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        // Fetches the same URL over HTTP to check that the server really serves the advert page.
        assertTrue(fetch(server.url() + "/web/fsad/h5.html?id=1").contains("<h3>春季促销</h3>"));
    }

    // N17: module start-up sends the statistics (the server reads them back) and takes the scan-number setting
    @Test
    public void n17_moduleInitAndStats() throws Exception {
        // initModule runs only while this private static flag is false, so the test clears it by
        // reflection to make start-up run again.
        Field init = NewsUtils.class.getDeclaredField("sIsInit");
        init.setAccessible(true);
        init.set(null, false);
        // Set to 1 first, so reaching 0 shows that the value came from the server's setting.
        ServerConfig.showScanNum = 1;
        NewsUtils.initModule(RuntimeEnvironment.getApplication());
        waitFor(() -> !rows("news_stats").isEmpty() && ServerConfig.showScanNum == 0);
        // The stats row stores the app's package name in field "b" and the module label in field
        // "d".
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), rows("news_stats").get(0).get("b"));
        assertEquals("新闻", rows("news_stats").get(0).get("d"));
    }

    // N19: following a media account needs a login, is stored by the server, and following again cancels it
    @Test
    public void n19_followMatrix() {
        BottomNavigationActivity shell = home();
        RecyclerView list = page(shell);
        View grid = row(list, rowOf(list, "AttentionGridBinder"));
        RecyclerView accounts = grid.findViewById(R.id.grid_recycler);
        TextView follow = accounts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_attent);
        assertEquals("+ 关注", follow.getText().toString());
        follow.performClick();
        // With no user saved, the tap starts the login action and sends no follow request.
        assertEquals("com.pelnelix.ventures.nmgwywevxac.usercenter.login", shadowOf(shell).getNextStartedActivity().getAction());
        assertTrue(rows("news_follows").isEmpty());

        login(5);
        follow.performClick();
        waitFor(() -> !rows("news_follows").isEmpty());
        // The first account in the grid has matrix id 7, stored by the server as a string.
        assertEquals("7", rows("news_follows").get(0).get("matrix_id"));
        waitFor(() -> {
            // Lays the grid out again on each poll, because the button may be replaced by a
            // rebind. The holder is looked up again each time rather than reusing the old view.
            layoutAll(accounts, false);
            return "已关注".contentEquals(((TextView) accounts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_attent)).getText());
        });
        accounts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_attent).performClick();
        // A second tap on a followed account deletes the server row.
        waitFor(() -> rows("news_follows").isEmpty());
    }

    // N20: the slow live shows its first camera; choosing another plays that stream, counts the play on the SAAS server and stays chosen when the block is bound again
    @Test
    public void n20_slowLive() {
        BottomNavigationActivity shell = home();
        RecyclerView list = page(shell);
        View block = row(list, rowOf(list, "SlowLiveBinder"));
        assertTrue(((TextView) block.findViewById(R.id.tv_title)).getText().toString().contains("江边慢直播"));
        RecyclerView cameras = block.findViewById(R.id.recycler_live);
        // The camera strip scrolls sideways, so the wide layout is needed to bind position 1.
        layoutAll(cameras, true);
        cameras.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> !rows("news_live_clicks").isEmpty());
        // The play of the chosen camera is counted with live id 32.
        assertEquals("32", rows("news_live_clicks").get(0).get("live_id"));
        assertTrue(((TextView) block.findViewById(R.id.tv_title)).getText().toString().contains("山顶慢直播"));
        // Forces the block to be bound again; the chosen camera must survive this.
        list.getAdapter().notifyItemChanged(rowOf(list, "SlowLiveBinder"));
        View rebound = row(list, rowOf(list, "SlowLiveBinder"));
        assertTrue(((TextView) rebound.findViewById(R.id.tv_title)).getText().toString().contains("山顶慢直播"));
        rebound.findViewById(R.id.tv_title).performClick();
        // The title tap opens a page whose h5_url ends in the chosen stream's id, 252.
        assertTrue(shadowOf(shell).getNextStartedActivity().getStringExtra("h5_url").endsWith("id=252"));
    }
}
