/*
 * Opens the discover boards in the activities that host them and checks what they show and what
 * they open. Each test starts the local server. await polls a condition up to 200 times, each time
 * sleeping 50 ms and advancing the main looper by 100 ms, so network replies posted to the main
 * thread get handled. texts lays out RecyclerViews at a fixed size and collects visible, non-empty
 * texts in view order. tap clicks the nearest clickable ancestor of a text. Together these let the
 * tests read and drive a screen by its labels.
 */
package com.pelnelix.ventures.tm_discover;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnelix.ventures.bean.TMUser;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_discover.pojo.Plates;
import com.pelnelix.ventures.tm_discover.ui.CommonActivity;
import com.pelnelix.ventures.tm_discover.ui.CommonH5Activity;
import com.pelnelix.ventures.tm_discover.viewbinder.NineImageBinder;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.drakeet.multitype.MultiTypeAdapter;

import server.AppServer;
import server.LocalServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.KitTests.find;
import static server.KitTests.pick;
import static server.KitTests.withText;

/** The discover boards, reached by class name as the app reaches them, and a web service page. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverBoardTest {

    private AppServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * At most 200 rounds, about 10 s of real time and 20 s of looper time. The condition is
     * checked once more after the loop, so a timeout fails the test instead of passing quietly.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The visible texts under a view, in view order. */
    private static List<String> texts(View v, List<String> out) {
        // A RecyclerView binds rows only after measure and layout. A fixed 1080 by 6000 size lets
        // every row of these short lists be bound before its texts are read.
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1080, 6000);
        }
        // Hidden and empty TextViews are skipped. Children are visited depth-first in index order,
        // so the list follows the on-screen order the assertions compare against.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Labels inside rows usually carry no listener themselves, so the loop climbs parents until it
     * finds one; the text must sit under a view that has a click listener.
     */
    private static void tap(View root, String text) {
        View v = withText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    // D1: the discover board as TMNewsNavigateActivity opens it (navigate2Discover): weather tile, service grid,
    // titled services; a native service opens in the service host
    @Test
    public void d1_discoverBoard() throws Exception {
        // The coarse-location grant lets the board take its one-shot location for the weather
        // tile; the next test leaves it out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(app, TMNewsNavigateActivity.class) // as navigate2Discover sends it
                .putExtra("fragment_path", "com.pelnelix.ventures.tm_discover.ui.TMDiscoverMainFragment").putExtra("title_name", "发现");
        Activity board = Robolectric.buildActivity(TMNewsNavigateActivity.class, intent).setup().get();
        View root = board.findViewById(android.R.id.content);
        // The service heading shows up only after the board's list has loaded, so it marks when
        // all the texts can be read.
        await(() -> texts(root, new ArrayList<>()).contains("便民服务"));
        List<String> shown = texts(root, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("发现", "天气", "天气预报", "快递查询", "便民服务", "违章查询", "文字识别", "办事指南")));
        // No json_parameter is sent on this path, and the board asks for plate 2.
        assertTrue(server.log().contains("GET /fcfind/Api/getIndexList?plate_id=2"));
        // the weather tile fills in after the one-shot location (no district here: the code's fallback district)
        await(() -> texts(root, new ArrayList<>()).contains("多云 18°"));

        // The label is tapped through its clickable row, and the board must start the native
        // service host with the service's class name.
        tap(root, "违章查询");
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.pelnelix.ventures.violation.inquiry.view.TMViolationFragment", next.getStringExtra("android_src"));
    }

    // D1: without the location permission the board still loads and its refresh ends, with the app's message
    @Test
    public void d1_boardWithoutLocationPermission() throws Exception {
        // No location permission is granted here; plate 4 comes from json_parameter.
        Intent intent = new Intent(app, CommonActivity.class).putExtra("android_src", "com.pelnelix.ventures.tm_discover.ui.TMDiscoverMainFragment")
                .putExtra("json_parameter", "{\"plate_id\":\"4\"}");
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        View root = host.findViewById(android.R.id.content);
        // This toast is the app's message when the location permission is missing.
        await(() -> "获取定位权限失败".equals(ShadowToast.getTextOfLatestToast()));
        // The fragment's root view is its refresh layout, whose state goes back to None when the
        // refresh has ended.
        RefreshLayout refresh = (RefreshLayout) host.getSupportFragmentManager().findFragmentById(R.id.content_ll).getView();
        await(() -> refresh.getState() == RefreshState.None);
        assertTrue(texts(root, new ArrayList<>()).contains("违章查询"));
        // The plate id from json_parameter is the one used in the board's request.
        assertTrue(server.log().contains("GET /fcfind/Api/getIndexList?plate_id=4"));
    }

    // D2: the two-pane board: plates on the left, the chosen plate's services on the right
    @Test
    public void d2_twoPaneBoard() throws Exception {
        Intent intent = new Intent(app, CommonActivity.class).putExtra("android_src", "com.pelnelix.ventures.tm_discover.ui.TMDiscoverMain2Fragment");
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        RecyclerView menu = host.findViewById(R.id.rv_menu);
        RecyclerView subMenu = host.findViewById(R.id.rv_sub_menu);
        // Both plates have arrived once the left list holds two items; the right list then shows
        // the first plate's services.
        await(() -> menu.getAdapter().getItemCount() == 2);
        assertEquals("[生活, 出行]", texts(menu, new ArrayList<>()).toString());
        assertEquals("[天气预报, 快递查询]", texts(subMenu, new ArrayList<>()).toString());

        // Tapping a plate rebuilds the right list at once, so it is read without waiting.
        tap(menu, "出行");
        assertEquals("[违章查询]", texts(subMenu, new ArrayList<>()).toString());
        tap(subMenu, "违章查询");
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals("com.pelnelix.ventures.violation.inquiry.view.TMViolationFragment", next.getStringExtra("android_src"));
    }

    // D4: a web service opens with the member's token; its share copies the page link without the token
    @Test
    public void d4_serviceWebPageAndShare() {
        // A saved member with id 7 and token tk; the page must append both to the loaded address.
        TMSharedPUtil.saveTMUser(app, new Gson().fromJson("{\"member_id\":7,\"member_name\":\"u7\",\"token\":\"tk\"}", TMUser.class));
        Intent intent = new Intent(app, CommonH5Activity.class).putExtra("title", "办事指南")
                .putExtra("load_url", server.url() + "/discover/page/guide");
        CommonH5Activity page = Robolectric.buildActivity(CommonH5Activity.class, intent).setup().get();
        // Idling the looper lets the page start loading, so the web view has a last loaded URL.
        shadowOf(getMainLooper()).idle();
        assertEquals("办事指南", ((TextView) page.findViewById(R.id.dc_title_tv)).getText().toString());
        WebView web = find(page.findViewById(R.id.common_content_ll), WebView.class);
        assertEquals(server.url() + "/discover/page/guide?fc_token=tk&user_id=7", shadowOf(web).getLastLoadedUrl());

        page.findViewById(R.id.image_share).performClick();
        pick("复制链接");
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the load_url without the appended token and user id.
        assertEquals(server.url() + "/discover/page/guide", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    // D1: an image tile that is bound again (recycled) opens the service it shows now
    @Test
    public void d1_reboundImageTileOpensItsService() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare adapter and binder are used outside any screen, so only the binder's own click
        // handling is tested.
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        adapter.register(Plates.Service.class, new NineImageBinder());
        List<Object> items = new ArrayList<>();
        for (String src : new String[]{"com.example.First", "com.example.Second"}) {
            Plates.Service service = new Plates.Service();
            // Both services get the same type, so only androidSrc tells them apart.
            service.serviceType = 1;
            service.androidSrc = src;
            service.img = "http://127.0.0.1/" + src + ".png";
            items.add(service);
        }
        adapter.setItems(items);
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new GridLayoutManager(activity, 3));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        // Binding the same holder a second time copies a recycled tile. The click must then open
        // the service from the last bind, which is the second one.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        holder.itemView.findViewById(R.id.image_icon).performClick();
        assertEquals("com.example.Second", shadowOf(activity).getNextStartedActivity().getStringExtra("android_src"));
    }
}
