/*
 * Points a freshly created app at an in-process AppServer. start boots the server and hands it to
 * point. point rewrites the stored base config, BASE_URL, the devkit's SAAS_V2 and the "domain"
 * preference to the server's address, then routes outside hosts through the proxy front. It must
 * run after the application exists, because it reads and writes the app's stored settings.
 */
package server;

import android.content.Context;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.config.TMServerConfig;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;

/**
 * Test support: starts the server replacement in-process and points the app's own settings at it:
 * the stored base config (its domain and every other host on the same address), BASE_URL and the
 * stored "domain" override GetConfigService reads; and the JVM's HTTP and HTTPS proxy (its HttpsFront), so
 * that the outside hosts named in code (weather, statistics, recommendation, OSS, AMap's HTTPS host, ...)
 * land on it too (the server routes by path).
 * Call after the app is created (in @Before).
 */
public final class LocalServer {

    private LocalServer() {
    }

    /** On a free port. */
    public static AppServer start() throws Exception {
        // Port 0 lets AppServer pick a free port.
        return start(0);
    }

    public static AppServer start(int port) throws Exception {
        return point(AppServer.start(port));
    }

    /** Points the settings and the proxy at a server already running (one shared by several tests). */
    public static AppServer point(AppServer server) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String config = TMSharedPUtil.getTMBaseConfigString(context);
        String domain = TMSharedPUtil.getTMBaseConfig(context).getDomain();
        String authority = URI.create(domain).getAuthority();
        TMSharedPUtil.saveTMBaseConfig(context, config.replace("//" + authority, "//127.0.0.1:" + server.port()));
        TMServerConfig.BASE_URL = server.url();
        // the SaaS host the devkit took from the base config (fc_sass_v2) when it started
        com.pelnelix.ventures.devkit.network.TmOkClient.SAAS_V2 = server.url();
        context.getSharedPreferences("domain", Context.MODE_PRIVATE).edit()
                .putString("domain", "{\"url\":\"" + server.url() + "\",\"hasUsed\":false}").commit();
        proxy(server);
        return server;
    }

    /** The outside hosts named in code reach the server through its front, the JVM's HTTP and HTTPS proxy (AMap's HTTPS host too). */
    public static void proxy(AppServer server) throws Exception {
        // restapi.amap.com is handed to the HTTPS front in addition to the plain proxy.
        HttpsFront.use(server, "restapi.amap.com");
    }
}
