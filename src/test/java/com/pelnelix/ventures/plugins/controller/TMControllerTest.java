/*
 * Exercises the app's Cordova TMController plugin under Robolectric against a local AppServer,
 * collecting every answer the plugin sends as a string rather than passing it to a page. setUp
 * starts the server, opens a TMWebActivity on the server's h5 page and takes the plugin from the
 * web view's plugin manager; tearDown stops the server. Each test calls execute with an action
 * name and a JSON argument array, then reads the shared answers list in call order, using waitFor
 * where the answer comes from another thread. login seeds an SMS code and logs in over HTTP, then
 * stores the returned member so member-bound actions run with a session.
 */
package com.pelnelix.ventures.plugins.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.base.TMWebActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.event.TMCallBackMessageEvent;
import com.pelnelix.ventures.share.login.LoginActivity;
import com.zhihu.matisse.Matisse;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer;
import server.LocalServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.KitTests.waitFor;

@RunWith(RobolectricTestRunner.class)
public class TMControllerTest {

    private AppServer server;
    private TMWebActivity page;
    private CordovaPlugin bridge;
    /**
     * Shared by every context js() makes within one test, so answers are identified only by their
     * position; each entry is "ok " or "error " followed by the message, and an ok answer's JSON
     * is recovered with substring(3).
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMWebActivity.class).putExtra("load_url", server.url() + "/h5/index.html");
        page = Robolectric.buildActivity(TMWebActivity.class, intent).setup().get();
        // The plugin is looked up by the feature name "TMController"; every test then drives it
        // directly through execute, without any JavaScript running in the page.
        bridge = page.getWebFragment().getCordovaWebView().getPluginManager().getPlugin("TMController");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the page's JS receives for one bridge call. */
    private CallbackContext js() {
        // Every context uses the same callback id, so the order of entries in answers is the only
        // way to tell calls apart.
        return new CallbackContext("TMController1", page.getWebFragment().getCordovaWebView()) {
            @Override
            public void sendPluginResult(PluginResult result) {
                // getStatus returns an int, hence the comparison with the ordinal of Status.OK;
                // any other status is recorded as an error.
                answers.add((result.getStatus() == PluginResult.Status.OK.ordinal() ? "ok " : "error ") + result.getStrMessage());
            }
        };
    }

    private void login(String mobile) throws Exception {
        // The code row must exist before the login request, or the server has no code for this
        // mobile to match "123456" against.
        server.store.insert("sms_codes", new LinkedHashMap<String, Object>(Map.of("mobile", mobile, "code", "123456")));
        String body = "{\"mobile\":\"" + mobile + "\",\"code\":\"123456\",\"state\":1}";
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(server.url() + "/member/login/memberLogin").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // Only the "data" object of the login response is kept; it is mapped onto TMUser and
        // saved, which gives later member actions such as getRealUser a user and token to send.
        JsonObject data = new Gson().fromJson(new String(c.getInputStream().readAllBytes(), "UTF-8"), JsonObject.class).getAsJsonObject("data");
        TMSharedPUtil.saveTMUser(page, new Gson().fromJson(data, TMUser.class));
    }

    // K4: the JS bridge of the Cordova page (config.xml feature TMController): native screen by class name,
    // base config, the member checked with the server, share with the stand-in's failure
    @Test
    public void k4_bridgeActions() throws Exception {
        // The second argument is escaped twice, once for Java and once for the JSON array, so the
        // plugin receives the string {"a":1}, which the next assertions expect as the
        // multi_window_arguments extra.
        bridge.execute("openNativeInterface", new JSONArray("[\"" + LoginActivity.class.getName() + "\",\"{\\\"a\\\":1}\"]"), js());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("{\"a\":1}", next.getStringExtra("multi_window_arguments"));

        bridge.execute("getBaseConfig", new JSONArray(), js());
        // getBaseConfig is read with no waitFor, so its answer is already in answers when execute
        // returns; its "domain" must equal TMServerConfig.BASE_URL.
        assertEquals(TMServerConfig.BASE_URL, new Gson().fromJson(answers.get(0).substring(3), JsonObject.class).get("domain").getAsString());

        login("13900000001");
        bridge.execute("getRealUser", new JSONArray(), js());
        // getRealUser answers only after the server check, so the test polls until the second
        // answer arrives.
        waitFor(() -> answers.size() == 2);
        JsonObject member = new Gson().fromJson(answers.get(1).substring(3), JsonObject.class);
        assertEquals("13900000001", member.get("mobile").getAsString());
        assertEquals(TMSharedPUtil.getTMToken(page), member.get("token").getAsString());

        // a stale session (server code 501): the app signs the member out
        server.store.find("members", "mobile", "13900000001").get(0).put("token", "expired");
        bridge.execute("getRealUser", new JSONArray(), js());
        waitFor(() -> answers.size() == 3);
        // A stale session produces an error answer with an empty message, and the saved user is
        // removed.
        assertEquals("error ", answers.get(2));
        assertNull(TMSharedPUtil.getTMUser(page));

        // a call answered later (the login's event) still gets its answer when another call came meanwhile
        bridge.execute("openLoginInterface", new JSONArray(), js());
        bridge.execute("getBaseConfig", new JSONArray(), js());
        // openLoginInterface leaves its answer pending and getBaseConfig then adds the fourth
        // answer; posting this event is what completes the pending call. result 1 with message
        // "error" becomes the fifth entry, "error error", and it is checked straight after post
        // returns.
        TMCallBackMessageEvent event = new TMCallBackMessageEvent();
        event.action = "openLoginInterface";
        event.result = 1;
        event.message = "error";
        EventBus.getDefault().post(event);
        assertEquals(5, answers.size());
        assertEquals("error error", answers.get(4));
    }

    private static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /** getImageOrVideo opens the picker; the picked image is uploaded and the address the page receives fetches it. */
    private String uploadPicked() throws Exception {
        bridge.execute("getImageOrVideo", new JSONArray("[\"0\",\"1\",\"0\"]"), js());
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());
        File photo = new File(page.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(PHOTO);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // Handing back RESULT_OK with Matisse's selection-path extra gives the plugin the path of
        // the file just written to the cache directory.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        waitFor(() -> !answers.isEmpty());
        // The upload's answer carries a "fileUrls" array. Its first address is fetched and
        // compared byte for byte with PHOTO, which proves the stored file is exactly the one
        // picked.
        String url = new Gson().fromJson(answers.get(0).substring(3), JsonObject.class).getAsJsonArray("fileUrls").get(0).getAsString();
        assertArrayEquals(PHOTO, new URL(url).openStream().readAllBytes());
        return url;
    }

    // K5: the picked image is uploaded to /api/Upload/fileUpload and its URL returned
    @Test
    public void k5_pickedImageUploaded() throws Exception {
        String url = uploadPicked();
        assertTrue(url, url.startsWith(server.url() + "/uploads/") && url.endsWith(".png"));
        // The first uploads row records which upload path the server took, "local" by default.
        assertEquals("local", server.store.table("uploads").get(0).get("upload_type"));
    }

    // K5, OSS path: with upload_type "oss" the image goes to the bucket on the OSS endpoint the server names
    @Test
    public void k5_pickedImageToOss() throws Exception {
        // Changing the server's first upload_config row before picking is what routes the upload
        // to the OSS path; the returned address must then point at the bucket, and one object must
        // be stored.
        server.store.table("upload_config").get(0).put("upload_type", "oss");
        String url = uploadPicked();
        assertTrue(url, url.startsWith("http://tm-bucket.oss-cn-beijing.aliyuncs.com/"));
        assertEquals(1, server.store.table("oss_objects").size());
    }
}
