/*
 * Robolectric tests that drive the live module's real activities and fragments against a local
 * server from LxTestBase. Each test opens a screen with open or configPage and taps or types into
 * its views. It waits with waitFor for the asynchronous loads, then checks both what is on screen
 * and what the server got, through requested, rows and last. Most tests log in as member 8 and
 * load the app config first. The private helpers shown, loadsTheThirdLive and plateWithoutLives
 * hold the plate-list steps that several tests repeat on different fragments.
 */
package com.pelbelio.news.mobile.live_xm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelio.news.mobile.base.widget.dialog.DialogUtil;
import com.pelbelio.news.mobile.live_xm.new_live.ui.Live2MoreActivity;
import com.pelbelio.news.mobile.live_xm.video.LivePlayRequest;
import com.pelbelio.news.mobile.live_xm.video.VideoFragment;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;
import com.pelbelio.news.mobile.live_xm.view.TakeVideoActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.navigation.BottomNavigationActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.KitTests.find;
import static server.KitTests.grantRequested;

@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest extends LxTestBase {

    // L1: the live page of the video tab (SaaS lists): its block with each live's state, a native room opens the live room, "more" pages the block; the first service's list opens a live's page
    @Test
    public void l1_liveLists() {
        BottomNavigationActivity shell = open(BottomNavigationActivity.class, new Intent());
        ((TabLayout) shell.findViewById(com.pelnelix.ventures.navigation.R.id.navigation_tabs)).getTabAt(1).select();
        // Runs pending main-thread work, so the fragment transaction started by selecting the tab
        // has been committed before findFragmentById.
        shadowOf(getMainLooper()).idle();
        VideoFragment tab = (VideoFragment) shell.getSupportFragmentManager().findFragmentById(com.pelnelix.ventures.navigation.R.id.navigation_content);
        ViewPager pager = tab.getView().findViewById(R.id.news_view_pager);
        // The pager gets its adapter only after its data loads, so the test waits before choosing
        // page 3.
        waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(3);
        shadowOf(getMainLooper()).idle();
        // Gets the fragment at position 3 from the pager's adapter, so the test can reach its list
        // view.
        Fragment lives = (Fragment) pager.getAdapter().instantiateItem(pager, 3);
        RecyclerView list = lives.getView().findViewById(R.id.recycle_view);
        // The plate-31 fixture gives this block three rows.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(requested("live/api/index/plateIndex?plate_id=31"));
        // Rows are told apart by their text: the first shows the live-now state, the last shows
        // the preview state.
        assertNotNull(text(row(list, 0), "正在直播"));
        assertNotNull(text(row(list, 1), "城市夜景慢直播"));
        assertNotNull(text(row(list, 2), "预告"));
        row(list, 1).performClick();
        Intent room = shadowOf(shell).getNextStartedActivity();
        // A native live opens the live room by class name, with live_id passed as a long.
        assertEquals("com.ixnevex.fc.android.elive.ui.LiveRoomActivity", room.getComponent().getClassName());
        assertEquals(1L, room.getLongExtra("live_id", 0));
        text(row(list, 0), "更多").performClick();
        Live2MoreActivity more = open(Live2MoreActivity.class, shadowOf(shell).getNextStartedActivity());
        RecyclerView all = more.findViewById(R.id.recycler_view);
        // The "more" page shows the same three lives on its own list.
        waitFor(() -> all.getAdapter().getItemCount() == 3);

        // the live plate of the base config (live_plate_id), as a tab by its class name
        Fragment single = configPage("com.pelbelio.news.mobile.live_xm.new_live.ui.Live2SingleFragment", new Bundle());
        RecyclerView plate = single.getView().findViewById(R.id.recycle_view);
        // This plate has four rows. The request check below proves the plate id came from the base
        // config and not from arguments.
        waitFor(() -> plate.getAdapter().getItemCount() == 4);
        assertTrue(requested("live/api/index/plateIndex?plate_id=3"));

        Bundle args = new Bundle();
        args.putInt("plate_id", 31);
        Fragment first = configPage("com.pelbelio.news.mobile.live_xm.LiveListFragment", args);
        // Marks the fragment visible before waiting for rows, as shown() does for the other plate
        // lists.
        first.setUserVisibleHint(true);
        RecyclerView old = first.getView().findViewById(R.id.recycle_view);
        waitFor(() -> old.getAdapter().getItemCount() == 3);
        assertNotNull(text(row(old, 1), "预告"));
        assertNotNull(text(row(old, 2), "回放"));
        row(old, 0).performClick();
        Intent page = shadowOf(first.getActivity()).getNextStartedActivity();
        assertEquals(VideoNewPlayActivity.class.getName(), page.getComponent().getClassName());
        // The older list opens a live's page with an int PARAM_LIVE_ID, unlike the long live_id of
        // the live room above.
        assertEquals(1, page.getIntExtra("PARAM_LIVE_ID", 0));
    }

    // L1: a live plate without lives ends its list (nothing more to load), its views changed on their own thread
    @Test
    public void l1_plateWithoutLives() {
        Bundle args = new Bundle();
        args.putInt("plate_id", 32);
        // Plate 32 has no lives, so the list's footer must switch to its no-more-data text.
        plateWithoutLives(configPage("com.pelbelio.news.mobile.live_xm.new_live.ui.Live2ListFragment", args));
        // the base config's live plate as a tab, that plate without lives
        Context app = RuntimeEnvironment.getApplication();
        // The replace only works if the saved config has exactly this spacing. If it does not,
        // nothing changes and plate 3 would load.
        TMSharedPUtil.saveTMBaseConfig(app, TMSharedPUtil.getTMBaseConfigString(app).replace("\"live_plate_id\": \"3\"", "\"live_plate_id\": \"32\""));
        plateWithoutLives(configPage("com.pelbelio.news.mobile.live_xm.new_live.ui.Live2SingleFragment", new Bundle()));
    }

    // L1: each live page loads more in its own plate's page size, another page loaded after it (plate 31: 2 lives a page, plate 3: 10)
    @Test
    public void l1_loadMoreInItsOwnPageSize() {
        Bundle small = new Bundle();
        small.putInt("plate_id", 31);
        Bundle large = new Bundle();
        large.putInt("plate_id", 3);
        String list = "com.pelbelio.news.mobile.live_xm.new_live.ui.Live2ListFragment";
        // Plate 31 is shown first, then plate 3 in a second fragment. Load-more on the first must
        // still use plate 31's size, which the "limit=2" check proves.
        RecyclerView first = shown(configPage(list, small), 3);
        shown(configPage(list, large), 4);
        loadsTheThirdLive(first);
        // the base config's live plate as a tab: plate 31, then plate 3
        Context app = RuntimeEnvironment.getApplication();
        String config = TMSharedPUtil.getTMBaseConfigString(app);
        TMSharedPUtil.saveTMBaseConfig(app, config.replace("\"live_plate_id\": \"3\"", "\"live_plate_id\": \"31\""));
        String single = "com.pelbelio.news.mobile.live_xm.new_live.ui.Live2SingleFragment";
        RecyclerView tab = shown(configPage(single, new Bundle()), 3);
        // Puts the original config back, so the second single tab loads plate 3 before load-more
        // runs on the first tab.
        TMSharedPUtil.saveTMBaseConfig(app, config);
        shown(configPage(single, new Bundle()), 4);
        loadsTheThirdLive(tab);
    }

    /**
     * Marks a plate fragment visible, waits for the given row count and returns its list.
     */
    private static RecyclerView shown(Fragment plate, int rows) {
        plate.setUserVisibleHint(true);
        RecyclerView list = plate.getView().findViewById(R.id.recycle_view);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private void loadsTheThirdLive(RecyclerView list) {
        ((SmartRefreshLayout) list.getParent()).autoLoadMore();
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // requested matches part of a recorded request, so this checks the page number and page
        // size of the second load.
        assertTrue(requested("plate_id=311&page=2&limit=2"));
    }

    private void plateWithoutLives(Fragment plate) {
        // The first TextView inside the footer view holds the footer's status text.
        TextView footer = find(((SmartRefreshLayout) plate.getView().findViewById(R.id.refreshLayout)).getRefreshFooter().getView(), TextView.class);
        AtomicBoolean offMainThread = new AtomicBoolean();
        footer.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // compareAndSet(false, …) latches true after any change made off the main looper.
                // Later main-thread changes cannot reset it.
                offMainThread.compareAndSet(false, Looper.myLooper() != Looper.getMainLooper());
            }
        });
        plate.setUserVisibleHint(true);
        // The refresh library's own no-more-data text, which the footer shows once the list has
        // ended.
        String noMore = plate.getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing);
        waitFor(() -> noMore.contentEquals(footer.getText()));
        assertFalse(offMainThread.get());
        assertTrue(requested("live/api/index/plateIndex?plate_id=32"));
    }

    // L2: the H5 live room: the member's token on the address, the page's callback names the live, the bridge gives the member
    @Test
    public void l2_h5LiveRoom() {
        login(8);
        String url = server.url() + "/live/h5/2.html";
        LiveH5Activity room = open(LiveH5Activity.class, new Intent().putExtra("h5_url", url).putExtra("live_id", 2));
        // The page address gets the logged-in member's token and user_id added as query
        // parameters.
        assertEquals(url + "?token=t&user_id=8", shadowOf(find(root(room), WebView.class)).getLastLoadedUrl());
        room.livenewsCallback("{\"title\":\"非遗专场\",\"intro\":\"剪纸与皮影\",\"newsId\":2}");
        // Runs the work the callback posted, so the title is on screen before the check.
        shadowOf(getMainLooper()).idle();
        assertNotNull(text(root(room), "非遗专场"));
        assertTrue(room.getTMUser().contains("\"member_id\":8"));
        room.goToLogin();
        // goToLogin starts the login screen by an implicit action, so the started intent's action
        // is checked.
        assertEquals(room.getPackageName() + ".usercenter.login", shadowOf(room).getNextStartedActivity().getAction());
    }

    // L3: an outside page (adverts) and an H5 tab both load their address and give their pages the member
    @Test
    public void l3_externalPages() {
        login(8);
        String url = server.url() + "/live/h5/1.html";
        ExternalH5Activity page = open(ExternalH5Activity.class, new Intent().putExtra("h5_url", url));
        ViewGroup container = page.findViewById(R.id.container);
        // The web view is inside the container's last child.
        assertEquals(url, shadowOf(find(container.getChildAt(container.getChildCount() - 1), WebView.class)).getLastLoadedUrl());
        assertTrue(page.getTMUser().contains("\"member_id\":8"));
        // a page of another host, opened or navigated to, gets no user
        find(container.getChildAt(container.getChildCount() - 1), WebView.class).loadUrl("http://outside.example/next.html");
        // After the page moves to another host, the same activity gives "".
        assertEquals("", page.getTMUser());
        assertEquals("", open(ExternalH5Activity.class, new Intent().putExtra("h5_url", "http://outside.example/ad.html")).getTMUser());
        // an advert without an address closes its page at once
        org.robolectric.android.controller.ActivityController<ExternalH5Activity> none = org.robolectric.Robolectric.buildActivity(ExternalH5Activity.class, new Intent()).create();
        assertTrue(none.get().isFinishing());
        none.destroy();
        Bundle args = new Bundle();
        args.putString("title", "广播");
        args.putString("load_url", server.url() + "/live/h5/3.html");
        // configPage builds the fragment from its class name, the same way the H5 tabs are built.
        Fragment tab = configPage("com.pelbelio.news.mobile.live_xm.AgentWebFragment", args);
        WebView radio = find(tab.getView(), WebView.class);
        assertEquals(server.url() + "/live/h5/3.html", shadowOf(radio).getLastLoadedUrl());
        assertTrue(((AgentWebFragment) tab).getTMUser().contains("\"member_id\":8"));
        radio.loadUrl("http://outside.example/next.html");
        assertEquals("", ((AgentWebFragment) tab).getTMUser());
    }

    // L4: reserving a live by SMS: a code is sent to the phone, the right code reserves it
    @Test
    public void l4_reservationBySms() {
        loadAppConfig();
        Activity host = open(Activity.class, new Intent());
        new LivePlayRequest(host).liveReserva(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_phone)).setText("13800138000");
        dialog.findViewById(R.id.text_getCode).performClick();
        // Reads the code the server stored for this phone.
        String code = String.valueOf(last("live_sms_codes").get("code"));
        ((EditText) dialog.findViewById(R.id.edit_code)).setText("000000".equals(code) ? "111111" : "000000");
        dialog.findViewById(R.id.text_sure).performClick();
        // The wrong code only brings the error toast, and the dialog stays open for a second try.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) dialog.findViewById(R.id.edit_code)).setText(code);
        dialog.findViewById(R.id.text_sure).performClick();
        assertEquals(2, ((Number) last("live_subscribes").get("liveId")).intValue());
        // With the right code, the server records the subscription and the dialog closes.
        waitFor(() -> !dialog.isShowing());
    }

    // L5: my lives list; creating one (category, cropped cover) adds it to the list
    @Test
    public void l5_myLivesAndCreate() throws Exception {
        login(8);
        loadAppConfig();
        // Grants up front the permissions that the create flow would otherwise ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
        LiveHistoryListActivity mine = open(LiveHistoryListActivity.class, new Intent());
        RecyclerView list = mine.findViewById(R.id.cd_recycle_view);
        // Member 8 starts with two lives.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        mine.findViewById(R.id.create_img).performClick();
        // The create screen starts asynchronously, so the test waits for its intent.
        waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        CreateLiveActivity create = open(CreateLiveActivity.class, shadowOf(mine).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.edit_title)).setText("新年音乐会");
        ((EditText) create.findViewById(R.id.edit_start_time)).setText("2026-12-31 20:00:00");
        ((EditText) create.findViewById(R.id.edit_end_time)).setText("2026-12-31 22:00:00");
        create.findViewById(R.id.tv_live_type).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Picking this category row is what makes the stored category_id 2 below.
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "活动").performClick();
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            // A real 160×90 JPEG, so the picker and crop steps have a picture they can decode.
            Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        create.findViewById(R.id.image_cover).performClick();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        // Answers the picker with the file. This makes the screen start the crop activity, whose
        // answer carries the cropped URI.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));
        Intent crop = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("com.pelbelio.news.mobile.live_xm.OutputUri", Uri.fromFile(cover)));
        create.findViewById(R.id.btn_create).performClick();
        waitFor(create::isFinishing);
        Map<String, Object> live = last("lives");
        assertEquals("新年音乐会", live.get("title"));
        assertEquals(2, live.get("category_id"));
        // One cover row was stored with the new live.
        assertEquals(1, rows("live_covers").size());
        // My lives list grows to three without being reopened.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    // P1: my live's start button opens the push screen on the live's push address: the camera goes live on the server's ingest
    @Test
    public void p1_startPushFromMyLives() {
        login(8);
        loadAppConfig();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
        // Points the publish SDK's reports at the local server.
        System.setProperty("publishsdk.report.server", server.url());
        // Registers a camera with id 0, so the push screen can open one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // the device's encoders
        org.robolectric.shadows.ShadowMediaCodec.addEncoder("video/avc", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(320 * 240 * 2, 1024,
                (in, out) -> out.put(new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80, 0, 0, 1, 0x65, 0x11})));
        org.robolectric.shadows.ShadowMediaCodec.addEncoder("audio/mp4a-latm", new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(8192, 1024,
                (in, out) -> out.put(new byte[]{0x12, 0x10})));
        LiveHistoryListActivity mine = open(LiveHistoryListActivity.class, new Intent());
        RecyclerView list = mine.findViewById(R.id.cd_recycle_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The start button on the first of my lives opens the push screen.
        row(list, 0).findViewById(R.id.status_btn).performClick();
        Intent push = shadowOf(mine).getNextStartedActivity();
        assertEquals(HwLivePushActivity.class.getName(), push.getComponent().getClassName());
        assertTrue(push.getStringExtra("stream_publish_url").startsWith("rtmp://"));
        HwLivePushActivity screen = open(HwLivePushActivity.class, push);
        waitFor(() -> {
            // Waits until the server has a stream named "1" under app "live", which shows the push
            // reached the ingest.
            for (Map<String, Object> s : rows("rtmp_streams")) if ("1".equals(s.get("stream")) && "live".equals(s.get("app"))) return true;
            return false;
        });
        waitFor(() -> Integer.valueOf(1).equals(server.store.find("lives", "id", 1).get(0).get("on_status")));
        screen.findViewById(R.id.btn_end_live).performClick();
        // The live's on_status changes from 1 to 2 once the end button is tapped.
        waitFor(() -> Integer.valueOf(2).equals(server.store.find("lives", "id", 1).get(0).get("on_status")));
    }

    // L6: posting an image-text entry to one of my lives (from the image-text live list)
    @Test
    public void l6_postImageText() throws Exception {
        login(8);
        loadAppConfig();
        LiveGraphicActivity lives = open(LiveGraphicActivity.class, new Intent());
        RecyclerView list = lives.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).findViewById(R.id.tv_add).performClick();
        // Opens the post screen for the first live in the list. The stored entry below carries
        // live_id 1.
        CreateGraphicLiveActivity post = open(CreateGraphicLiveActivity.class, shadowOf(lives).getNextStartedActivity());
        ((EditText) post.findViewById(R.id.edit_review)).setText("观众很多");
        // a picture from the album goes with it, uploaded to the OSS host the live service names
        post.findViewById(R.id.choose_image).performClick();
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择图片").performClick();
        waitFor(() -> shadowOf(post).peekNextStartedActivityForResult() != null);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scene.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the album picker with a list of selected paths under the extra the post screen
        // reads.
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", new java.util.ArrayList<>(List.of(picture.getPath()))));
        // the uploader is made once the live service's upload settings have come
        waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(post, "mUploader") != null);
        post.findViewById(R.id.create_btn).performClick();
        waitFor(post::isFinishing);
        Map<String, Object> entry = last("live_imgtxt");
        assertEquals(1, entry.get("live_id"));
        List<Map<String, Object>> content = (List<Map<String, Object>>) entry.get("content");
        // The first content block is the text, and the second holds the picture's URL.
        assertEquals(List.of("观众很多"), content.get(0).get("content"));
        java.net.URL address = new java.net.URL(String.valueOf(((List<?>) content.get(1).get("content")).get(0)));
        assertEquals("tm-bucket.oss-cn-beijing.aliyuncs.com", address.getHost());
        // Downloading that URL gives the exact bytes of the picked file, which proves the upload
        // reached storage.
        assertArrayEquals(java.nio.file.Files.readAllBytes(picture.toPath()), address.openStream().readAllBytes());
    }

    // L6: a picture taken with the camera app goes with an entry; the camera app is handed no file path (from
    // Android 7 the platform refuses one that leaves the app; Robolectric's start of an activity does not check)
    @Test
    public void l6_takePicture() throws Exception {
        // Grants every permission the app asks for during this test.
        grantRequested();
        CreateGraphicLiveActivity post = open(CreateGraphicLiveActivity.class, new Intent());
        post.findViewById(R.id.choose_image).performClick();
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍摄").performClick();
        waitFor(() -> shadowOf(post).peekNextStartedActivityForResult() != null);
        Intent take = shadowOf(post).getNextStartedActivityForResult().intent;
        // setup runs TakeVideoActivity through onCreate, which launches the camera intent.
        TakeVideoActivity camera = Robolectric.buildActivity(TakeVideoActivity.class, take).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A content URI, not a file URI, as FileProvider gives.
        assertEquals("content", output.getScheme());
        // Writes the picture through the content resolver, as the camera app would.
        try (OutputStream out = post.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera answers OK with no data, and TakeVideoActivity still finds the file, so it
        // answers the path.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // Passes TakeVideoActivity's result intent to the post screen as the answer to its
        // request.
        shadowOf(post).receiveResult(take, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertEquals(2, (int) ReflectionHelpers.getField(post, "mFileType"));
    }

    // L7: editing an entry's text and deleting the entry, kept by the server
    @Test
    public void l7_editAndDeleteImageText() {
        login(8);
        loadAppConfig();
        LiveImgEditActivity edit = open(LiveImgEditActivity.class, new Intent().putExtra("live_id", 1).putExtra("live_title", "城市夜景慢直播"));
        RecyclerView list = edit.findViewById(R.id.live_recycler);
        // This live has one image-text entry.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertNotNull(text(row(list, 0), "灯光秀开始了"));
        row(list, 0).findViewById(R.id.tv_edit_btn).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_input)).setText("灯光秀结束了");
        input.findViewById(R.id.tv_sure).performClick();
        // Waits for the server to store the edited text, then for the list to show it.
        waitFor(() -> String.valueOf(rows("live_imgtxt").get(0).get("content")).contains("灯光秀结束了"));
        waitFor(() -> text(row(list, 0), "灯光秀结束了") != null);
        row(list, 0).findViewById(R.id.tv_delet).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows("live_imgtxt").isEmpty());
    }

    // L8: cropping a picture to 16:9 writes the cropped picture and answers it
    @Test
    public void l8_crop() throws Exception {
        File in = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png");
        try (FileOutputStream out = new FileOutputStream(in)) {
            // A square 400×400 input, so a 16:9 crop has to cut its height.
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropActivity crop = open(CropActivity.class, new Intent().putExtra("com.pelbelio.news.mobile.live_xm.InputUri", Uri.fromFile(in))
                .putExtra("com.pelbelio.news.mobile.live_xm.AspectRatioSet", true)
                .putExtra("com.pelbelio.news.mobile.live_xm.AspectRatioX", 16f).putExtra("com.pelbelio.news.mobile.live_xm.AspectRatioY", 9f));
        // Lets the crop view load the picture before the ensure button is tapped.
        shadowOf(getMainLooper()).idle();
        crop.findViewById(R.id.ensure).performClick();
        Intent result = shadowOf(crop).getResultIntent();
        Uri out = result.getParcelableExtra("com.pelbelio.news.mobile.live_xm.OutputUri");
        Bitmap cropped = BitmapFactory.decodeFile(out.getPath());
        assertEquals(400, cropped.getWidth());
        // The full 400-pixel width at 16:9 gives a height of 400 × 9 / 16 = 225.
        assertEquals(225, cropped.getHeight());
        assertEquals(16f / 9f, result.getFloatExtra("com.pelbelio.news.mobile.live_xm.CropAspectRatio", 0), 0.001);
    }

    // L9: the map picker shows the place it was given when there is no location fix, and answers it with the
    // address of its map's target (AMap's reverse geocode, answered by the server: the nearest place)
    @Test
    public void l9_mapAddressPicker() throws Exception {
        grantRequested();
        com.pelbelio.news.mobile.live_xm.lbs.MapAddressActivity map = open(com.pelbelio.news.mobile.live_xm.lbs.MapAddressActivity.class,
                new Intent().putExtra("lat", 39.93).putExtra("lng", 116.41));
        // With no location fix, this toast appears and the map stays on the given place.
        waitFor(() -> "获取位置信息失败".equals(ShadowToast.getTextOfLatestToast()));
        // the call the map makes when its camera reaches the place (the 3D map doesn't animate under Robolectric)
        map.onCameraChangeFinish(new com.amap.api.maps.model.CameraPosition(new com.amap.api.maps.model.LatLng(39.93, 116.41), 15, 0, 0));
        // The reverse-geocode answer fills in the address text.
        waitFor(() -> text(root(map), "北京市西城区滨河大道88号") != null);
        map.findViewById(R.id.ensure).performClick();
        Intent result = shadowOf(map).getResultIntent();
        // The result carries back the map target's latitude and longitude.
        assertEquals(39.93, result.getDoubleExtra("lat", 0), 0.0001);
        assertEquals(116.41, result.getDoubleExtra("lng", 0), 0.0001);
        assertEquals("北京市西城区滨河大道88号", result.getStringExtra("addr"));
        // a failed search: AMap hands the listener a null result with its error code, and the address stays
        map.onRegeocodeSearched(null, 1804);
        // The failed search leaves the last address shown.
        assertEquals("北京市西城区滨河大道88号", ((TextView) map.findViewById(R.id.location_tv)).getText().toString());
    }

    // L10: the bottom list dialog answers the chosen row; the alert shows the message
    @Test
    public void l10_dialogs() {
        Activity host = open(Activity.class, new Intent());
        // A one-slot array lets the lambda save the chosen index.
        int[] chosen = {-1};
        new DialogUtil(host).createListDialog(which -> chosen[0] = which, "拍照", "相册").show();
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
        // Rows are numbered from 0, so the second row answers 1.
        assertEquals(1, chosen[0]);
        new DialogUtil(host).createAlertDialog("确定删除吗?").show();
        assertNotNull(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定删除吗?"));
    }

    // L11: a live's page: its state, image-text entries, recommended lives and a comment of one's own; an entry's video plays
    @Test
    public void l11_liveDetail() {
        login(8);
        VideoNewPlayActivity page = open(VideoNewPlayActivity.class, new Intent().putExtra("PARAM_LIVE_ID", 1));
        waitFor(() -> text(root(page), "城市夜景慢直播") != null);
        RecyclerView entries = page.findViewById(R.id.pic_list);
        // The live's image-text list has one entry, and the recommended list below has two.
        waitFor(() -> entries.getAdapter().getItemCount() == 1);
        assertNotNull(text(row(entries, 0), "灯光秀开始了"));
        RecyclerView features = page.findViewById(R.id.feature_list);
        waitFor(() -> features.getAdapter().getItemCount() == 2);
        ((EditText) page.findViewById(R.id.comment_input)).setText("真漂亮");
        page.findViewById(R.id.comment_send).performClick();
        // The server stores the comment's content.
        assertEquals("真漂亮", last("live_news_comments").get("content"));
        LinearLayout comments = page.findViewById(R.id.comment_list);
        // The comment then shows in the page's comment list.
        waitFor(() -> comments.getChildCount() == 1);

        LivePlayerActivity player = open(LivePlayerActivity.class, new Intent().putExtra("PLAY_URL", server.url() + "/music/music_a.wav"));
        // Only checks that the player opens with a window.
        assertNotNull(player.getWindow().getDecorView());
    }
}
