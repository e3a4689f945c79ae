/*
 * Exercises the music player singleton, the service it binds to, the service's notification and
 * the floating mini-player under Robolectric, with tracks and covers served by a local server.
 * setUp creates the service itself and registers its binder, so the player's bind reaches this
 * instance. It then initializes the player on a plain activity with a two-track list. Track
 * lengths are read from the served WAV headers and registered with ShadowMediaPlayer before
 * playback, because the shadow player does not decode audio. tearDown clears the player's static
 * instance and Glide, so every test starts with a new player and image loader, then stops the
 * server.
 */
package com.ixnevex.fc.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnevex.fc.musicplayer.BaseMusicPlayer.OnStatusChangeListener;
import com.ixnevex.fc.musicplayer.bean.Music;
import com.ixnevex.fc.musicplayer.floating.FloatingViewManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    private AppServer server;
    private Application app;
    private Activity activity;
    private MusicPlayService service;
    private MusicPlayer player;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and server.url() carries the port it chose.
        server = AppServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // Android creates the service and hands its binder to whoever binds it
        ServiceController<MusicPlayService> controller = Robolectric.buildService(MusicPlayService.class).create();
        service = controller.get();
        // Any bindService call for MusicPlayService is answered with this service's binder, so the
        // test and the player share one service object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlayService.class), service.onBind(new Intent()));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MusicPlayer.initialize(activity);
        player = MusicPlayer.getInstance();
        // List audio_7 holds track a at index 0 and track b at index 1. Every test's indexes and
        // lengths rely on this order.
        player.setMusicList("audio_7", Arrays.asList(track("a"), track("b")));
    }

    @After
    public void tearDown() throws Exception {
        // Nulls sInstance through reflection, so that initialize in the next setUp builds a new
        // player for the new service.
        Field f = MusicPlayer.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        Glide.tearDown();
        server.stop();
    }

    /** A track served by the server; Robolectric's MediaPlayer gets its length from the served WAV header. */
    private Music track(String name) throws Exception {
        // Registers the track's length before anything plays it, because the shadow player uses
        // the registered duration.
        String url = server.url() + "/music/music_" + name + ".wav";
        try (InputStream in = new URL(url).openStream()) {
            ByteBuffer header = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
            // Per the WAV header layout, the little-endian int at byte 40 is the data size and the
            // one at byte 28 is the byte rate. For example, 2000 bytes at 8000 bytes a second
            // gives 2000*1000/8000 = 250 ms. Multiplying in long keeps sizes above about 2 million
            // bytes from overflowing int.
            int durationMs = (int) (header.getInt(40) * 1000L / header.getInt(28));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        } catch (FileNotFoundException e) {
            // A track the server lacks fails to open with FileNotFoundException. The same
            // exception is registered, so setting that data source on the shadow player throws as
            // well.
            ShadowMediaPlayer.addException(DataSource.toDataSource(url), e);
        }
        Music m = new Music();
        m.setUrl(url);
        m.setMusicId(name);
        m.setTitle("Track " + name);
        m.setSummary("Singer " + name);
        m.setThumbnail(server.url() + "/music/music_cover_" + name + ".png");
        return m;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View notificationView() {
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The last foreground notification's RemoteViews are inflated into a throwaway parent, so
        // their views can be inspected like a normal layout.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    // M1
    @Test
    public void playsTheListWithPauseNextPreviousSeekAndListeners() {
        List<Integer> statuses = new ArrayList<>();
        List<Integer> changes = new ArrayList<>();
        // One-element and two-element arrays, so the lambdas can write the values they receive.
        long[] progress = new long[2];
        player.registerStatusChangeListener(statuses::add);
        player.registerMusicChangeListener((index, count) -> changes.add(index));
        int[] buffering = new int[2];
        player.registerBuffingListener(new BaseMusicPlayer.OnBufferingListener() {
            @Override
            public void onBufferingStart() {
                buffering[0]++;
            }

            @Override
            public void onBufferingEnd() {
                buffering[1]++;
            }
        });

        // Playing index 1 moves from preparing to playing and fires one buffering start and one
        // buffering end. The 250 ms is track b's length from its header.
        player.play(1);
        idle();
        assertTrue(player.isPlaying());
        assertEquals(1, player.getPlayingIndex());
        assertEquals(250, player.getDuration());
        assertEquals(Arrays.asList(OnStatusChangeListener.STATE_PREPARING, OnStatusChangeListener.STATE_PLAYING), statuses);
        assertEquals(1, buffering[0]);
        assertEquals(1, buffering[1]);

        // Seeks to 100 ms, then pauses. The progress listener is registered afterwards, and one
        // second of looper time makes it report the paused position together with the total
        // length.
        player.setSeek(100);
        player.pause();
        idle();
        assertFalse(player.isPlaying());
        player.registerProgressListener((current, total, buffered) -> {
            progress[0] = current;
            progress[1] = total;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(100, progress[0]);
        assertEquals(250, progress[1]);

        // Next from the last index wraps to 0 (track a, 500 ms), and previous from 0 wraps back to
        // 1, so the change listener sees 1, 0, 1.
        player.playNext();
        idle();
        assertEquals(0, player.getPlayingIndex());
        assertEquals(500, player.getDuration());
        assertTrue(player.isPlaying());
        player.playPrevious();
        idle();
        assertEquals(1, player.getPlayingIndex());
        assertEquals(Arrays.asList(1, 0, 1), changes);
    }

    @Test
    public void aTrackTheServerLacksLeavesThePlayerIdleAndNextStillPlays() throws Exception {
        List<Integer> statuses = new ArrayList<>();
        player.registerStatusChangeListener(statuses::add);
        player.setMusicList("audio_8", Arrays.asList(track("gone"), track("a")));
        player.play(0);
        idle();
        // The failed track leaves the player stopped, with idle as the last status. Next still
        // moves to index 1 and plays.
        assertFalse(player.isPlaying());
        assertEquals(OnStatusChangeListener.STATE_IDLE, (int) statuses.get(statuses.size() - 1));
        player.playNext();
        idle();
        assertTrue(player.isPlaying());
        assertEquals(1, player.getPlayingIndex());
    }

    // M2
    @Test
    public void serviceStartsWithNotificationAndPausesOnFocusLoss() {
        player.play(0);
        idle();
        // Playing also starts the service explicitly. Its foreground notification shows the title
        // and singer, and while playing it shows the pause button in place of play.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MusicPlayService.class.getName(), started.getComponent().getClassName());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Track a", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        View v = notificationView();
        assertEquals("Singer a", ((TextView) v.findViewById(R.id.player_author_name)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.player_pause).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.player_play).getVisibility());

        // another app takes the audio focus for good
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener from the last focus request is called directly to simulate the system's
        // focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        // A permanent loss pauses the player and switches the notification back to play. The gain
        // that follows does not resume playback.
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, notificationView().findViewById(R.id.player_play).getVisibility());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertFalse(player.isPlaying());
    }

    @Test
    public void transientFocusLossResumesOnGain() {
        player.play(0);
        idle();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        // A transient loss pauses the player, and the next gain resumes it because the pause did
        // not come from the user.
        assertFalse(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertTrue(player.isPlaying());
        // a pause by the user gives the focus back
        player.pause();
        idle();
        // A pause by the user abandons focus with the same listener the player requested it with.
        assertEquals(focus, shadowOf(am).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void notificationButtonsControlPlaybackAndClose() {
        List<Integer> statuses = new ArrayList<>();
        player.registerStatusChangeListener(statuses::add);
        player.play(0);
        idle();
        String pkg = app.getPackageName();
        // The notification's actions are broadcasts named after the package with next, pause, play
        // or close appended, limited to this package.
        app.sendBroadcast(new Intent(pkg + ".next").setPackage(pkg));
        idle();
        assertEquals(1, player.getPlayingIndex());
        assertEquals("Track b", ((TextView) notificationView().findViewById(R.id.player_song_name)).getText().toString());
        app.sendBroadcast(new Intent(pkg + ".pause").setPackage(pkg));
        idle();
        assertFalse(player.isPlaying());
        app.sendBroadcast(new Intent(pkg + ".play").setPackage(pkg));
        idle();
        assertTrue(player.isPlaying());

        // close: the bound player stops and unbinds the service
        app.sendBroadcast(new Intent(pkg + ".close").setPackage(pkg));
        idle();
        // Close stops the service, and the player's last status is release.
        assertEquals(MusicPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(OnStatusChangeListener.STATE_RELEASE, (int) statuses.get(statuses.size() - 1));
        assertFalse(player.isPlaying());
    }

    /** The colour in the middle of the cover the floating view shows, once Glide has loaded it from the server. */
    private int coverColor(ImageView cover, int expected) throws InterruptedException {
        // Tries up to 100 times, 50 ms apart (about 5 s), because Glide loads and decodes off the
        // main thread and the looper must be drained for the bitmap to reach the ImageView.
        // Returns the centre pixel as soon as it matches; otherwise it returns the last colour
        // seen, or 0 if no bitmap ever arrived, and the caller's assertion then fails.
        int color = 0;
        for (int i = 0; i < 100 && color != expected; i++) {
            Thread.sleep(50);
            idle();
            if (cover.getDrawable() instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) cover.getDrawable()).getBitmap();
                color = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            }
        }
        return color;
    }

    // M3
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void floatingViewShowsTheTrackAndControlsIt() throws Exception {
        // Native graphics mode gives decoded bitmaps real pixels, so the cover's colour can be
        // read.
        player.play(1);
        idle();
        // the player screen leaves the mini-player on, and the next screen shows it
        player.setEnable(true);
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        idle();
        View decor = next.getWindow().getDecorView();
        ImageView start = decor.findViewById(R.id.image_start);
        ImageView cover = decor.findViewById(R.id.iv_show_control_view);
        assertNotNull(start);
        // Track b's cover is expected to be a solid colour. The start icon's resource id shows the
        // playing state, and it swaps to the play icon after a click pauses.
        assertEquals(0xFFD81B60, coverColor(cover, 0xFFD81B60));
        assertEquals(R.mipmap.music_ic_action_pause, shadowOf(start.getDrawable()).getCreatedFromResId());

        start.performClick();
        idle();
        assertFalse(player.isPlaying());
        assertEquals(R.mipmap.music_ic_action_play, shadowOf(start.getDrawable()).getCreatedFromResId());

        // Next from index 1 wraps to track a, whose cover is a different colour.
        decor.findViewById(R.id.image_next).performClick();
        idle();
        assertTrue(player.isPlaying());
        assertEquals(0, player.getPlayingIndex());
        assertEquals(0xFF1E88E5, coverColor(cover, 0xFF1E88E5));
        // updated by the app while playing, it still shows the playing track
        player.updateFloatingView(next, OnStatusChangeListener.STATE_PLAYING);
        assertEquals(0xFF1E88E5, coverColor(cover, 0xFF1E88E5));
        decor.findViewById(R.id.image_last).performClick();
        idle();
        assertEquals(1, player.getPlayingIndex());

        // Cancel hides the floating view and stops the service.
        decor.findViewById(R.id.image_cancle).performClick();
        idle();
        assertEquals(View.GONE, FloatingViewManager.getInstance().getFloatingView(next).getRootView().getVisibility());
        assertEquals(MusicPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
