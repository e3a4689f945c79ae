/*
 * Tests how ServerManager links the app's signed-in member to a shop account on the local server.
 * Saving a member starts a shop login in the background, which fills the shop token held by
 * ServerMessage. cancellation() then asks the server for the account's preconditions and posts a
 * CancellationEvent that this test collects from the default EventBus. ServerManager is a
 * singleton tied to its Application, so tearDown clears the user, stops the server and resets the
 * singleton so the next test starts fresh.
 */
package com.pelnelix.ventures.server;

import android.content.Context;

import com.google.gson.Gson;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.server.common.ServerMessage;
import com.pelnelix.ventures.server.event.CancellationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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

import static org.junit.Assert.assertEquals;
import static server.KitTests.resetServerManager;
import static server.KitTests.waitFor;

@RunWith(RobolectricTestRunner.class)
public class ServerManagerTest {

    private AppServer server;
    private final List<CancellationEvent> events = new ArrayList<>();
    /**
     * Taken when the test instance is made; Robolectric provides the Application for the current
     * test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        TMSharedPUtil.clearTMUser(app);
        server.stop();
        // the singleton lives as long as its Application: let the next test's app make its own
        resetServerManager();
    }

    @Subscribe
    public void onCancellation(CancellationEvent event) {
        events.add(event);
    }

    /**
     * Saves a member built from JSON. For example, 900001 gives member_code M900001 with app name
     * shop, and saving it is what starts the shop login the test then waits for.
     */
    private void signIn(int memberId) {
        TMSharedPUtil.saveTMUser(app, new Gson().fromJson("{\"member_id\":" + memberId + ",\"member_code\":\"M" + memberId
                + "\",\"member_nickname\":\"老王\",\"head_pic\":\"/pic/1.png\",\"token\":\"t\",\"appName\":\"shop\"}", TMUser.class));
    }

    // K8: a member from a shop app gets the shop token on login; cancellation reports the shop's preconditions
    @Test
    public void k8_shopLoginAndCancellationChecks() throws Exception {
        // The manager is obtained before the member is saved, so it is already there when the save
        // starts the shop login.
        ServerManager manager = ServerManager.getInstance(app);
        signIn(900001);
        // The shop token stays empty until the background login finishes.
        waitFor(() -> !ServerMessage.getServerToken().isEmpty());
        // The app's token must be the one the server stored for the shop user whose user_id is the
        // member id.
        assertEquals(ServerMessage.getServerToken(), server.store.find("shop_users", "user_id", "900001").get(0).get("token"));
        assertEquals("老王", ServerMessage.getTmOperationUser().getUser_name());

        manager.cancellation();
        waitFor(() -> events.size() == 1);
        // Values are compared as doubles with zero tolerance; for the first member, account
        // deletion is flagged 1 and order deletion 0.
        assertEquals(1.0, events.get(0).getMap().get("account_delete"), 0);
        assertEquals(0.0, events.get(0).getMap().get("order_delete"), 0);

        // sign-out drops the shop token; cancellation then signs in first
        TMSharedPUtil.clearTMUser(app);
        // Clearing the member empties the shop token at once, so no wait is needed here.
        assertEquals("", ServerMessage.getServerToken());
        signIn(900002);
        waitFor(() -> !ServerMessage.getServerToken().isEmpty());
        // The member stays signed in while only the shop token is dropped, so cancellation has to
        // sign in to the shop again before it can check.
        ServerMessage.clearShopToken();
        manager.cancellation();
        waitFor(() -> events.size() == 2);
        // The second member's flags are the other way round, which shows the check ran for 900002
        // after the new sign-in.
        assertEquals(0.0, events.get(1).getMap().get("account_delete"), 0);
        assertEquals(1.0, events.get(1).getMap().get("order_delete"), 0);
    }
}
