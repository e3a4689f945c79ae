/*
 * Drives the live room end to end under Robolectric against a local server that is started fresh
 * for each test. Each test opens one or more LiveRoomActivity instances through the same start
 * call the lists use. It then polls the paused main looper until the views show what the server
 * sent over HTTP and the WebSocket. The fields hold the shared state: the server, the application,
 * and every activity controller opened. tearDown takes those controllers down before it stops the
 * server. The TmDevkit singleton and the process-wide animator duration scale are reset on both
 * sides of every test, so no test sees another's hosts or animation timing. The helpers flatten
 * views into the text a viewer would read, and assertions compare that text.
 */
package com.ixnevex.fc.android.elive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.fc.android.elive.pojo.WsCustomPojo;
import com.ixnevex.fc.android.elive.rtc.RTCUtils;
import com.ixnevex.fc.android.elive.rtc.view.TrackView;
import com.ixnevex.fc.android.elive.ui.RTCRoomFragment;
import com.ixnevex.fc.android.elive.ws.WsClient;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNRTCEngineEventListener;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.ixnevex.fc.android.elive.ui.LiveGoodsFragment;
import com.ixnevex.fc.android.elive.ui.LiveInfoFragment;
import com.ixnevex.fc.android.elive.ui.LiveRoomActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.AppServer;
import server.LocalServer;
import server.RtcEndpoints;

