/*
 * Starts an AppServer before each test and stops it after, first closing every screen the test
 * opened through open and clearing MusicPlayer's static sInstance, so the next test starts from
 * nothing. The helpers drive Robolectric's main looper: waitFor advances it in 50 ms steps while
 * the app's requests complete, and the layout helpers measure a list so that its rows exist before
 * a test reads them. Other helpers set up state the app reads (a signed-in user, the app config,
 * media for two tracks). rows, last and requested then read back what the server stored or logged.
 */
package com.pelbelio.news.mobile.live_xm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsNavigateActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.AppServer;
import server.LocalServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server replacement for each test, and the helpers the live_xm tests share. */
public abstract class LxTestBase {

    protected AppServer server;
    /**
     * Controllers of every screen that open made, kept so stopServer can tear each one down in the
     * order it was opened.
     */
    private final List<org.robolectric.android.controller.ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
    }

    /** Opens a screen (closed again after the test). */
    protected <T extends android.app.Activity> T open(Class<T> screen, android.content.Intent intent) {
        // setClass points the caller's intent at the screen, so callers may pass an empty Intent
        // or one carrying only extras; setup drives the activity through create, start, resume and
        // visible before it is returned.
        org.robolectric.android.controller.ActivityController<T> c = org.robolectric.Robolectric.buildActivity(screen,
                intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup();
        opened.add(c);
        return c.get();
    }

    @After
    public void stopServer() throws Exception {
        for (org.robolectric.android.controller.ActivityController<?> c : opened) {
            // A screen the test has already destroyed is skipped, so its lifecycle is not driven a
            // second time.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // Runs whatever the teardown posted to the main looper before the player field is cleared
        // and the server goes away.
        shadowOf(getMainLooper()).idle();
        // MusicPlayer keeps itself in the static field sInstance; nulling it by reflection stops
        // one test's player state from reaching the next test in the same JVM.
        java.lang.reflect.Field player = com.ixnevex.fc.musicplayer.MusicPlayer.class.getDeclaredField("sInstance");
        player.setAccessible(true);
        player.set(null, null);
        server.stop();
    }

    /** Android binds the music player's service (Robolectric hands over its binder) and the served tracks can play. */
    protected void musicService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.ixnevex.fc.musicplayer.MusicPlayService service = org.robolectric.Robolectric.buildService(com.ixnevex.fc.musicplayer.MusicPlayService.class).create().get();
        // Any bindService for MusicPlayService's component receives the binder of the service
        // created on the line above, because Robolectric does not start services on its own.
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, com.ixnevex.fc.musicplayer.MusicPlayService.class), service.onBind(new android.content.Intent()));
        // Registers music_a.wav and music_b.wav under this server's url with a duration of 3000 ms
        // and no preparation delay, so ShadowMediaPlayer can prepare them; it knows no other data
        // source.
        for (String track : new String[]{"a", "b"}) {
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(server.url() + "/music/music_" + track + ".wav"),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        }
    }

    /** The app config as VideoFragment keeps it (live_version V2 on this server). */
    protected void loadAppConfig() {
        // Fetches config 1 through the app's own ApiService; blockingFirst keeps the test thread
        // waiting until the server answers.
        com.pelbelio.news.mobile.live_xm.pojo.AppConfig.Config config = Api.getInstance().service.getAppConfig(1).blockingFirst().data.config;
        // The header map replaces whatever the server sent, holding only domain set to
        // TMServerConfig.BASE_URL, and the config is then saved through AppConfiger.
        config.header = new java.util.HashMap<>();
        config.header.put("domain", com.pelnelix.ventures.config.TMServerConfig.BASE_URL);
        AppConfiger.getInstance().saveConfig(RuntimeEnvironment.getApplication(), config);
    }

    protected static void login(int memberId) {
        // Saves a TMUser built from JSON so the app sees a signed-in member; for login(8)
        // member_id is 8, member_name is u8, the nickname ends in 8 and the token is t.
        TMSharedPUtil.saveTMUser(RuntimeEnvironment.getApplication(), new Gson().fromJson(
                "{\"member_id\":" + memberId + ",\"member_name\":\"u" + memberId + "\",\"member_nickname\":\"用户" + memberId + "\",\"token\":\"t\"}", TMUser.class));
    }

    /** Runs the main looper until the condition holds; the app's requests run meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds, each 50 ms of looper time plus 10 ms of real sleep, which gives
        // about 10 s of main-looper time and 2 s of wall time; the sleep lets work on other
        // threads finish.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle runs what the last round posted, and the final check fails the test on a
        // timeout instead of returning silently.
        shadowOf(getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static List<TextView> texts(View root) {
        // Collects every TextView under root, root included, depth first with parents before
        // children; hidden views are kept here and filtered out by text.
        List<TextView> out = new ArrayList<>();
        if (root instanceof TextView) out.add((TextView) root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** The shown text view with this text, or null. */
    protected static TextView text(View root, String text) {
        // contentEquals compares the CharSequence contents, and isShown rejects a view that is
        // hidden itself or sits under a hidden parent; the first match in depth-first order is
        // returned.
        for (TextView t : texts(root)) if (text.contentEquals(t.getText()) && t.isShown()) return t;
        return null;
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Lays the list out tall enough for every row to be made and bound. */
    protected static void layoutAll(RecyclerView list) {
        // 1080 px wide and 100000 px tall, both EXACTLY, so the RecyclerView treats every row as
        // on screen and creates and binds each one; rows beyond that height would still have no
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
    }

    /** The row at position, the list laid out first. */
    protected static View row(RecyclerView list, int position) {
        layoutAll(list);
        // findViewHolderForAdapterPosition gives null for a position that has no holder, so asking
        // past the end of the list throws NullPointerException on itemView.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A page the app reaches by its class name (config string), through TMNewsNavigateActivity's fragment_path. */
    protected Fragment configPage(String fragment, Bundle args) {
        // The two extras carry the fragment's class name and its arguments for the host screen.
        Intent intent = new Intent().putExtra("fragment_path", fragment).putExtra("fragment_arguments", args);
        TMNewsNavigateActivity host = open(TMNewsNavigateActivity.class, intent);
        shadowOf(getMainLooper()).idle();
        // The idle runs the host's pending fragment commit; the first fragment the manager lists
        // is returned, so a host that holds more than one fragment would return only that first
        // one.
        return host.getSupportFragmentManager().getFragments().get(0);
    }

    protected List<Map<String, Object>> rows(String table) {
        return server.store.table(table);
    }

    /** The last row of table, once it has one. */
    protected Map<String, Object> last(String table) {
        // waitFor fails the test if the table stays empty; the table is then read again, so a row
        // added in the meantime makes the result the newest row.
        waitFor(() -> !rows(table).isEmpty());
        return rows(table).get(rows(table).size() - 1);
    }

    protected boolean requested(String path) {
        // A plain substring match, so a path given with a query string matches only a logged line
        // that has those parameters in that exact order.
        for (String line : server.log()) if (line.contains(path)) return true;
        return false;
    }
}
