/*
 * Two rules of the kit. In the first, an encrypted SMS code request goes to the local server,
 * which saves one row for the mobile and state; the test polls the main looper until the callback
 * reports a result. In the second, a login listener is registered, a user is saved and cleared,
 * and the test checks the stored user, the token and the order of listener calls. A unit that is
 * never unregistered would stay in place for later tests.
 */
package com.pelnelix.ventures.model;

import android.content.Context;

import com.google.gson.Gson;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;
import server.LocalServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KitRulesTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The kit encrypts the SMS request; the server reads it with the app's own Encrypt and answers encrypted
    @Test
    public void encryptedRequestRoundTrip() throws Exception {
        // Holds either the result text or the throwable, so a failure shows up in the assertion
        // message instead of as a timeout.
        final List<Object> got = new ArrayList<>();
        TMModelManager.getInstance(RuntimeEnvironment.getApplication()).getValidateCode("{\"mobile\":\"13800000000\",\"state\":1}",
                new TMValidateCodeCallback<TMValidateCode>() {
                    @Override
                    public void onNext(Object tag, int code, String msg, TMValidateCode result) {
                        got.add(result.getCode() + " " + result.getMsg());
                    }

                    @Override
                    public void onError(Object tag, Throwable e) {
                        got.add(e);
                    }
                });
        // Waits at most 100 times 50 ms, about five seconds, and idles the main looper on each
        // turn so callbacks posted there run. The loop stops as soon as something arrives.
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // String.valueOf also works when the entry is a Throwable, so an error gives a readable
        // mismatch rather than a cast failure.
        assertEquals("200 发送成功", String.valueOf(got.get(0)));
        // The store is searched by mobile and by state separately; each search must find exactly
        // one row.
        assertEquals(1, server.store.find("sms_codes", "mobile", "13800000000").size());
        assertEquals(1, server.store.find("sms_codes", "state", "1").size());
    }

    @Test
    public void savingAndClearingTheUserTellsTheLoginListeners() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        TMLoginManager.OnLoginListener listener = new TMLoginManager.OnLoginListener() {
            @Override
            public void onLogin() {
                calls.add("login");
            }

            @Override
            public void onLogout() {
                calls.add("logout");
            }
        };
        // The listener is registered statically, so the finally block removes it to keep it from
        // hearing other tests.
        TMLoginManager.registerLoginChangeListener(listener);
        try {
            TMUser user = new Gson().fromJson("{\"member_id\":7,\"member_code\":\"m7\",\"token\":\"t7\"}", TMUser.class);
            TMSharedPUtil.saveTMUser(context, user);
            assertEquals(7, TMSharedPUtil.getTMUser(context).getMember_id());
            assertEquals("t7", TMSharedPUtil.getTMToken(context));
            TMSharedPUtil.clearTMUser(context);
            assertNull(TMSharedPUtil.getTMUser(context));
            // After clearing, the token reads as an empty string, not null.
            assertEquals("", TMSharedPUtil.getTMToken(context));
            // Saving must fire exactly one onLogin and clearing exactly one onLogout, in that
            // order.
            assertEquals("[login, logout]", calls.toString());
        } finally {
            TMLoginManager.unregisterLoginChangeListener(listener);
        }
    }
}