/** The live room (E1-E4) against the server replacement: its SaaS endpoints and its WebSocket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LiveRoomTest {

    /**
     * Started in setUp and stopped in tearDown. Tests read its base URL to build expected stream
     * addresses, and read its store to see what the app sent.
     */
    private AppServer server;
    private Application app;
    /**
     * Every room opened by open(), kept so that tearDown can take each one through pause, stop and
     * destroy before the server goes away.
     */
    private final List<ActivityController<LiveRoomActivity>> rooms = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server is started before the devkit is cleared, so the devkit the activity builds
        // next holds this server's hosts and not those of an earlier test.
        server = LocalServer.start();
        resetDevkit();
        // the room floats a heart every 800 ms: animations end at once, or the paused clock never idles
        durationScale(0);
    }

    @After
    public void tearDown() throws Exception {
        // Rooms are shut down first, and the looper is then drained while the server still
        // answers, so callbacks posted during destroy can still run.
        for (ActivityController<LiveRoomActivity> c : rooms) c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        resetDevkit();
        // Puts normal animation timing back, because the scale is global to the process and would
        // otherwise leak into later tests.
        durationScale(1);
    }

    /**
     * Reached through reflection on the static method, hence the null receiver. A scale of 0 makes
     * each animation finish on its first frame.
     */
    private static void durationScale(float scale) throws Exception {
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, scale);
    }

    /** TmDevkit is a process-wide singleton holding the hosts of the config it was created with. */
    private static void resetDevkit() throws Exception {
        // Sets the static sTmDevkit field to null, which drops the instance together with the
        // hosts it was created with.
        Field f = TmDevkit.class.getDeclaredField("sTmDevkit");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Adds member 5 to the server's members table. It also saves the same map, round-tripped
     * through Gson into a TMUser, as the app's signed-in user. Id 5 is what R1 later matches
     * against the track window's user id and the accept message's target.
     */
    private void signIn() {
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("member_id", 5);
        member.put("member_name", "小李");
        member.put("head_pic", "");
        member.put("token", "tok5");
        server.store.insert("members", member);
        TMSharedPUtil.saveTMUser(app, new Gson().fromJson(new Gson().toJson(member), TMUser.class));
    }

    /** Opens a room the way the Live2 lists do (LiveUtils: LiveRoomActivity.start(ctx, id, plateId, themeId)). */
    private LiveRoomActivity open(long liveId) throws Exception {
        // The shadow application records the intent that start() builds instead of launching it.
        // The next line takes that intent back, so the activity is built from exactly those extras
        // (live id 1, plate 3, theme 7).
        LiveRoomActivity.start(app, liveId, 3, 7);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() runs create, start, postCreate, resume and visible in order. The controller is
        // kept in rooms for tearDown.
        ActivityController<LiveRoomActivity> c = Robolectric.buildActivity(LiveRoomActivity.class, intent).setup();
        rooms.add(c);
        LiveRoomActivity a = c.get();
        // The anchor's name appears only after the room details have come back from the server, so
        // when open() returns the room is loaded.
        await(() -> text(a.findViewById(R.id.tv_name)).equals("小田主播"));
        return a;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Allows up to 15 seconds of wall time. Each round moves the paused main looper 100 ms
        // forward so that posted and delayed main-thread work runs. It then sleeps 10 ms so that
        // network and socket threads can deliver. Either step alone could leave a condition that
        // never comes true.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            // This fails only once the deadline has passed and the condition is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The texts a view shows, in view order. */
    private static String text(View v) {
        // A null or hidden view counts as empty, so a present but invisible view adds no text.
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                // Non-empty child texts are joined depth first with single spaces. For example,
                // children reading "a", "" and "b" give "a b", and a TextView's own text is
                // returned without looking deeper.
                if (!t.isEmpty()) sb.append(sb.length() == 0 ? "" : " ").append(t);
            }
        }
        return sb.toString();
    }

    /** One text per row of a list. */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // getChildCount counts only the rows laid out in the RecyclerView, not every item in its
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i)));
        return out;
    }

    private static String playing(LiveRoomActivity a) {
        // The shadow VideoView keeps the URI it was last given, which is how the tests tell which
        // stream or video is on.
        return shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoURIString();
    }

    private static View child(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // Reports the text of every row, so a failure shows what the list actually held.
        throw new AssertionError("no row with " + text + " in " + rows(list));
    }

    private static <T extends Fragment> T fragment(LiveRoomActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // Returns null when no fragment of that type is attached, which lets tests wait for a
        // panel to close.
        return null;
    }

    private static int viewers(LiveRoomActivity a) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(R.id.user_rv)).getAdapter();
        // The number of items in the viewer list's adapter, or 0 until an adapter has been set.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    // E1: the room's anchor, state and counts, its stream, the greeting and the comment history; camera switch
    @Test
    public void e1_roomShowsDetailsStreamAndComments() throws Exception {
        // Live 1 on the server should report a live state, 12 likes and 230 fans. Its stream
        // address is the server URL followed by the media path for camera 101.
        LiveRoomActivity a = open(1);
        assertEquals("直播中", text(a.findViewById(R.id.tv_live_status)));
        assertEquals("12", text(a.findViewById(R.id.tv_like_num)));
        assertEquals("230", text(a.findViewById(R.id.tv_fans_num)));
        assertEquals(server.url() + "/live/media/1/101.m3u8", playing(a));
        RecyclerView messages = a.findViewById(R.id.msg_recycler_view);
        // Waits for exactly three rows: the room's greeting first, then two history comments, with
        // the admin's comment carrying its role prefix.
        await(() -> rows(messages).size() == 3);
        assertEquals(Arrays.asList("欢迎来到直播间，请文明发言", "老张： 画面很清楚", "[管理员] 直播助理： 下午三点抽奖"), rows(messages));
        // this viewer's heartbeat is counted online
        await(() -> text(a.findViewById(R.id.tv_scan_num)).equals("1"));

        // The settings icon opens the camera picker. Choosing the second camera switches the
        // VideoView to camera 102's stream, and the bottom menu stays shown.
        a.findViewById(R.id.imv_setting).performClick();
        RecyclerView cameras = a.findViewById(R.id.camera_recycler_view);
        await(() -> rows(cameras).equals(Arrays.asList("主机位", "田边机位")));
        child(cameras, "田边机位").performClick();
        assertEquals(server.url() + "/live/media/1/102.m3u8", playing(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_menu).getVisibility());
    }

    // E2: two viewers in one room: a guest is sent to sign in; a comment sent by one shows in the other, likes count
    @Test
    public void e2_commentAndLikeReachTheOtherViewer() throws Exception {
        LiveRoomActivity a = open(1);
        LiveRoomActivity b = open(1);
        // Both rooms must list at least one viewer, so both sockets are in the room before
        // anything is sent.
        await(() -> viewers(a) >= 1 && viewers(b) >= 1);

        // While signed out, send starts the login action instead of posting, so the next started
        // intent is the login screen.
        a.findViewById(R.id.tv_input).performClick();
        ((TextView) a.findViewById(R.id.et_input)).setText("好看");
        a.findViewById(R.id.tv_send).performClick();
        assertEquals(app.getPackageName() + ".usercenter.login", shadowOf(app).getNextStartedActivity().getAction());

        // After signing in, the same button posts the text that is still in the input.
        signIn();
        a.findViewById(R.id.tv_send).performClick();
        RecyclerView other = b.findViewById(R.id.msg_recycler_view);
        // The other room gets the comment through the socket. The server stored it under the
        // signed-in member's name, and the sender's input is cleared.
        await(() -> rows(other).contains("小李： 好看"));
        assertEquals("小李", server.store.find("live_comments", "content", "好看").get(0).get("user_name"));
        assertEquals("", text(a.findViewById(R.id.et_input)));

        // One tap on the gift icon is a like, so the other viewer's count goes from 12 to 13.
        // Reading the details endpoint directly shows favour_count 13, which means the like was
        // stored and not only broadcast.
        a.findViewById(R.id.imv_gift).performClick();
        await(() -> text(b.findViewById(R.id.tv_like_num)).equals("13"));
        String details = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/live/api/room/details?live_id=1").build())
                .execute().body().string();
        assertTrue(details, details.contains("\"favour_count\":13"));
    }

    // E3: the intro and the image-text feed beside the overlay; an image opens the viewer
    @Test
    public void e3_introAndImageTextFeed() throws Exception {
        LiveRoomActivity a = open(1);
        ViewPager pager = a.findViewById(R.id.view_pager);
        // The pager has two pages, the overlay at 0 and the info page at 1. The info fragment is
        // looked up by type and awaited, because it is made only when its page is shown.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        await(() -> fragment(a, LiveInfoFragment.class) != null && fragment(a, LiveInfoFragment.class).getView() != null);
        RecyclerView list = fragment(a, LiveInfoFragment.class).getView().findViewById(R.id.recycler_view);
        await(() -> rows(list).size() >= 5);
        List<String> rows = rows(list);
        // The rows, in order: a more link, the feed title, then the entries oldest first, each
        // showing anchor and time. The second entry is checked with startsWith because more text
        // follows in its row.
        assertEquals("查看更多", rows.get(0));
        assertEquals("图文直播", rows.get(1));
        assertEquals("小田主播 2020-04-01 09:00:00 开播啦", rows.get(2).trim());
        assertTrue(rows.get(3), rows.get(3).startsWith("小田主播 2020-04-01 09:10:00 田里的新苗"));

        // The entry's nested list holds two images. Clicking the second opens a dialog whose
        // content root is a ViewPager over both images, starting at index 1.
        RecyclerView images = child(list, "田里的新苗").findViewById(R.id.recycler_view);
        await(() -> images.getChildCount() == 2);
        images.getChildAt(1).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertNotNull(viewer);
        assertTrue(viewer.isShowing());
        ViewPager pages = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
    }

    // E4: the recommended goods float in; the goods list with its hot copy; buy opens the goods page and tells the room; explanation video
    @Test
    public void e4_goodsListBuyAndExplanation() throws Exception {
        // Signed in before opening, so that the buy notice can name this member.
        signIn();
        LiveRoomActivity a = open(1);
        // The recommended goods card appears only once the server has pushed it, so it is awaited.
        await(() -> text(a.findViewById(R.id.floating_goods)).startsWith("主播推荐 土鸡蛋 30 枚 ¥45.00"));
        await(() -> viewers(a) >= 1);

        a.findViewById(R.id.imv_goods).performClick();
        await(() -> fragment(a, LiveGoodsFragment.class) != null && fragment(a, LiveGoodsFragment.class).getView() != null);
        RecyclerView goods = fragment(a, LiveGoodsFragment.class).getView().findViewById(R.id.recycler_view);
        // Five rows: two section headers, the hot item, and two goods. Only the tea has a
        // struck-through price and an explanation button.
        await(() -> rows(goods).size() == 5);
        assertEquals(Arrays.asList("热卖商品", "热卖 土鸡蛋 30 枚 ¥45.00 去购买", "全部商品",
                "2 高山春茶 ¥88.00 ¥128.00 看讲解 去购买", "1 土鸡蛋 30 枚 ¥45.00 去购买"), rows(goods));

        // Buying opens the devkit's H5 page on the goods address and closes the goods panel. The
        // room then shows the buy notice naming the signed-in member.
        child(goods, "高山春茶").findViewById(R.id.buy_now).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertTrue(page.getComponent().getClassName().endsWith("devkit.web.H5Activity"));
        assertTrue(page.getExtras().toString(), page.getExtras().toString().contains(server.url() + "/shop/goods/5001"));
        await(() -> fragment(a, LiveGoodsFragment.class) == null);
        await(() -> text(a.findViewById(R.id.buy_view)).equals("小李正在去买"));

        // The panel is opened again because buying closed it. A new list is looked up because the
        // old fragment's view is gone.
        a.findViewById(R.id.imv_goods).performClick();
        await(() -> fragment(a, LiveGoodsFragment.class) != null && fragment(a, LiveGoodsFragment.class).getView() != null);
        RecyclerView again = fragment(a, LiveGoodsFragment.class).getView().findViewById(R.id.recycler_view);
        await(() -> rows(again).size() == 5);
        // The explanation button switches the VideoView to the goods video and shows a back
        // button. Tapping back returns to camera 101's stream.
        child(again, "高山春茶").findViewById(R.id.tv_explain).performClick();
        assertEquals(server.url() + "/live/media/goods/301.mp4", playing(a));
        assertEquals("返回直播", text(a.findViewById(R.id.tv_back_live)));
        a.findViewById(R.id.tv_back_live).performClick();
        assertEquals(server.url() + "/live/media/1/101.m3u8", playing(a));
    }

    // R1: the anchor accepts the signed-in viewer's co-host request; the viewer joins the RTC room with the room's
    // token, publishes audio and camera, the anchor's tracks show in a window; kicked out, the viewer leaves
    @Test
    public void r1_coHostJoinsShowsTheAnchorAndLeavesWhenKicked() throws Exception {
        signIn();
        // Camera, microphone and storage are granted in advance, so that joining and publishing
        // are not held up by permission requests.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        LiveRoomActivity a = open(1);
        await(() -> viewers(a) >= 1);

        // the anchor: in the RTC room as master, and on the room's socket
        List<QNTrackInfo> anchorTracks = new ArrayList<>();
        // A one-element array, so the listener lambda can reach the engine it is passed to before
        // the variable has been assigned.
        QNRTCEngine[] anchor = new QNRTCEngine[1];
        // A dynamic proxy answers every listener method with null and acts on only one: when the
        // room reports CONNECTED, the anchor publishes its tracks. Publishing therefore waits
        // until the join has finished.
        anchor[0] = RTCUtils.INSTANCE.createQNRTCEngine(app, (QNRTCEngineEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{QNRTCEngineEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRoomStateChanged") && args[0] == QNRoomState.CONNECTED) anchor[0].publishTracks(anchorTracks);
                    return null;
                }));
        // The anchor's audio and camera tracks are master tracks. The list is filled before
        // joinRoom, so it is complete by the time CONNECTED arrives.
        anchorTracks.add(anchor[0].createTrackInfoBuilder().setSourceType(QNSourceType.AUDIO).setMaster(true).create());
        anchorTracks.add(anchor[0].createTrackInfoBuilder().setSourceType(QNSourceType.VIDEO_CAMERA).setMaster(true).create());
        anchor[0].startCapture();
        // The token names the app, room live1, user m1 and the admin role. m1 is the user id the
        // viewer's second window must show.
        anchor[0].joinRoom(RtcEndpoints.roomToken("live-app", "live1", "m1", "admin"), "master");
        // A second socket client plays the anchor on the room's socket. When the server's bind
        // message arrives with a client_id, it answers with bind data for room 1 and member 1, and
        // it records every message it receives.
        WsClient socket = new WsClient();
        List<String> bound = new ArrayList<>();
        socket.setOnMessageListener(m -> {
            if (m.contains("\"bind\"")) {
                String id = new Gson().fromJson(m, JsonObject.class).get("client_id").getAsString();
                socket.sendByBase64(new Gson().toJson(socket.createBindData(1, id, 1L)));
            }
            bound.add(m);
            return Unit.INSTANCE;
        });
        socket.connect(TmDevkit.getInstance().getWsHost());
        // Waits for bind_done, so the accept sent later comes from a client the server has already
        // bound.
        await(() -> bound.contains("{\"type\":\"bind_done\"}"));

        // Asking to co-host shows the waiting tip. The anchor's accept is then addressed to member
        // 5, the signed-in viewer.
        a.findViewById(R.id.tv_rtc_room).performClick();
        await(() -> text(a.findViewById(R.id.tv_top_tips)).equals("等待主播接受..."));
        WsCustomPojo accept = new WsCustomPojo();
        accept.setType(WsCustomPojo.TYPE_CHAT_ACCEPT);
        accept.setToId(5L);
        socket.sendByBase64(socket.createSendModel(accept, 1, 1L));

        // Accepting opens the RTC fragment and turns the button into its end label. Window a shows
        // the viewer's own audio and camera, window b shows the anchor's two tracks, and the
        // anchor sees two users in the room.
        await(() -> fragment(a, RTCRoomFragment.class) != null && fragment(a, RTCRoomFragment.class).getView() != null);
        assertEquals("结束连麦", text(a.findViewById(R.id.tv_rtc_room)));
        View rtc = fragment(a, RTCRoomFragment.class).getView();
        TrackView mine = rtc.findViewById(R.id.track_window_a);
        TrackView other = rtc.findViewById(R.id.track_window_b);
        await(() -> "m1".equals(other.getUserId()) && other.getVisibility() == View.VISIBLE);
        assertEquals("5", mine.getUserId());
        assertEquals(2, mine.getTrackInfoList().size());
        assertEquals(2, other.getTrackInfoList().size());
        await(() -> anchor[0].getUserList().size() == 2);

        // The anchor kicks user 5, which closes the fragment and brings back the request label.
        // The socket and engine are closed here because tearDown handles only the rooms.
        anchor[0].kickOutUser("5");
        await(() -> fragment(a, RTCRoomFragment.class) == null);
        assertEquals("申请连麦", text(a.findViewById(R.id.tv_rtc_room)));
        socket.close();
        anchor[0].destroy();
    }
}
