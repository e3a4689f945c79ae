/*
 * Stand-in for the app's own backend, which can't be had: a small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver) with one handler per path the app calls. Content comes from the JSON files in
 * stubs/server/data; what the app sends is kept in memory (Store) and returned by later calls.
 * Tests start it in-process on a free port; the start command starts it on the port of the base config.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class AppServer {

    /** Answers one request: a Reply, a byte[] (served as is) or any object (served as JSON). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store = new Store();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;
    HttpsFront front; // the outside hosts reached only over HTTPS (HttpsFront.use)

    public AppServer() {
        // one line per part: each registers the paths its jobs call
        CoreEndpoints.register(this);
        UserEndpoints.register(this);
        MusicEndpoints.register(this); // music player
        RtcEndpoints.register(this); // Qiniu RTC
        H5Endpoints.register(this); // H5 pages
        HuaweiEndpoints.register(this); // publishing SDK report server
        KitEndpoints.register(this);
        NewsEndpoints.register(this); // news, after the kit (it adds to the kit's AppConfig)
        VideoEndpoints.register(this); // video, audio and live (live_xm), after the news (it adds to the AppConfig)
        LiveEndpoints.register(this); // lives of live_xm
        LiveRoomEndpoints.register(this); // live room (SaaS and WebSocket)
        DiscoverEndpoints.register(this); // discover, weather, parcels, violations
        DiscloseEndpoints.register(this); // disclose
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static AppServer start(int port) throws IOException {
        AppServer s = new AppServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::serve);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port, no trailing slash (the app appends "/path"). */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        if (front != null) front.stop();
    }

    /** Routes a path; matching ignores case, leading and trailing slashes, as the app writes both. */
    public void route(String path, Handler handler) {
        routes.put(key(path), handler);
    }

    /** The handler routed for a path, or null (one config document serves two parts). */
    public Handler handler(String path) {
        return routes.get(key(path));
    }

    /** "METHOD path?query" of every request served, in order. */
    public List<String> log() {
        return new ArrayList<>(log);
    }

    static String key(String path) {
        String p = path.replaceAll("/+", "/");
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.toLowerCase(Locale.ROOT);
    }

    private void serve(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        log.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + (raw == null ? "" : "?" + raw));
        Reply reply;
        try {
            Handler h = routes.get(key(ex.getRequestURI().getPath()));
            // a route "a/b/*" serves every path under a/b, "*" any other path (files, OSS objects)
            for (String k = key(ex.getRequestURI().getPath()); h == null && k.contains("/"); ) {
                k = k.substring(0, k.lastIndexOf('/'));
                h = routes.get(k + "/*");
            }
            h = h == null ? routes.get("*") : h;
            if (h == null) {
                reply = Reply.status(404, "no handler for " + ex.getRequestURI().getPath());
            } else {
                Request request = new Request(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders(), readAll(ex.getRequestBody()));
                Object out = h.handle(request);
                reply = out instanceof Reply ? (Reply) out
                        : out instanceof byte[] ? new Reply(200, "application/octet-stream", (byte[]) out)
                        : Reply.json(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> e : reply.headers.entrySet()) ex.getResponseHeaders().set(e.getKey(), e.getValue());
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A reply: status, content type and body. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        /** Further response headers (an OSS object's ETag). */
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object o) {
            String s = o instanceof String ? (String) o : GSON.toJson(o);
            return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
