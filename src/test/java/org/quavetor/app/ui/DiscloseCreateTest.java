/*
 * Drives the report-creation screen under Robolectric against a local AppServer and then checks
 * the rows that screen's requests left in the server's store. setUp starts the server and signs in
 * member 7 before each test, and tearDown stops it. Pickers and the camera are mostly not run: a
 * test takes the intent the screen started and answers it with receiveResult. The place picker is
 * the exception, built as its own activity in the q5 tests. waitFor polls until asynchronous
 * answers have reached the screen, so each assertion after it sees the settled state.
 */
package org.quavetor.app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavetor.app.R;
import org.quavetor.app.context.UserManager;
import org.quavetor.app.model.Image;
import org.quavetor.app.model.Poi;
import org.quavetor.app.network.CommApi;
import org.quavetor.app.util.SyncLocationManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.quavetor.lib.ui.SingleFmActivity;

import server.AppServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.quavetor.app.DiscloseTestSupport.host;
import static org.quavetor.app.DiscloseTestSupport.list;
import static org.quavetor.app.DiscloseTestSupport.signIn;
import static org.quavetor.app.DiscloseTestSupport.startServer;
import static org.quavetor.app.DiscloseTestSupport.texts;
import static org.quavetor.app.DiscloseTestSupport.waitFor;
import static org.quavetor.app.DiscloseTestSupport.withText;
import static org.robolectric.Shadows.shadowOf;
import static server.KitTests.grantRequested;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class DiscloseCreateTest {

    /**
     * Assigned in setUp and stopped in tearDown; tests read its store to check what requests
     * wrote, and use route to swap the handler of one path.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Member id 7 is what q4 later looks up as uid "7" to find the stored report.
        signIn(7, "小明");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CreateDiscloseActivity openCreate() {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // explicit intent carries no extras, so the screen opens as a new report rather than an
        // edit.
        CreateDiscloseActivity create = Robolectric.buildActivity(CreateDiscloseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateDiscloseActivity.class)).setup().get();
        // Callers click into the picture grid right away, so this returns only once that grid can
        // be found.
        waitFor(() -> view(create, R.id.rv_pics) != null);
        return create;
    }

    private static View view(Activity a, int id) {
        // Searches the whole window tree, toolbar included, and returns null when no view has the
        // id.
        return a.getWindow().getDecorView().findViewById(id);
    }

    /** Taps an entry of the bottom sheet that shows last. */
    private static void choose(String entry) {
        // The sheet appears only after the click, and its entries may come later still, so this
        // waits for both a dialog and an entry with the text; the lookup is then repeated because
        // waitFor only yields a boolean.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry) != null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry).performClick();
    }

    private static String photo() throws Exception {
        // Each call rewrites the same cache file, so the second call in q4 overwrites the image
        // the first produced.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "street.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 ARGB_8888 bitmap compressed as PNG at quality 100 gives a small but valid
            // image to upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    // Q4: a new report with a column, a category, a photo (picked, uploaded, registered) and a place
    @Test
    public void q4_createWithPhotoAndPlace() throws Exception {
        CreateDiscloseActivity create = openCreate();
        view(create, R.id.tv_special_columns).performClick();
        // The assertion after sending expects special_column_id "1" and category_id "2" to result
        // from these two picks.
        choose("城市");
        view(create, R.id.tv_category).performClick();
        choose("环境卫生");
        ((EditText) view(create, R.id.et_content)).setText("桥下的路灯不亮了");

        RecyclerView grid = (RecyclerView) view(create, R.id.rv_pics);
        // Clicking the first cell of the grid opens the sheet of photo sources.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        choose("从相册选择图片");
        // The picker itself never runs: the started intent must be ACTION_GET_CONTENT, and it is
        // answered with a path list under "extra_result_selection_path".
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        ArrayList<String> picked = new ArrayList<>(asList(photo()));
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_result_selection_path", picked));
        // the cell's progress goes when the server's answer to the registration has reached the screen
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null
                && grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cpb_progress).getVisibility() == View.GONE);

        // Granted before the address tap, because the next activity started for a result must be
        // the place picker.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        view(create, R.id.tv_address).performClick();
        ShadowActivity.IntentForResult place = shadowOf(create).getNextStartedActivityForResult();
        // The started intent's "name" extra must equal SearchPoiFragment's class name.
        assertEquals(SearchPoiFragment.class.getName(), place.intent.getStringExtra("name"));
        Poi poi = new Poi();
        poi.setAddress("河滨公园");
        // The returned Poi has only an address and no coordinates; the check of my reports at the
        // end depends on such a report still listing.
        shadowOf(create).receiveResult(place.intent, Activity.RESULT_OK, new Intent().putExtra("poi", poi));
        assertEquals("河滨公园", ((TextView) view(create, R.id.tv_address)).getText().toString());

        // Sending must show the success toast and finish the screen.
        view(create, R.id.toolbarRightTextView).performClick();
        waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(create.isFinishing());
        // get(0) throws if no report of uid "7" was stored.
        Map<String, Object> report = server.store.find("disclose_bursts", "uid", "7").get(0);
        // The ids are compared as Strings and type as the Integer 1; asList equality calls equals
        // on each element, so "1" and 1 would not match.
        assertEquals(asList("桥下的路灯不亮了", "河滨公园", "1", "2", 1), asList(report.get("burst_content"), report.get("address"),
                report.get("special_column_id"), report.get("category_id"), report.get("type")));
        assertEquals(1, ((List<?>) report.get("attchment")).size());
        // Exactly one stored object at this point: the photo's bytes, uploaded once, before the
        // direct upload below adds more.
        assertTrue(server.store.table("oss_objects").size() == 1);
        // Runs before the direct upload so every attachment row still points at bytes from this
        // report.
        attachmentsFetchStored();
        // a photo sent straight to the server is filed under the user's channel, as a video is
        List<String> channels = new ArrayList<>();
        // The current handler is kept and wrapped, so the upload still gets the server's normal
        // answer while its channel_id is recorded.
        AppServer.Handler upload = server.handler("bursta01/api/uploadAtt");
        server.route("bursta01/api/uploadAtt", r -> { channels.add(r.param("channel_id")); return upload.handle(r); });
        // blockingFirst waits for the first emission, so channels is filled before the assertion;
        // the progress callback is ignored.
        CommApi.INSTANCE.uploadImage(new Image(Image.TYPE_IMAGE, photo(), null), (written, total) -> { }).blockingFirst();
        assertEquals(asList(UserManager.INSTANCE.getChannelId()), channels);
        // the new report, sent without a place's coordinates, shows in my reports
        Fragment mine = host(MyDiscloseFragment.class, new android.os.Bundle());
        waitFor(() -> texts(list(mine)).contains("桥下的路灯不亮了"));
    }

    /** Each attachment's address (on the OSS host, through the JVM's proxy) fetches the bytes the upload stored. */
    private void attachmentsFetchStored() throws Exception {
        // Each row's URL path without its leading slash is the key in oss_objects, so "/a/b.png"
        // looks up "a/b.png"; get(0) throws if no object has that key, and the bytes read over the
        // network must equal the stored array exactly.
        for (Map<String, Object> a : server.store.table("disclose_attachments")) {
            URL url = new URL(String.valueOf(a.get("url")));
            Object stored = server.store.find("oss_objects", "key", url.getPath().substring(1)).get(0).get("bytes");
            assertArrayEquals((byte[]) stored, url.openStream().readAllBytes());
        }
    }

    // Q5: the place picker finds places by name (AMap's place search, answered by the server
    // replacement behind its HTTPS host) and hands the chosen one back to the report
    @Test
    public void q5_placePicker() throws Exception {
        CreateDiscloseActivity create = openCreate();
        // every permission the app asks for, as the start command grants them (AMap then takes the JVM's HTTP proxy)
        grantRequested();
        view(create, R.id.tv_address).performClick();
        ShadowActivity.IntentForResult place = shadowOf(create).getNextStartedActivityForResult();
        // Unlike q4, the picker is built from the started intent, so its real search runs against
        // the server.
        SingleFmActivity picker = Robolectric.buildActivity(SingleFmActivity.class, place.intent).setup().get();
        ((EditText) view(picker, R.id.et_search)).setText("公园");
        RecyclerView found = (RecyclerView) view(picker, R.id.rv_content);
        // The server's answer to "公园" must put all three texts in the list.
        waitFor(() -> texts(found).containsAll(asList("人民公园", "人民路1号", "河滨公园")));
        ((View) withText(found, "河滨公园").getParent()).performClick();
        // Clicking the row that holds the text must finish the picker with RESULT_OK.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result intent is handed to the create screen by hand, because the two
        // separately built activities don't deliver results to each other.
        shadowOf(create).receiveResult(place.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("河滨公园", ((TextView) view(create, R.id.tv_address)).getText().toString());
    }

    // Q5: text typed within 300 ms of the last search is still searched; a refused search empties the list
    @Test
    public void q5_placePickerLastTextAndRefusedSearch() throws Exception {
        CreateDiscloseActivity create = openCreate();
        grantRequested();
        view(create, R.id.tv_address).performClick();
        SingleFmActivity picker = Robolectric.buildActivity(SingleFmActivity.class, shadowOf(create).getNextStartedActivityForResult().intent).setup().get();
        EditText search = (EditText) view(picker, R.id.et_search);
        RecyclerView found = (RecyclerView) view(picker, R.id.rv_content);
        search.setText("公园");
        // The second text is set at once after the first, inside the 300 ms window; the wait
        // passes only when the later text's results show and the earlier text's result is gone.
        search.setText("解放");
        waitFor(() -> texts(found).contains("解放路口") && !texts(found).contains("河滨公园"));
        // The loading indicator must end hidden once results are in.
        assertEquals(View.INVISIBLE, view(picker, R.id.pb_loading).getVisibility());
        // From here every place search gets a refusal answer instead of results.
        server.route("v3/place/text", r -> Map.of("status", "0", "info", "INVALID_USER_KEY", "infocode", "10001"));
        search.setText("人民");
        // A refused search must clear the earlier results instead of leaving them shown.
        waitFor(() -> !texts(found).contains("解放路口"));
        assertEquals(View.INVISIBLE, view(picker, R.id.pb_loading).getVisibility());
    }

    // Q5: a location fix that comes after the place picker was left is kept for the next time
    @Test
    public void q5_placeFixAfterThePickerIsLeft() throws Exception {
        SyncLocationManager locations = SyncLocationManager.getInstance();
        // The singleton outlives this test, so the real client is saved here and put back in
        // finally.
        Object client = ReflectionHelpers.getField(locations, "mOnceLocationClient");
        AMapLocationListener[] asked = {null};
        // Cleared so the assertion can only pass through the location delivered below.
        ReflectionHelpers.setField(locations, "mLastLocation", null);
        // This client records the listener it is given and starts nothing, so the test alone
        // decides when a location arrives.
        ReflectionHelpers.setField(locations, "mOnceLocationClient", new AMapLocationClient(RuntimeEnvironment.getApplication()) {
            @Override
            public void setLocationListener(AMapLocationListener listener) {
                asked[0] = listener;
            }

            @Override
            public void startLocation() {
            }
        });
        try {
            CreateDiscloseActivity create = openCreate();
            grantRequested();
            view(create, R.id.tv_address).performClick();
            // The picker is taken through pause, stop and destroy before any location comes in.
            Robolectric.buildActivity(SingleFmActivity.class, shadowOf(create).getNextStartedActivityForResult().intent).setup().pause().stop().destroy();
            AMapLocation fix = new AMapLocation("");
            fix.setPoiName("河滨公园");
            // asked[0] must have been set while the picker ran, or this throws a
            // NullPointerException.
            asked[0].onLocationChanged(fix);
            assertEquals("河滨公园", locations.getLastLocation().getPoiName());
        } finally {
            // Restored even when an assertion fails, so later tests see the original client.
            ReflectionHelpers.setField(locations, "mOnceLocationClient", client);
        }
    }

    // Q6: recording a video (the camera stand-in) adds it to the report with its first frame, both uploaded
    @Test
    public void q6_recordVideo() throws Exception {
        CreateDiscloseActivity create = openCreate();
        // Both permissions are granted so that "拍摄" starts the camera screen through a plain
        // start, not one for a result.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        ((RecyclerView) view(create, R.id.rv_pics)).findViewHolderForAdapterPosition(0).itemView.performClick();
        choose("拍摄");
        Intent take = shadowOf(create).getNextStartedActivity();
        TakeVideoActivity camera = Robolectric.buildActivity(TakeVideoActivity.class, take).setup().get();
        // Tapping the view with the text "录制" inside the camera view must finish the camera
        // screen.
        withText(view(camera, R.id.jcameraview), "录制").performClick();
        assertTrue(camera.isFinishing());
        // Recording must store two attachment rows, and their types must include both 1 and 2.
        waitFor(() -> server.store.table("disclose_attachments").size() == 2);
        List<Object> types = new ArrayList<>();
        for (Map<String, Object> a : server.store.table("disclose_attachments")) types.add(a.get("type"));
        assertTrue(types.containsAll(asList(1, 2)));
        assertEquals(2, ((RecyclerView) view(create, R.id.rv_pics)).getAdapter().getItemCount());
        attachmentsFetchStored();
    }
}
