/*
 * Runs two real engines against a local app server that each test starts, and checks how they join
 * a room, publish, subscribe, kick and leave. setUp writes the server's address into the
 * preferences under the config and MCS keys before any engine is created. Each engine reports to
 * its own Events recorder, and that recorder publishes the local tracks once the room is
 * CONNECTED. Callbacks reach the recorders through the main looper, so every wait goes through
 * await, which keeps idling that looper. The last test drives a WebSocketChannel by hand to check
 * the order of its open and close.
 */
package com.qiniu.droid.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.droid.rtc.model.QNAudioDevice;
import com.qiniu.droid.rtc.net.ServerUrls;
import com.qiniu.droid.rtc.room.WebSocketChannel;
import com.qiniu.droid.rtc.room.WebSocketListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.AppServer;
import server.RtcEndpoints;

/** R1 at the engine's API: two engines meet in one room through the local signalling. */
@RunWith(RobolectricTestRunner.class)
public class QNRTCEngineTest {

    private AppServer server;
    /**
     * Every engine made in a test is kept here so tearDown can destroy it, even when an assertion
     * fails partway through.
     */
    private final List<QNRTCEngine> engines = new ArrayList<>();

    /** Records the callbacks the tests look at. */
    static class Events implements QNRTCEngineEventListener {
        final List<QNRoomState> states = new ArrayList<>();
        final List<String> joined = new ArrayList<>();
        final List<String> left = new ArrayList<>();
        final List<QNTrackInfo> published = new ArrayList<>();
        final List<QNTrackInfo> subscribed = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        String kickedBy;
        /**
         * join sets engine and local; forgedTokenIsRefused leaves local null, so that engine never
         * publishes.
         */
        QNRTCEngine engine;
        List<QNTrackInfo> local;

