/*
 * Runs the model facade against a local server. One test asks for an SMS code and reads the real
 * code back from the server's store. It logs in with that code, then adds and lists a collection
 * and reads and lists messages. The other checks that a wrong code leaves no user stored. Every
 * callback appends to one shared list, and next() waits for each new entry in turn.
 */
package com.pelnelix.ventures.model;

import android.content.Context;

import com.google.gson.Gson;
import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.api.callback.RxResultCallback;
import com.pelnelix.ventures.api.callback.TMUserCallback;
import com.pelnelix.ventures.api.callback.TMValidateCodeCallback;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import server.AppServer;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static server.KitTests.waitFor;

@RunWith(RobolectricTestRunner.class)
public class TMModelManagerTest {

    private AppServer server;
    /**
     * Shared by every callback in a test; next() reads it by position, so entries must arrive in
     * the order the requests are made.
     */
    private final List<Object> got = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Serializes the whole response with Gson so the tests can check it by JSON substrings.
     */
    private RxResultCallback<TMResponse> result() {
        return new RxResultCallback<TMResponse>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMResponse response) {
                got.add(new Gson().toJson(response));
            }
        };
    }

    /**
     * Notes the current size, waits for one more entry and returns it as text. For example, with
     * two entries it waits for a third and returns got.get(2).
     */
    private String next() throws Exception {
        int n = got.size();
        waitFor(() -> got.size() > n);
        return String.valueOf(got.get(n));
    }

    // K6: SMS code (encrypted), login with it, then the member's collections and messages through the facade
    @Test
    public void k6_loginThenMemberData() throws Exception {
        TMModelManager m = TMModelManager.getInstance(app);
        m.getValidateCode("{\"mobile\":\"13700000007\",\"state\":1}", new TMValidateCodeCallback<TMValidateCode>() {
            @Override
            public void onNext(Object tag, int code, String msg, TMValidateCode response) {
                got.add(response.getCode());
            }
        });
        assertEquals("200", next());
        // The response carries only the status, so the code the server actually issued is read
        // from the first stored row for this mobile.
        String code = (String) server.store.find("sms_codes", "mobile", "13700000007").get(0).get("code");
        m.login("{\"mobile\":\"13700000007\",\"state\":1,\"code\":\"" + code + "\",\"password\":\"\"}", new TMUserCallback<TMUser>() {
            @Override
            public void onNext(Object tag, int c, String msg, TMUser user) {
                got.add(user.isIs_first_login());
            }
        });
        // "true" means the server treats this as the mobile's first login.
        assertEquals("true", next());
        assertEquals("13700000007", TMSharedPUtil.getTMUser(app).getMobile());

        m.addCollection("{\"news_id\":\"n1\",\"title\":\"春耕\"}", result());
        assertTrue(next().contains("\"code\":200"));
        LinkedHashMap<String, Object> page = new LinkedHashMap<>();
        page.put("page", 1);
        m.getCollection(page, result());
        String list = next();
        // The list text is passed as the assertion message, so a failure prints what the server
        // returned.
        assertTrue(list, list.contains("\"total\":1") && list.contains("春耕"));

        m.readMessage("{\"id\":2}", result());
        // The result is ignored; this waits so that the read is done before messages are listed.
        next();
        m.getMessage(page, result());
        String messages = next();
        // The regex needs the title 防汛提醒 to be followed later in the text by "is_read":1, and the
        // list must report two messages.
        assertTrue(messages, messages.contains("\"total\":2") && messages.matches(".*防汛提醒.*\"is_read\":1.*"));
    }

    // a wrong SMS code logs nobody in
    @Test
    public void wrongCodeKeepsNobodySignedIn() throws Exception {
        // The request has no state field and uses a code the server never issued.
        TMModelManager.getInstance(app).login("{\"mobile\":\"13700000008\",\"code\":\"000000\"}", new TMUserCallback<TMUser>() {
            @Override
            public void onNext(Object tag, int c, String msg, TMUser user) {
                got.add(c + " " + user);
            }
        });
        // The callback still fires, with status 400 and a null user.
        assertEquals("400 null", next());
        assertEquals(null, TMSharedPUtil.getTMUser(app));
    }
}
