/*
 * Drives the app's JavaScript bridges through Robolectric, with H5Browser shadowing the WebView,
 * using helpers from H5Test (login, host, page, idle, await, server). H7 makes the page issue
 * commands through script and answers the native screens they open: it clicks the share dialog,
 * returns a picked file, and feeds the QR scanner a frame. After each step it reads the page's
 * body text, where the page writes each command's answer. H8 checks the older bridge's answers in
 * the same way. frame builds the camera frame that the scanner decodes.
 */
package com.quavovik.tm_new_time;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.GridView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.share.login.LoginActivity;
import com.quavovik.tm_new_time.ui.QRScanActivity;
import com.zhihu.matisse.Matisse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The H5Browser shadow replaces the WebView, so page(activity).js can run script in the loaded
 * page and return its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Browser.class)
public class BridgeTest extends H5Test {

    // H7: a page's commands through Function.excute: user, token, share, upload, native and web
    // pages, and the QR scan whose result comes back to the page that asked
    @Test
    public void H7_pageCommandsRunInTheApp() throws Exception {
        // Logging in first lets user() and token() answer with member 9 and its token tk9.
        login("{\"member_id\":9,\"member_name\":\"zhao\",\"token\":\"tk9\"}");
        Activity activity = host("com.quavovik.tm_new_time.MainFragment", null);
        H5Browser page = page(activity);
        page.js("user(); token(); share(0)");
        GridView platforms = ShadowDialog.getLatestDialog().findViewById(R.id.share_content_gridview);
        // The grid's adapter items are filled in by hand, since views are not laid out here, so
        // getChildAt(0) has a child to click.
        shadowOf(platforms).populateItems();
        platforms.performItemClick(platforms.getChildAt(0), 0, 0);
        // The share flow's next started activity is built as LoginActivity with that intent and
        // set up, so its lifecycle runs before the page is read.
        Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        idle();
        String shown = page.js("document.body.innerText");
        assertTrue(shown, shown.contains("getTMUserInfo={\"member_id\":9"));
        assertTrue(shown, shown.contains("getTMToken=tk9"));
        // the share ends in the stand-in's failure (no platform client here) and the page hears it as the share's answer
        assertTrue(shown, shown.contains("goToShare={\"code\":500,\"type\":0}") && !shown.contains("checkTMLogin={"));

        // a picked image is uploaded and its address comes back to the page
        page.js("upload(0, 1)");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File photo = new File(activity.getCacheDir(), "photo.png");
        // The file holds only the four PNG signature bytes and one more byte; the test needs only
        // a real path to upload, not a complete image.
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1});
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // The picked path is returned in the Matisse selection extra, as the pick intent's result,
        // with RESULT_OK.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        // The upload finishes asynchronously, so the test polls until the page shows uploadFile=
        // and only then checks the address.
        await(() -> page.js("document.body.innerText").contains("uploadFile="));
        shown = page.js("document.body.innerText");
        assertTrue(shown, shown.contains("uploadFile={\"fileUrls\":[\"" + server().url() + "/uploads/"));

        page.js("openNative('com.example.pengpai.MainFragment', '{\"urlStr\":\"/h5/pengpai.html\"}')");
        Intent find = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageName() + ".find.normal", find.getAction());
        // An openNative request becomes a find.normal start with type 1 and the class name passed
        // through as "url".
        assertEquals(1, find.getIntExtra("type", 0));
        assertEquals("com.example.pengpai.MainFragment", find.getStringExtra("url"));
        page.js("openPage('/h5/newjs.html?isNewJS=1', '{}')");
        find = shadowOf(activity).getNextStartedActivity();
        // openPage uses the same action with type 2, and its relative path gets
        // TMServerConfig.BASE_URL prepended.
        assertEquals(2, find.getIntExtra("type", 0));
        assertEquals(TMServerConfig.BASE_URL + "/h5/newjs.html?isNewJS=1", find.getStringExtra("url"));

        page.js("scan()");
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRScanActivity.class.getName(), scan.getComponent().getClassName());
        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class, scan).setup().get();
        // The scanner's private camera field is read so the frame can be sized to the preview and
        // sent to it.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        ((ShadowCamera) org.robolectric.shadow.api.Shadow.extract(camera)).invokePreviewCallback(frame("https://qr.example/ticket/42", size.width, size.height));
        idle();
        // A successful decode finishes the scanner, and the decoded text reaches the page that
        // asked as goToQRcode.
        assertTrue(scanner.isFinishing());
        assertTrue(page.js("document.body.innerText"), page.js("document.body.innerText").contains("goToQRcode=https://qr.example/ticket/42"));
    }

    // H8: the older bridge: its page gets the user (fastjson), the token and the title bar
    @Test
    public void H8_pengpaiBridge() {
        login("{\"member_id\":10,\"member_name\":\"sun\",\"token\":\"tk10\"}");
        Activity activity = host("com.example.pengpai.MainFragment", "{\"urlStr\":\"/h5/pengpai.html\"}");
        String shown = page(activity).js("document.body.innerText");
        assertTrue(shown, shown.contains("page=澎湃"));
        assertTrue(shown, shown.contains("\"member_name\":\"sun\""));
        assertTrue(shown, shown.contains("getTMToken={\"auth_token\":\"tk10\"}"));
        assertTrue(shown, shown.contains("getTitleBarParam={"));
    }

    /** A camera preview frame (NV21) showing the QR code of text. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is a square on the shorter side so it fits in the frame: for a 640x480 preview,
        // it is 480x480 in the top-left corner.
        int side = Math.min(width, height);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds width*height luminance bytes followed by half that many chroma bytes, so
        // 640x480 gives 460800; only the luminance part is written, and the chroma stays zero.
        byte[] data = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels outside the square count as light, so the code sits on a white
                // background.
                boolean dark = x < side && y < side && m.get(x, y);
                data[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return data;
    }
}