        @Override public void onRoomStateChanged(QNRoomState state) {
            states.add(state);
            // Publishing waits for the CONNECTED callback rather than following joinRoom, so the
            // tracks go out only after the room has been joined.
            if (state == QNRoomState.CONNECTED && local != null) engine.publishTracks(local);
        }
        @Override public void onRoomLeft() { }
        @Override public void onRemoteUserJoined(String id, String data) { joined.add(id + "/" + data); }
        @Override public void onRemoteUserReconnecting(String id) { }
        @Override public void onRemoteUserReconnected(String id) { }
        @Override public void onRemoteUserLeft(String id) { left.add(id); }
        @Override public void onLocalPublished(List<QNTrackInfo> list) { published.addAll(list); }
        @Override public void onRemotePublished(String id, List<QNTrackInfo> list) { }
        @Override public void onRemoteUnpublished(String id, List<QNTrackInfo> list) { }
        @Override public void onRemoteUserMuted(String id, List<QNTrackInfo> list) { }
        @Override public void onSubscribed(String id, List<QNTrackInfo> list) { subscribed.addAll(list); }
        @Override public void onSubscribedProfileChanged(String id, List<QNTrackInfo> list) { }
        @Override public void onKickedOut(String id) { kickedBy = id; }
        @Override public void onStatisticsUpdated(QNStatisticsReport report) { }
        @Override public void onRemoteStatisticsUpdated(List<QNStatisticsReport> reports) { }
        @Override public void onAudioRouteChanged(QNAudioDevice routing) { }
        @Override public void onCreateMergeJobSuccess(String id) { }
        @Override public void onCreateForwardJobSuccess(String id) { }
        @Override public void onError(int code, String description) { errors.add(code); }
        @Override public void onMessageReceived(QNCustomMessage message) { }
    }

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        // commit() writes synchronously, so both server keys are stored before createEngine runs
        // in the test.
        RuntimeEnvironment.getApplication().getSharedPreferences(ServerUrls.PREFS, Context.MODE_PRIVATE).edit()
                .putString(ServerUrls.KEY_CONFIG_SERVER, server.url())
                .putString(ServerUrls.KEY_MCS_SERVER, server.url()).commit();
    }

    @After
    public void tearDown() {
        for (QNRTCEngine e : engines) e.destroy();
        // Idling after destroy runs whatever the engines posted to the main looper before the
        // server they talk to is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** An engine with audio and camera tracks, published once it is connected. */
    private Events join(String user, String permission, String userData) {
        Events ev = new Events();
        ev.engine = QNRTCEngine.createEngine(RuntimeEnvironment.getApplication(), ev);
        engines.add(ev.engine);
        ev.local = Arrays.asList(
                ev.engine.createTrackInfoBuilder().setSourceType(QNSourceType.AUDIO).setMaster(true).create(),
                ev.engine.createTrackInfoBuilder().setSourceType(QNSourceType.VIDEO_CAMERA).setMaster(true).create());
        ev.engine.startCapture();
        ev.engine.joinRoom(RtcEndpoints.roomToken("app1", "room9", user, permission), userData);
        return ev;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 seconds from the first check; once it passes, the next false
        // condition fails the test with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Under Robolectric, work posted to the main looper runs only when the looper is
            // idled, so without this no callback would arrive and the condition could never
            // change.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String kinds(List<QNTrackInfo> tracks) {
        List<String> k = new ArrayList<>();
        for (QNTrackInfo t : tracks) k.add(t.getUserId() + ":" + t.getTrackKind());
        // Sorting makes the result independent of arrival order: tracks arriving as m1:VIDEO then
        // m1:AUDIO still give "[m1:AUDIO, m1:VIDEO]".
        java.util.Collections.sort(k);
        return k.toString();
    }

    // R1: both publish audio + camera, each subscribes the other's two tracks; the master kicks the guest
    @Test
    public void r1_joinPublishSubscribeAndKick() throws Exception {
        Events master = join("m1", "admin", "master");
        Events guest = join("g1", "user", null);
        // Each side must subscribe both of the other's tracks, audio and camera, so each count
        // reaches exactly 2.
        await(() -> master.subscribed.size() == 2 && guest.subscribed.size() == 2);
        // The guest must pass through exactly CONNECTING and then CONNECTED, with no extra state
        // changes in between.
        assertEquals(Arrays.asList(QNRoomState.CONNECTING, QNRoomState.CONNECTED), guest.states);
        assertEquals(2, guest.published.size());
        assertEquals("[m1:AUDIO, m1:VIDEO]", kinds(guest.subscribed));
        assertEquals("[g1:AUDIO, g1:VIDEO]", kinds(master.subscribed));
        assertTrue(guest.joined.contains("m1/master"));
        // The user list counts the guest itself as well as the master, hence 2.
        assertEquals(2, guest.engine.getUserList().size());

        master.engine.kickOutUser("g1");
        // The kick is checked from both sides: the guest learns who kicked it, and the master sees
        // the guest leave.
        await(() -> guest.kickedBy != null && master.left.contains("g1"));
        assertEquals("m1", guest.kickedBy);
        assertEquals(1, master.engine.getUserList().size());
    }

    // R1: the guest hears the master leave; a guest can't kick
    @Test
    public void r1_masterLeaves() throws Exception {
        Events master = join("m2", "admin", "master");
        Events guest = join("g2", "user", null);
        // Waiting for the master's two published tracks makes sure both users are fully in the
        // room before the guest tries to kick.
        await(() -> guest.joined.contains("m2/master") && master.published.size() == 2);
        guest.engine.kickOutUser("m2");
        await(() -> !guest.errors.isEmpty());
        // The guest joined with "user" permission, so its kick attempt must fail, and the first
        // error it reports has code 10051.
        assertEquals(Integer.valueOf(10051), guest.errors.get(0));

        master.engine.leaveRoom();
        // The leave must show on both ends: the guest loses m2, and the master's own state falls
        // back to IDLE.
        await(() -> guest.left.contains("m2") && master.engine.getRoomState() == QNRoomState.IDLE);
        assertEquals(1, guest.engine.getUserList().size());
    }

    // a room token the server did not sign ends the join in IDLE with an error
    @Test
    public void forgedTokenIsRefused() throws Exception {
        Events ev = new Events();
        ev.engine = QNRTCEngine.createEngine(RuntimeEnvironment.getApplication(), ev);
        engines.add(ev.engine);
        String token = RtcEndpoints.roomToken("app1", "room9", "x1", "admin");
        String[] p = token.split(":");
        // The token splits into three parts at ':'; only the first four characters of the middle
        // part are overwritten with AAAA, so the token no longer matches what the server produced.
        ev.engine.joinRoom(p[0] + ":AAAA" + p[1].substring(4) + ":" + p[2]);
        await(() -> !ev.errors.isEmpty());
        // The refusal arrives through onError with code 401.
        assertEquals(Integer.valueOf(401), ev.errors.get(0));
    }

    // The server's close arriving while the channel's open is still queued leaves it closed, so it can reconnect
    @Test
    public void closeAfterQueuedOpenLeavesChannelClosed() {
        // The listener does nothing, because the test checks only the state the channel ends in.
        WebSocketChannel channel = new WebSocketChannel(new Handler(Looper.getMainLooper()), new WebSocketListener() {
            @Override public void onOpen() { }
            @Override public void onMessage(String message) { }
            @Override public void onClose(int code, String reason) { }
            @Override public void onError(String message) { }
        });
        channel.d();                  // socket thread: opened (CONNECTED is posted to the looper)
        channel.a(1000, "bye");       // socket thread: closed before the looper ran the open
        // Idling now runs the queued open after the close has already happened; the channel must
        // still report CLOSED, so a later reconnect can start from there.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WebSocketChannel.ConnectionState.CLOSED, channel.getState());
    }
}
