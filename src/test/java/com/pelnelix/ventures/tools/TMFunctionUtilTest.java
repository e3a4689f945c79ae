/*
 * Drives the SMS-code sender against a local server started fresh for each test. A shared callback
 * appends success, each error message or cancel to calls in order, so tests wait on the list's
 * size and read its entries. One test turns the server's captcha setting on and walks the
 * image-captcha dialog through a wrong answer and then a right one. The other sends without the
 * setting and then tries a malformed number. The server's store shows which captchas and SMS codes
 * were created.
 */
package com.pelnelix.ventures.tools;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnelix.ventures.R;
import com.pelnelix.ventures.inf.impl.TMILoginModelImpl;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;
import com.pelnelix.ventures.widget.DialogSendMSg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static server.KitTests.waitFor;

@RunWith(RobolectricTestRunner.class)
public class TMFunctionUtilTest {

    private AppServer server;
    private Activity activity;
    /**
     * Outcomes in the order they arrive: "success" and "cancel" mark those callbacks, and any
     * other entry is an error message.
     */
    private final List<String> calls = new ArrayList<>();
    private final TMFunctionUtil.MsgCallBack callBack = new TMFunctionUtil.MsgCallBack() {
        @Override
        public void onSuccess() {
            calls.add("success");
        }

        @Override
        public void onError(String msg) {
            calls.add(msg);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the login model's plain client is built once per process: build it for this server
        TMILoginModelImpl.getInstance(activity, new TMEncryptBean().getEncryptHeader());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // K7: the server asks for the image captcha; the dialog shows it, a wrong answer fails, the right one sends the SMS code
    @Test
    public void k7_captchaThenSmsCode() throws Exception {
        // Setting appVerify to 1 makes the server ask for the image captcha before an SMS is sent.
        server.store.find("configs", "key", "appVerify").get(0).put("value", "1");
        TMFunctionUtil.sendMessage(activity, "13600000006", callBack);
        // Waits until the captcha dialog is showing and the server has also issued a captcha.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogSendMSg && !server.store.table("captchas").isEmpty());
        DialogSendMSg dialog = (DialogSendMSg) ShadowDialog.getLatestDialog();
        String captcha = (String) server.store.table("captchas").get(0).get("verify");

        ((EditText) dialog.findViewById(R.id.verify_et_dialog)).setText("x" + captcha);
        // Prefixing x guarantees a wrong answer while keeping the real captcha text.
        dialog.findViewById(R.id.code_submit_btn).performClick();
        waitFor(() -> calls.size() == 1);
        assertEquals("图形验证码错误", calls.get(0));
        assertEquals("发送短信失败", ((TextView) dialog.findViewById(R.id.tvErrorMsg)).getText().toString());

        // a failure shows a new captcha
        waitFor(() -> server.store.table("captchas").size() == 2);
        // The second captcha row is the one now shown.
        captcha = (String) server.store.table("captchas").get(1).get("verify");
        ((EditText) dialog.findViewById(R.id.verify_et_dialog)).setText(captcha);
        dialog.findViewById(R.id.code_submit_btn).performClick();
        waitFor(() -> calls.size() == 2);
        assertEquals("success", calls.get(1));
        // Exactly one code row shows that the failed try sent no SMS.
        assertEquals(1, server.store.find("sms_codes", "mobile", "13600000006").size());
        // The dialog closes once the code has been sent.
        assertTrue(!dialog.isShowing());
    }

    // without the captcha setting the code is sent at once; a bad number never reaches the server
    @Test
    public void noCaptchaSendsDirectlyAndBadMobileIsRefused() throws Exception {
        // Without the captcha setting no dialog appears; the callback reports success once the
        // code is stored.
        TMFunctionUtil.sendMessage(activity, "13600000009", callBack);
        waitFor(() -> calls.size() == 1);
        assertEquals("success", calls.get(0));
        assertEquals(1, server.store.find("sms_codes", "mobile", "13600000009").size());
        TMFunctionUtil.sendMessage(activity, "12345", callBack);
        // The malformed number is refused on the device with a toast and reaches neither the
        // callback nor the server.
        waitFor(() -> "手机号不合法".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, calls.size());
        assertEquals(0, server.store.find("sms_codes", "mobile", "12345").size());
    }
}
