/*
 * Robolectric tests of the disclose home reached through the bottom-navigation shell, each against
 * a fresh in-process AppServer started in setUp and stopped in tearDown. openHome builds the shell
 * activity, selects its tab and waits for the fragment to land in the content container; ids reads
 * report ids straight from a list's adapter data. Tests then click views, wait for the server's
 * answers to reach the lists, and check both what the app shows and what the server recorded in
 * server.store or its request log.
 */
package org.quavetor.app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavetor.app.R;
import org.quavetor.app.model.Disclose;
import org.quavetor.lib.ui.SingleFmActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.quavetor.app.DiscloseTestSupport.signIn;
import static org.quavetor.app.DiscloseTestSupport.startServer;
import static org.quavetor.app.DiscloseTestSupport.texts;
import static org.quavetor.app.DiscloseTestSupport.waitFor;
import static org.quavetor.app.DiscloseTestSupport.withText;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DiscloseHomeTest {

    /**
     * Fresh for every test, so rows one test inserts or causes the server to write do not carry
     * over to the next.
     */
    private AppServer server;
    /**
     * Set by openHome; tests read the intents the shell started from its shadow.
     */
    private BottomNavigationActivity shell;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The shell as the app opens it, on its 爆料 tab (the home named by class in the base config). */
    private DiscloseHomeFragment openHome() {
        // setup() drives the activity through create, start, resume and visible, so its views
        // exist before the tab is looked up.
        shell = Robolectric.buildActivity(BottomNavigationActivity.class).setup().get();
        ((TabLayout) shell.findViewById(com.pelnelix.ventures.navigation.R.id.navigation_tabs)).getTabAt(3).select();
        // The tab's fragment appears in the container only after the main looper runs, hence the
        // wait rather than an immediate lookup.
        waitFor(() -> shell.getSupportFragmentManager().findFragmentById(com.pelnelix.ventures.navigation.R.id.navigation_content) != null);
        Fragment home = shell.getSupportFragmentManager().findFragmentById(com.pelnelix.ventures.navigation.R.id.navigation_content);
        // Fails with ClassCastException if the selected tab shows any other fragment.
        return (DiscloseHomeFragment) home;
    }

    @SuppressWarnings("unchecked")
    private static List<String> ids(Fragment f, int list) {
        // Reading adapter data rather than child views also counts rows the RecyclerView has not
        // laid out.
        RecyclerView rv = f.getView().findViewById(list);
        List<String> ids = new ArrayList<>();
        // Unchecked cast: the adapter is taken to be a BaseQuickAdapter over Disclose; getNews_id
        // gives the id the server stores as news_id.
        for (Disclose d : ((BaseQuickAdapter<Disclose, ?>) rv.getAdapter()).getData()) ids.add(d.getNews_id());
        return ids;
    }

    // Q1: the shell's 爆料 tab opens the home: column tabs and header, the column's newest reports and
    // its hot one; another column; a row opens the detail; publishing asks a logged-out user to log in
    @Test
    public void q1_homeFromTheShellTab() {
        DiscloseHomeFragment home = openHome();
        // Both lists load from separate requests, so the test waits for both before asserting
        // either.
        waitFor(() -> ids(home, R.id.rv_content).size() == 2 && ids(home, R.id.rv_hot).size() == 1);
        // Newest first: 102 comes before 101.
        assertEquals(asList("102", "101"), ids(home, R.id.rv_content));
        assertEquals(asList("101"), ids(home, R.id.rv_hot));
        List<String> shown = texts(home.getView());
        assertTrue(shown.toString(), shown.containsAll(asList("城市", "民生", "城市报料", "简介：身边的事，随手拍下来", "河滨公园的垃圾桶满了没人清理")));
        // At least one shown text is a relative age: digits followed by 天前.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("\\d+天前")));

        // Switching to the 民生 column reloads the content list, which then holds only 103.
        withText(home.getView().findViewById(R.id.magic_disclose), "民生").performClick();
        waitFor(() -> ids(home, R.id.rv_content).equals(asList("103")));
        assertTrue(texts(home.getView()).contains("民生热线"));

        RecyclerView list = home.getView().findViewById(R.id.rv_content);
        // The row at adapter position 1 is the one for 103, as the extra checked below shows;
        // position 0 comes before it in the adapter.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(shell).getNextStartedActivity();
        assertEquals(DiscloseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the report's id as the "paramStr" string extra.
        assertEquals("103", detail.getStringExtra("paramStr"));

        // This test never calls signIn, so publishing meets the logged-out dialog.
        home.getView().findViewById(R.id.ivPublishDisclose).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("未登录，请登录"));
        ask.findViewById(com.example.componentslib.R.id.btn_confirm).performClick();
        // Confirming starts the login by action, built from the application's package name plus
        // ".usercenter.login".
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".usercenter.login", shadowOf(shell).getNextStartedActivity().getAction());
    }

    // Q13: a like on a row earns the configured like points; a dislike after it gives them back
    @Test
    public void q13_votesEarnAndGiveBackPoints() {
        // Votes are recorded against member 7, the uid the points and vote rows are looked up by
        // below.
        signIn(7, "小明");
        DiscloseHomeFragment home = openHome();
        waitFor(() -> ids(home, R.id.rv_hot).size() == 1);
        // The row view is kept, and the dislike below is clicked on this same view.
        View row = ((RecyclerView) home.getView().findViewById(R.id.rv_hot)).getChildAt(0);
        row.findViewById(R.id.tv_like).performClick();
        // The server writes the points row only after the like request reaches it, so the test
        // waits for it.
        waitFor(() -> server.store.find("disclose_points", "uid", "7").size() == 1);
        Map<String, Object> earned = server.store.find("disclose_points", "uid", "7").get(0);
        // One point, with its remark and from_component "bursta01", is the like's award.
        assertEquals(asList(1, "点赞增加积分", "bursta01"), asList(earned.get("point"), earned.get("remarks"), earned.get("from_component")));
        // The like also shows in the adapter's own data: agree reads 13.
        assertEquals(13, ((BaseQuickAdapter<Disclose, ?>) ((RecyclerView) home.getView().findViewById(R.id.rv_hot)).getAdapter()).getData().get(0).getAgree());

        row.findViewById(R.id.tv_dislike).performClick();
        waitFor(() -> server.store.find("disclose_points", "uid", "7").size() == 2);
        // The second points row in insertion order takes the award back with -1.
        Map<String, Object> back = server.store.find("disclose_points", "uid", "7").get(1);
        assertEquals(asList(-1, "取消点赞减少积分"), asList(back.get("point"), back.get("remarks")));
        // After the dislike, member 7's first vote row reads type 2.
        assertEquals(2, server.store.find("disclose_votes", "uid", "7").get(0).get("type"));
    }

    // Q12: the generic host shows the fragment its intent names, with the arguments given (here the
    // hot list the home's "热门" opens); without a name it closes
    @Test
    public void q12_singleFragmentHost() {
        DiscloseHomeFragment home = openHome();
        waitFor(() -> ids(home, R.id.rv_hot).size() == 1);
        // The hot entry starts an intent; Robolectric does not launch started activities, so the
        // test builds the host from that intent itself.
        withText(home.getView(), "热门爆料 >").performClick();
        Intent hot = shadowOf(shell).getNextStartedActivity();
        SingleFmActivity host = Robolectric.buildActivity(SingleFmActivity.class, hot).setup().get();
        Fragment shown = host.getSupportFragmentManager().findFragmentById(com.example.componentslib.R.id.fl_content);
        assertTrue(shown instanceof DiscloseListFragment);
        // The home passes its column id "1" through the fragment's arguments.
        assertEquals("1", shown.getArguments().getString("special_column_id"));
        assertTrue(texts(shown.getView()).contains("热门"));

        // An intent that names no fragment: the host finishes during setup.
        SingleFmActivity empty = Robolectric.buildActivity(SingleFmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SingleFmActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }

    // Loading more after the last full page: the empty page keeps the list shown
    @Test
    public void emptyNextPageKeepsTheList() {
        // Eighteen extra reports in column 1, ids 300 to 317, each one minute later than the one
        // before.
        for (int i = 0; i < 18; i++) {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("news_id", String.valueOf(300 + i));
            b.put("uid", "9004");
            b.put("special_column_id", "1");
            b.put("status", 1);
            b.put("burst_content", "第" + i + "条");
            b.put("created_at", "2026-11-20 10:" + (10 + i) + ":00");
            server.store.insert("disclose_bursts", b);
        }
        DiscloseHomeFragment home = openHome();
        // Twenty rows make a full first page, so load-more asks the server for another.
        waitFor(() -> ids(home, R.id.rv_content).size() == 20);
        ((SmartRefreshLayout) home.getView().findViewById(R.id.refresh_layout)).autoLoadMore();
        // Two burstList requests in the log: the first page and the load-more one.
        waitFor(() -> server.log().stream().filter(l -> l.contains("burstList")).count() == 2);
        // Waiting for loading to stop ensures the empty second page was handled before counting.
        waitFor(() -> !((SmartRefreshLayout) home.getView().findViewById(R.id.refresh_layout)).isLoading());
        // The empty page leaves all 20 rows in place rather than clearing the list.
        assertEquals(20, ids(home, R.id.rv_content).size());
    }
}
