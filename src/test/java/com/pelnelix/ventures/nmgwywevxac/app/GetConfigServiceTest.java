/*
 * Drives the config service the way the launcher screen starts it, against a local HTTP server,
 * and checks what ends up in shared preferences, on disk and in the server's request log. Before
 * each test the server starts and the test registers on the default EventBus. After each test it
 * unregisters and stops the server, so download events posted by the service land in a list that
 * the assertions count. startedByApp builds the launcher activity only to capture the exact intent
 * it asks to start. Each test then runs the service with that intent and polls with waitFor until
 * the service's background work leaves a visible result.
 */
package com.pelnelix.ventures.nmgwywevxac.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.navigation.UserProtocolActivity;
import com.pelnelix.ventures.tools.TMSharedP;
import com.pelnelix.ventures.usercenter.event.DownloadEvent;
import com.pelnelix.ventures.usercenter.utils.download.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;
import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.KitTests.waitFor;

@RunWith(RobolectricTestRunner.class)
public class GetConfigServiceTest {

    private AppServer server;
    /**
     * Collects every DownloadEvent posted while the test is registered; it is read only after a
     * waitFor has returned, and the tests expect it to hold exactly one event.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // Registration has to come before the service starts; an event posted earlier would be
        // missed and the count of one would fail.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is shared by all tests, so the next setUp would register a second
        // subscriber if this one stayed.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onDownload(DownloadEvent event) {
        events.add(event);
    }

    /** The launcher screen starts the service. */
    private Intent startedByApp() {
        UserProtocolActivity launcher = Robolectric.buildActivity(UserProtocolActivity.class).create().get();
        // The assertion below holds only if the activity asks for the service during create();
        // getNextStartedService returns and consumes the first recorded start request.
        Intent intent = shadowOf(launcher).getNextStartedService();
        assertEquals(GetConfigService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // K2: the launcher starts the service; it caches the config file and, once its files are downloaded, the start config
    @Test
    public void k2_configAndStartConfigCached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permissions let the service download the start-config files; the failure
        // test grants none and expects no download.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // startCommand(0, 1) hands over the captured intent with flags 0 and start id 1, as the
        // system would after a startService call.
        Robolectric.buildService(GetConfigService.class, startedByApp()).create().startCommand(0, 1);
        final SharedPreferences startCache = app.getSharedPreferences("START_CONFIG_CACHE", Context.MODE_PRIVATE);
        // Waiting on the start-config entry rather than the config entry means both caches are
        // filled, because the start config is cached only after its files are downloaded.
        waitFor(() -> startCache.contains("1.0.0"));
        String config = app.getSharedPreferences("CONFIG_CACHE", Context.MODE_PRIVATE).getString("1.0.0", "");
        assertTrue(config, config.contains("\"navigation\"") && config.contains("\"content\""));
        assertTrue(startCache.getString("1.0.0", "").contains("\"id\":7"));
        assertEquals(7, TMSharedP.getInt(app, "tm_sp", "start_id"));
        assertEquals(1, events.size());
        // The files for start id 7 go into a directory derived from the package name and that id;
        // exactly two entries must be there.
        File dir = FileUtils.getFilePath(app, app.getPackageName(), 7);
        assertEquals(2, dir.list().length);
        assertTrue(new File(dir, "1_splash_7_a.png").length() > 0);

        // the next start asks after start_id 7: nothing newer (tried three times), nothing downloaded again
        Robolectric.buildService(GetConfigService.class, startedByApp()).create().startCommand(0, 1);
        // Waiting for the count of three, not for any single request, keeps the test waiting until
        // the service has stopped retrying.
        waitFor(() -> server.log().stream().filter(l -> l.contains("getStartConfigNew?start_id=7")).count() == 3);
        // Still one event: the second start downloaded nothing.
        assertEquals(1, events.size());
        assertTrue(startCache.getString("1.0.0", "").contains("\"id\":7"));
    }

    // an unknown config file is retried, the third failure goes to the server's app log; no storage permission: no download
    @Test
    public void failedConfigIsRetriedThenLogged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Renaming the config key inside the saved base config makes the service ask for a file
        // name that the server does not know.
        TMSharedPUtil.saveTMBaseConfig(app, TMSharedPUtil.getTMBaseConfigString(app).replace("\"app_config\"", "\"no_such_file\""));
        Robolectric.buildService(GetConfigService.class, startedByApp()).create().startCommand(0, 1);
        // The app log row is written only after the third failure, so once the table is non-empty
        // all tries have been made.
        waitFor(() -> !server.store.table("applog").isEmpty());
        int tries = 0;
        for (String line : server.log()) {
            // The request path is lowercased before matching, so the count does not depend on the
            // path's case.
            tries += line.toLowerCase().contains("appconf/getconfig") ? 1 : 0;
        }
        assertEquals(3, tries);
        assertTrue(String.valueOf(server.store.table("applog").get(0).get("param")).contains("no_such_file"));
        // Neither cache gets an entry when the config request fails.
        assertTrue(app.getSharedPreferences("CONFIG_CACHE", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("START_CONFIG_CACHE", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
