/*
 * Drives the video module end to end under Robolectric. Each test opens a screen, waits with
 * waitFor until loading settles, and then checks both what the screen shows and what reached the
 * test server. The helpers select the bottom shell's video tab, move its pager to a page, find a
 * page's recycler list and name the binder behind a MultiTypeAdapter row, so the assertions can
 * speak of row kinds. Several tests first sign in a member or seed comments through the app's own
 * API service, because the screens show or store per-member data only when that state exists.
 * Tests that play audio or video call musicService() before any screen opens.
 */
package com.pelbelio.news.mobile.live_xm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioDetailsActivity;
import com.pelbelio.news.mobile.live_xm.audio.ui.AudioPlayActivity;
import com.pelbelio.news.mobile.live_xm.chanel.ChanelManageActivity;
import com.pelbelio.news.mobile.live_xm.common.CountUtils;
import com.pelbelio.news.mobile.live_xm.player.FcPlayer;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.video.VideoDYinDialog;
import com.pelbelio.news.mobile.live_xm.video.VideoDyItemActivity;
import com.pelbelio.news.mobile.live_xm.video.VideoFragment;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayDetailActivity;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayRequest;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoMoreActivity;
import com.pelbelio.news.mobile.live_xm.video.ui.VideoPlayActivity;
import com.pelbelio.news.mobile.live_xm.util.ShareUtil;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.Map;

import me.drakeet.multitype.MultiTypeAdapter;
import server.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RobolectricTestRunner supplies the Android framework on the JVM, so activities, fragments and
 * the main looper run inside the test process.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest extends LxTestBase {

    /** The video tab of the bottom shell, with its plates loaded. */
    private VideoFragment videoTab(BottomNavigationActivity shell) {
        ((TabLayout) shell.findViewById(com.pelnelix.ventures.navigation.R.id.navigation_tabs)).getTabAt(1).select();
        // Runs the tab switch's posted work so the fragment transaction has committed before the
        // lookup below.
        shadowOf(getMainLooper()).idle();
        // The content container holds whichever fragment the selected tab shows, and the cast
        // assumes that tab index 1 is the video tab.
        VideoFragment tab = (VideoFragment) shell.getSupportFragmentManager().findFragmentById(com.pelnelix.ventures.navigation.R.id.navigation_content);
        // Polls until the pager has an adapter, because callers read page counts from it and must
        // not see it as null.
        waitFor(() -> ((ViewPager) tab.getView().findViewById(R.id.news_view_pager)).getAdapter() != null);
        return tab;
    }

    /**
     * Sets the page and idles the looper so the pager's pending work runs, then fetches the page's
     * fragment from the adapter at the same index.
     */
    private static Fragment page(VideoFragment tab, int index) {
        ViewPager pager = tab.getView().findViewById(R.id.news_view_pager);
        pager.setCurrentItem(index);
        shadowOf(getMainLooper()).idle();
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    /**
     * Plate pages and config pages both keep their rows in recycle_view. getView() is null until
     * the fragment's view exists, so call this only after the page has been created.
     */
    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recycle_view);
    }

    /** A page the app reaches by its class name (config string), through TMNewsNavigateActivity's fragment_path. */
    private Fragment configPage(String fragment, String jsonParameter) {
        // Wraps the JSON string under the json_parameter key and hands it to the Bundle overload,
        // so callers pass only the plate JSON.
        Bundle args = new Bundle();
        args.putString("json_parameter", jsonParameter);
        return configPage(fragment, args);
    }

    /**
     * Names the binder behind a row: the adapter maps the position to a view type, the type pool
     * maps that type to its registered binder, and the binder's simple class name is returned. In
     * v1, for example, position 0 of the first plate gives VideoBannerBinder.
     */
    private static String binderAt(RecyclerView list, int position) {
        MultiTypeAdapter adapter = (MultiTypeAdapter) list.getAdapter();
        return adapter.getTypePool().getItemViewBinder(adapter.getItemViewType(position)).getClass().getSimpleName();
    }

    // V1: the video tab: the plates as pages under the indicator, the first plate's list loaded
    @Test
    public void v1_videoTabShowsPlates() {
        BottomNavigationActivity shell = open(BottomNavigationActivity.class, new Intent());
        VideoFragment tab = videoTab(shell);
        View root = tab.getView();
        // The server answers with four plates, so the pager holds four pages and the indicator
        // must show a label for each one.
        assertEquals(4, ((ViewPager) root.findViewById(R.id.news_view_pager)).getAdapter().getCount());
        // The plate label is also the assertion message, so a failure names the missing plate.
        for (String plate : new String[]{"推荐", "小视频", "听新闻", "直播"}) assertNotNull(plate, text(root.findViewById(R.id.magic_indicator), plate));
        // iv_add is the button that v13 taps to start the channel manager.
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_add).getVisibility());
        RecyclerView list = list(page(tab, 0));
        // The first plate settles at four rows. In the checks below, row 0 is the banner, row 1 is
        // a title and row 2 is a card.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // The recorded request carries plate_id 21, which ties the list to the first plate's data
        // on the server.
        assertTrue(requested("fcvideo/Api/getIndexList?plate_id=21"));
        assertEquals("VideoBannerBinder", binderAt(list, 0));
        assertEquals("VideoTitleBinder", binderAt(list, 1));
        assertEquals("VideoCardViewBinder", binderAt(list, 2));
    }

    // V1: an app config answer without a config still shows the plates
    @Test
    public void v1_videoTabWithoutConfig() {
        BottomNavigationActivity shell = open(BottomNavigationActivity.class, new Intent());
        // Replaces the config route with an answer that holds only code 200 and no config. The tab
        // opened next must still build its four pages.
        server.route("fcinformation/AppConfig/getConf", r -> java.util.Collections.singletonMap("code", 200));
        VideoFragment tab = videoTab(shell);
        assertEquals(4, ((ViewPager) tab.getView().findViewById(R.id.news_view_pager)).getAdapter().getCount());
    }

    // V2: a plate list pages on (videoList of its last block); the audio plate (config string) plays a card through the music player
    @Test
    public void v2_plateListsPageAndPlayAudio() {
        // Audio in this test is played through MusicPlayer, so musicService() runs before any
        // screen is opened.
        musicService();
        BottomNavigationActivity shell = open(BottomNavigationActivity.class, new Intent());
        RecyclerView list = list(page(videoTab(shell), 0));
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) list.getParent()).autoLoadMore();
        // Loading more adds exactly one row, going from four to five. The request continues plate
        // 212, the last block, from index 2 with a page_size of 2.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertTrue(requested("fcvideo/Video/videoList?plate_id=212&index=2&page_size=2"));

        // The audio plate is reached by its fragment class name with plate_id 23 in the JSON, in
        // the same way the app opens a page named by a config string.
        RecyclerView audio = list(configPage("com.pelbelio.news.mobile.live_xm.audio.ui.AudioNoLazyFragment", "{\"plate_id\":\"23\"}"));
        // The audio plate shows six rows: row 1 is an album and row 4 is a playable card.
        waitFor(() -> audio.getAdapter().getItemCount() == 6);
        assertEquals("AudioAlbumBinder", binderAt(audio, 1));
        assertEquals("AudioCardViewBinder", binderAt(audio, 4));
        // The card's play button hands its track to MusicPlayer, and the wait below ends once the
        // playing track's id is 401.
        row(audio, 4).findViewById(R.id.audio_play).performClick();
        waitFor(() -> "401".equals(MusicPlayer.getInstance().getMusic(MusicPlayer.getInstance().getPlayingIndex()).getMusicId()));
        // The queue id joins a prefix with the plate id, so plate 23 gives audio_23.
        assertEquals("audio_23", MusicPlayer.getInstance().getMusicListId());
    }

    // V3: the waterfall grid of a plate; a tile opens the short-video pager on its video and plate
    @Test
    public void v3_waterfallOpensShortVideos() {
        Fragment grid = configPage("com.pelbelio.news.mobile.live_xm.video.ui.WaterNoLazyFragment", "{\"plate_id\":\"22\"}");
        RecyclerView list = list(grid);
        // The adapter may still be null while the grid loads, so the null check comes before the
        // count of three tiles.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        row(list, 1).performClick();
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        Intent next = shadowOf(grid.getActivity()).getNextStartedActivity();
        assertEquals(VideoDyItemActivity.class.getName(), next.getComponent().getClassName());
        // Tile 1 carries video 202 as indexId and plate 22 as platId, the same plate the grid was
        // opened with.
        assertEquals(202, next.getIntExtra("indexId", 0));
        assertEquals(22, next.getIntExtra("platId", 0));
    }

    // V4: the short-video pager: the plate's videos, like (signed in), a comment, the comments sheet, a report
    @Test
    public void v4_shortVideoPager() {
        // Signs in member 8, because the like below must be recorded against that member_id.
        login(8);
        // Stores one comment by member 8 on video 202 before the pager opens. blockingFirst waits
        // for the reply, so the comment already exists when the sheet loads.
        Api().addVideoComment(202, 8, null, "好看").blockingFirst();
        // Passes the same extras that v3 saw from the grid, plus page 1.
        VideoDyItemActivity pager = open(VideoDyItemActivity.class, new Intent().putExtra("indexId", 202).putExtra("platId", 22).putExtra("page", 1));
        RecyclerView list = pager.findViewById(R.id.recycler_dy);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        View item = row(list, 1);
        CheckBox like = item.findViewById(R.id.checkbox);
        // The like is checked right after the tap, with no wait, through the newest video_likes
        // record.
        like.performClick();
        assertEquals(8, ((Number) last("video_likes").get("member_id")).intValue());

        // Opens the comments sheet for row 1 directly, so the latest dialog is that sheet.
        pager.CommItemClick(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView comments = sheet.findViewById(R.id.comm_recycler);
        waitFor(() -> comments.getAdapter().getItemCount() == 1);
        // The count label reflects the one comment seeded above.
        assertEquals("1条评论", ((TextView) sheet.findViewById(R.id.text_comm_num)).getText().toString());
        View row = row(comments, 0);
        assertNotNull(text(row, "好看"));
        // The sheet's bottom bar starts VideoDYinDialog, the same comment screen that v7 writes
        // through.
        sheet.findViewById(R.id.linear_bottom).performClick();
        assertEquals(VideoDYinDialog.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the API service singleton the app itself uses, so tests seed comments and read
     * details through the same calls the screens make.
     */
    private static com.pelbelio.news.mobile.live_xm.network.ApiService Api() {
        return com.pelbelio.news.mobile.live_xm.network.Api.getInstance().service;
    }

    // V5: an audio album: head, its tracks, and a track opens the player with the album as the queue
    @Test
    public void v5_audioAlbum() {
        // Album 301 is opened by theme_id. It loads three tracks, and the header shows the album
        // name and a count of 3.
        AudioPlayActivity album = open(AudioPlayActivity.class, new Intent().putExtra("theme_id", 301));
        RecyclerView tracks = album.findViewById(R.id.recycler_media);
        waitFor(() -> tracks.getAdapter().getItemCount() == 3);
        assertEquals("老街故事", ((TextView) album.findViewById(R.id.tv_album_name)).getText().toString());
        assertEquals("共3集", ((TextView) album.findViewById(R.id.media_nums)).getText().toString());
        // Tapping track 1 starts the player with video_id 402 and loads all three album tracks
        // into MusicPlayer as its queue.
        row(tracks, 1).performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(AudioDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(402, next.getIntExtra("video_id", 0));
        assertEquals(3, MusicPlayer.getInstance().getMusicCount());
    }

    // V6: the audio player: the audio's details, praise and star kept by the server for the member
    @Test
    public void v6_audioPlayer() {
        login(8);
        loadAppConfig();
        AudioDetailsActivity player = open(AudioDetailsActivity.class, new Intent().putExtra("video_id", 401).putExtra("index", 0));
        // Praise and star are tapped only after the title shows, which means the details of audio
        // 401 have arrived.
        waitFor(() -> "早间播报".contentEquals(((TextView) player.findViewById(R.id.tv_title)).getText()));
        player.findViewById(R.id.image_praise).performClick();
        // Praise records a like for video 401, and star records member 8. The praise count then
        // follows the server and becomes 1.
        assertEquals(401, ((Number) last("video_likes").get("video_id")).intValue());
        player.findViewById(R.id.image_love).performClick();
        assertEquals("8", String.valueOf(last("video_stars").get("member_id")));
        waitFor(() -> "1".contentEquals(((TextView) player.findViewById(R.id.tv_praise_num)).getText()));
    }

    // V6: a player whose details did not come stays; praise and star are undone and comments wait for them
    @Test
    public void v6_audioPlayerWithoutDetails() {
        login(8);
        loadAppConfig();
        // Every detail request fails with status 500, so the player shows its failure toast
        // instead of the details.
        server.route("fcvideo/video/videoInfoFront", r -> AppServer.Reply.status(500, "down"));
        AudioDetailsActivity player = open(AudioDetailsActivity.class, new Intent().putExtra("video_id", 401).putExtra("index", 0));
        waitFor(() -> "无法获取到该音频".equals(ShadowToast.getTextOfLatestToast()));
        CheckBox star = player.findViewById(R.id.image_love);
        CheckBox praise = player.findViewById(R.id.image_praise);
        star.performClick();
        praise.performClick();
        player.findViewById(R.id.image_comment).performClick();
        // Without details, both toggles end unchecked and the comment tap leaves the activity
        // open.
        assertFalse(star.isChecked() || praise.isChecked() || player.isFinishing());
    }

    // V6: once the track changes (a drag to the end starts the next) a drag still seeks, and play after a pause resumes the new track
    @Test
    public void v6_audioPlayerFollowsTheNextTrack() {
        musicService();
        AudioPlayActivity album = open(AudioPlayActivity.class, new Intent().putExtra("theme_id", 301));
        RecyclerView tracks = album.findViewById(R.id.recycler_media);
        waitFor(() -> tracks.getAdapter().getItemCount() == 3);
        row(tracks, 0).performClick();
        // The intent started by the album is opened as the player, so the player works on the
        // album's queue from track 0.
        AudioDetailsActivity player = open(AudioDetailsActivity.class, shadowOf(album).getNextStartedActivity());
        // The SeekBar is the second child of the seekbar container.
        SeekBar bar = (SeekBar) ((ViewGroup) player.findViewById(R.id.seekbar)).getChildAt(1);
        // Waits until track 0 is playing and the bar's maximum is set to 3.
        waitFor(() -> MusicPlayer.getInstance().isPlaying() && bar.getMax() == 3);
        // Calls the listener directly, as a user drag would. Moving to progress 3, the bar's
        // maximum, ends the track, and the player moves on to index 1 and keeps playing.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
        waitFor(() -> MusicPlayer.getInstance().getPlayingIndex() == 1 && MusicPlayer.getInstance().isPlaying());
        // A drag to 2 on the new track must still seek, so after the looper idles the position is
        // at least 2000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2, true);
        shadowOf(getMainLooper()).idle();
        assertTrue(MusicPlayer.getInstance().getCurrentPosition() >= 2000);
        // The first tap pauses and the second resumes. The index stays 1, which shows that the
        // player resumes the new track and not the one first opened.
        player.findViewById(R.id.image_play).performClick();
        waitFor(() -> !MusicPlayer.getInstance().isPlaying());
        player.findViewById(R.id.image_play).performClick();
        waitFor(() -> MusicPlayer.getInstance().isPlaying());
        assertEquals(1, MusicPlayer.getInstance().getPlayingIndex());
    }

    // V7: the video page: player, details and comments; a written comment is stored and shows; "more" of a plate lists it
    @Test
    public void v7_videoPageAndComment() {
        login(8);
        // Opens video 102 in album 302. The page shows its title and an album list of two entries.
        VideoPlayActivity page = open(VideoPlayActivity.class, new Intent().putExtra("video_id", 102).putExtra("theme_id", 302));
        waitFor(() -> "早高峰路况".contentEquals(((TextView) page.findViewById(R.id.tv_video_title)).getText()));
        RecyclerView album = page.findViewById(R.id.recycler_album);
        waitFor(() -> album.getAdapter().getItemCount() == 2);
        page.findViewById(R.id.tv_write_comment).performClick();
        Intent write = shadowOf(page).getNextStartedActivity();
        // The intent started by the write button is opened as the dialog, so the test can type
        // into it and tap send.
        VideoDYinDialog dialog = open(VideoDYinDialog.class, write);
        ((EditText) dialog.findViewById(R.id.comment_input)).setText("路很顺");
        dialog.findViewById(R.id.comment_send).performClick();
        waitFor(dialog::isFinishing);
        // The newest stored comment holds exactly the typed text.
        assertEquals("路很顺", last("video_comments").get("comment_content"));
        // Hands the page the result the dialog returns, RESULT_COMMENTED with video id 102. After
        // this the page's comment list shows one entry.
        shadowOf(page).receiveResult(write, VideoDYinDialog.RESULT_COMMENTED, new Intent().putExtra("videoID", 102));
        RecyclerView comments = page.findViewById(R.id.recycler_view);
        waitFor(() -> comments.getAdapter().getItemCount() == 1);

        // The more screen is opened for plate 212 with a title. It lists three videos and shows
        // that title.
        VideoMoreActivity more = open(VideoMoreActivity.class, new Intent().putExtra("video_more_title", "热门视频").putExtra("video_more_plateid", 212));
        RecyclerView all = more.findViewById(R.id.recycler_view);
        waitFor(() -> all.getAdapter().getItemCount() == 3);
        assertNotNull(text(root(more), "热门视频"));
    }

    /** Video 101's page with its list player playing. */
    private VideoPlayActivity playingVideo() {
        // Waits for the title before starting playback, so the player has details to play.
        VideoPlayActivity page = open(VideoPlayActivity.class, new Intent().putExtra("video_id", 101));
        waitFor(() -> "城市新貌航拍".contentEquals(((TextView) page.findViewById(R.id.tv_video_title)).getText()));
        FcPlayer player = page.findViewById(R.id.video_player);
        player.startPlayLogic();
        // the display gives the player's texture view its surface
        player.onSurfaceAvailable(new android.view.Surface(new android.graphics.SurfaceTexture(0)));
        // The rest of each test relies on the player's own state reading PLAYING.
        waitFor(() -> player.getCurrentState() == GSYVideoPlayer.CURRENT_STATE_PLAYING);
        return page;
    }

    // V8: the list player plays its video (MediaPlayer), switches definition and goes full screen with the comments as danmaku
    @Test
    public void v8_playerPlaysSwitchesAndFullScreen() {
        musicService();
        // Seeds one comment on video 101, so full screen has exactly one danmaku to show.
        Api().addVideoComment(101, 8, null, "航拍真美").blockingFirst();
        VideoPlayActivity page = playingVideo();
        FcPlayer player = page.findViewById(R.id.video_player);
        TextView definition = player.findViewById(R.id.switchSize);
        // The default definition label comes first. The choice list's second entry is then picked,
        // and the label follows it.
        assertEquals("标清", definition.getText().toString());
        definition.performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.switch_dialog_list);
        assertEquals("高清", choices.getAdapter().getItem(1).toString());
        shadowOf(choices).performItemClick(1);
        waitFor(() -> "高清".contentEquals(definition.getText()));

        // startWindowFullscreen returns a separate FcPlayer, and GSYVideoManager then reports full
        // state for the page.
        FcPlayer full = (FcPlayer) player.startWindowFullscreen(page, false, true);
        assertTrue(GSYVideoManager.isFullState(page));
        master.flame.danmaku.ui.widget.DanmakuView danmaku = full.findViewById(R.id.dm_view);
        // The seeded comment becomes the first danmaku in the full-screen player.
        waitFor(() -> !danmaku.getDanmakus().isEmpty());
        assertEquals("航拍真美", danmaku.getDanmakus().get(0).text.toString());
        // Leaving full screen returns true, and the list player is still playing afterwards.
        assertTrue(GSYVideoManager.backFromWindowFull(page));
        assertEquals(GSYVideoPlayer.CURRENT_STATE_PLAYING, player.getCurrentState());
    }

    // V8: a definition switch whose source fails goes back to the playing source, url included
    @Test
    public void v8_failedSwitchKeepsSource() throws Exception {
        musicService();
        // The second definition's source, music_b, throws IOException. It is registered before the
        // player opens so that the switch fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.url() + "/music/music_b.wav"), new java.io.IOException("gone"));
        VideoPlayActivity page = playingVideo();
        FcPlayer player = page.findViewById(R.id.video_player);
        player.findViewById(R.id.switchSize).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.switch_dialog_list)).performItemClick(1);
        // After the failure toast, the label stays on the first definition and mUrl still ends
        // with music_a, the source that was playing before the switch.
        waitFor(() -> "change Fail".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("标清", ((TextView) player.findViewById(R.id.switchSize)).getText().toString());
        // mUrl is read by reflection on GSYVideoPlayer, the class that declares it.
        java.lang.reflect.Field url = GSYVideoPlayer.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        assertTrue(String.valueOf(url.get(player)).endsWith("/music/music_a.wav"));
    }

    // V9: the deep-link API the news part calls by reflection opens the video page by id
    @Test
    public void v9_deepLinkOpensVideo() throws Exception {
        Activity host = open(Activity.class, new Intent());
        // The utility is looked up by name and its static method is invoked with a null receiver,
        // the same way the news part reaches it without a compile-time link.
        Class<?> util = Class.forName("com.pelbelio.news.mobile.live_xm.util.StartVideoDetailUtil");
        Method start = util.getMethod("startVideoActivity", android.content.Context.class, int.class);
        start.invoke(null, host, 103);
        Intent next = shadowOf(host).getNextStartedActivity();
        // Video id 103 opens VideoPlayDetailActivity, and the title shown there confirms that the
        // id was carried over.
        assertEquals(VideoPlayDetailActivity.class.getName(), next.getComponent().getClassName());
        VideoPlayDetailActivity page = open(VideoPlayDetailActivity.class, next);
        waitFor(() -> "非遗剪纸进校园".contentEquals(((TextView) page.findViewById(R.id.tv_video_title)).getText()));
    }

    // V10: praise and take it back, star and take it back: the server keeps them, the count follows
    @Test
    public void v10_praiseAndStar() {
        login(9);
        loadAppConfig();
        // Fetches video 104's details as member 9. The returned VideoItem is the object the
        // request helpers below read and update.
        VideoItem item = Api().getVideoDetail(104, 9, "0", 0).blockingFirst().videoItem;
        Activity host = open(Activity.class, new Intent());
        CheckBox box = new CheckBox(host);
        TextView count = new TextView(host);
        // The box is checked before the request, as a user tap would check it. Praising sets the
        // count to 3 and stores one like record.
        box.setChecked(true);
        new VideoPlayRequest(host, item).videoPraiseRequest(true, box, count, "视频");
        waitFor(() -> "3".contentEquals(count.getText()));
        assertEquals(1, rows("video_likes").size());
        // Unchecking and sending praise false removes the like record again.
        box.setChecked(false);
        new VideoPlayRequest(host, item).videoPraiseRequest(false, box, count, "视频");
        waitFor(() -> rows("video_likes").isEmpty());
        // Starring stores a star and writes its id into the item, so a non-zero star_id marks a
        // stored star. Unstarring with that id empties video_stars.
        new VideoPlayRequest(host, item).starVideo(true, box, item, "视频");
        waitFor(() -> item.getStar_id() != 0);
        new VideoPlayRequest(host, item).starVideo(false, box, item, "视频");
        waitFor(() -> rows("video_stars").isEmpty());
    }

    // V11: a screenshot share of a live is saved as a picture and earns the member points
    @Test
    public void v11_shareScreenshotEarnsPoints() {
        login(8);
        // Creates the Pictures folder on external storage before the screenshot share runs.
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
        Activity host = open(Activity.class, new Intent());
        // Builds live 5 from JSON with Gson, so only the id and the title are set.
        com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes live = new com.google.gson.Gson().fromJson("{\"id\":5,\"title\":\"晚会\"}", com.pelbelio.news.mobile.live_xm.pojo.LiveDetailsRes.class);
        // Shares three bytes as the picture. The points record then names component videoa01, with
        // live 5 as the article, stored as a string.
        ShareUtil.shareLivePic(host, new byte[]{1, 2, 3}, live, 5);
        Map<String, Object> point = last("points");
        assertEquals("videoa01", point.get("from_component"));
        assertEquals("5", point.get("article"));
    }

    // V12: the module's start statistics reach the server, readable with the module's key
    @Test
    public void v12_statsPing() {
        // Uploads with the application context. The stats record names the module and the app's
        // package name.
        CountUtils.upload(RuntimeEnvironment.getApplication());
        Map<String, Object> ping = last("video_stats");
        assertEquals("视频", ping.get("module"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), ping.get("package"));
    }

    // V13: the channel manager: removing a channel is kept, and the video tab rebuilds its pages from it
    @Test
    public void v13_channelManager() {
        BottomNavigationActivity shell = open(BottomNavigationActivity.class, new Intent());
        VideoFragment tab = videoTab(shell);
        // iv_add starts the channel manager, which lists six items. Tapping item 2 removes a
        // channel and sets RESULT_OK.
        tab.getView().findViewById(R.id.iv_add).performClick();
        Intent manage = shadowOf(shell).getNextStartedActivity();
        ChanelManageActivity manager = open(ChanelManageActivity.class, manage);
        RecyclerView grid = manager.findViewById(R.id.rv_channel);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6);
        row(grid, 2).performClick();
        waitFor(() -> shadowOf(manager).getResultCode() == Activity.RESULT_OK);
        // The manager was opened on its own, outside the shell, so its result is handed to the
        // fragment directly with the CHANEL_ADD request code.
        tab.onActivityResult(VideoFragment.CHANEL_ADD, Activity.RESULT_OK, null);
        ViewPager pager = tab.getView().findViewById(R.id.news_view_pager);
        // The pager rebuilds to three pages, and no indicator label shows the removed short-video
        // plate.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals(null, text(tab.getView().findViewById(R.id.magic_indicator), "小视频"));
    }
}
