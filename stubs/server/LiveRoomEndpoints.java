/*
 * Part of the stand-in for the app's backend (see AppServer): the live room's SaaS side (room details and
 * the rooms of a plate, online count with its heartbeat, line users, comments, goods, image-text entries,
 * the co-host room token) and its WebSocket (Java-WebSocket): a client is greeted with
 * {"type":"bind","client_id"}, binds itself to a room ("chat" or "img_txt" group, Base64 JSON frames) and
 * gets {"type":"bind_done"}; what it sends to the room is broadcast to the room's chat clients as
 * {"type":"unit_broadcast","data"}. The base config's WebSocket address (fc_ws_host) is this HTTP server's
 * live/ws, which hands a WebSocket upgrade on to the WebSocket server by a redirect. Likes are counted.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static server.KitEndpoints.result;

public class LiveRoomEndpoints {

    /** A heartbeat older than this no longer counts the viewer as online (the app beats every 60 s). */
    private static final long ONLINE_MS = 2 * 60 * 1000;

    private final AppServer s;
    private final JsonObject data = Store.data("liveroom.json").getAsJsonObject();
    /** A WebSocket client: its id and, once bound, its room, member id and group. */
    static class Client {
        final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        long room;
        long uid;
        String group;
    }

    private final Map<WebSocket, Client> clients = new ConcurrentHashMap<>();
    private Ws ws;

    private LiveRoomEndpoints(AppServer s) {
        this.s = s;
        for (JsonElement e : data.getAsJsonArray("comments")) s.store.insert("live_comments", row(e));
    }

    static void register(AppServer s) {
        LiveRoomEndpoints e = new LiveRoomEndpoints(s);
        s.route("live/ws", e::wsDoor);
        s.route("live/api/room/details", e::details);
        s.route("live/api/room/lists", e::rooms);
        s.route("live/api/room/onlineCount", e::onlineCount);
        s.route("live/api/room/lineUser", e::lineUsers);
        s.route("live/api/online/requestId", e::requestId);
        s.route("live/api/online/heart", e::heart);
        s.route("live/api/comment/lists", e::comments);
        s.route("live/api/comment/add", e::addComment);
        s.route("live/api/goods/lists", r -> page(r, e.list("goods", r.param("live_id"))));
        s.route("live/api/imgtxt/lists", r -> page(r, e.list("imgtxt", r.param("live_id"))));
        s.route("live/api/rtc/roomToken", e::roomToken);
    }

    // ---- SaaS (envelope {code, msg, data}) ----

    private static Map<String, Object> ok(Object data) {
        return result(200, "success", data);
    }

    /** {total: item count, data: the requested page} */
    private static Object page(Request r, List<?> all) {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("total", all.size());
        page.put("data", Store.page(all, r.intParam("page", 1), r.intParam("size", 20)));
        return ok(page);
    }

    /** The rows of a data list belonging to a room, "{server}" in their texts turned into this server's address. */
    private List<Object> list(String name, String liveId) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) {
            if (e.getAsJsonObject().get("live_id").getAsString().equals(liveId)) out.add(served(e));
        }
        return out;
    }

    private Object served(JsonElement e) {
        return new JsonParser().parse(e.toString().replace("{server}", s.url()));
    }

    private JsonObject room(String id) {
        for (JsonElement e : data.getAsJsonArray("rooms")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private Object details(Request r) {
        JsonObject room = room(r.param("live_id", ""));
        if (room == null) return result(404, "直播间不存在", null);
        JsonObject out = (JsonObject) served(room);
        out.addProperty("favour_count", room.get("favour_count").getAsInt() + s.store.find("live_likes", "live_id", room.get("id").getAsLong()).size());
        return ok(out);
    }

    /** The rooms of a plate and theme (platelive_id), newest first. */
    private Object rooms(Request r) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            if (room.get("plate_id").getAsString().equals(r.param("plate_id", ""))
                    && room.get("platelive_id").getAsString().equals(r.param("platelive_id", ""))) {
                out.add(0, served(room));
            }
        }
        return page(r, out);
    }

    private long liveId(Request r) {
        return Long.parseLong(r.param("live_id", "0"));
    }

    private Object requestId(Request r) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("request_id", UUID.randomUUID().toString());
        row.put("live_id", liveId(r));
        row.put("device_id", r.param("device_id", ""));
        row.put("time", System.currentTimeMillis());
        s.store.insert("live_online", row);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("request_id", row.get("request_id"));
        return ok(out);
    }

    private Object heart(Request r) {
        for (Map<String, Object> row : s.store.find("live_online", "request_id", r.param("request_id", ""))) {
            if (row.get("live_id").equals(liveId(r))) {
                row.put("time", System.currentTimeMillis());
                return ok(null);
            }
        }
        return result(404, "request_id 无效", null);
    }

    private Object onlineCount(Request r) {
        long now = System.currentTimeMillis();
        int n = 0;
        for (Map<String, Object> row : s.store.find("live_online", "live_id", liveId(r))) {
            if (now - (Long) row.get("time") < ONLINE_MS) n++;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("online_num", n);
        return ok(out);
    }

    /** The signed-in members bound to the room's chat, latest first. */
    private Object lineUsers(Request r) {
        List<Object> out = new ArrayList<>();
        List<Long> seen = new ArrayList<>();
        for (Client c : clients.values()) {
            if (c.room != liveId(r) || c.uid <= 0 || !"chat".equals(c.group) || seen.contains(c.uid)) continue;
            seen.add(c.uid);
            Map<String, Object> m = member("member_id", (int) c.uid);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("user_id", c.uid);
            user.put("user_portrait", m == null ? "" : m.get("head_pic"));
            out.add(0, user);
        }
        return page(r, out);
    }

    private Map<String, Object> member(String key, Object value) {
        List<Map<String, Object>> found = value == null || "".equals(value) ? new ArrayList<>() : s.store.find("members", key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Page 1 holds the latest comments; each page in the order they were written. */
    private Object comments(Request r) {
        List<Map<String, Object>> all = s.store.find("live_comments", "live_id", liveId(r));
        Collections.reverse(all);
        Map<String, Object> page = new LinkedHashMap<>();
        List<Map<String, Object>> items = Store.page(all, r.intParam("page", 1), r.intParam("size", 20));
        Collections.reverse(items);
        page.put("total", all.size());
        page.put("data", items);
        return ok(page);
    }

    private Object addComment(Request r) {
        Map<String, Object> m = UserEndpoints.member(s, r);
        if (m == null) return result(401, "请先登录", null);
        String content = r.param("content", "").trim();
        if (content.isEmpty()) return result(400, "评论内容为空", null);
        if (room(r.param("live_id", "")) == null) return result(404, "直播间不存在", null);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", (long) s.store.nextId());
        row.put("tenant_id", 1);
        row.put("live_id", liveId(r));
        row.put("content", content);
        row.put("is_admin", 0);
        row.put("is_top", 0);
        row.put("status", 1);
        row.put("user_name", m.get("member_name"));
        row.put("user_portrait", m.get("head_pic"));
        row.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        return ok(s.store.insert("live_comments", row));
    }

    /** The co-host room of a live room: a member's token for the RTC servers (RtcEndpoints). */
    private Object roomToken(Request r) {
        Map<String, Object> m = UserEndpoints.member(s, r);
        JsonObject room = room(r.param("live_id", ""));
        if (m == null) return result(401, "请先登录", null);
        if (room == null) return result(404, "直播间不存在", null);
        return ok(RtcEndpoints.roomToken(room.get("rtc_app_id").getAsString(), "live" + room.get("id").getAsString(),
                String.valueOf(m.get("member_id")), "user"));
    }

    private static Map<String, Object> row(JsonElement e) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
            JsonElement v = f.getValue();
            row.put(f.getKey(), v.isJsonNull() ? null : v.getAsJsonPrimitive().isNumber() ? (Object) v.getAsLong() : v.getAsString());
        }
        return row;
    }

    // ---- WebSocket ----

    /** The WebSocket address: an upgrade is sent on to the WebSocket server. */
    private Object wsDoor(Request r) throws Exception {
        if (!"websocket".equalsIgnoreCase(r.header("Upgrade"))) return AppServer.Reply.status(404, "WebSocket only");
        AppServer.Reply reply = AppServer.Reply.status(307, "");
        reply.headers.put("Location", "http://127.0.0.1:" + ws().getPort() + "/");
        return reply;
    }

    private synchronized Ws ws() throws Exception {
        if (ws == null) {
            ws = new Ws();
            // on a daemon thread, so that its worker threads are daemons too and end with the program
            Thread t = new Thread(ws, "liveroom-ws");
            t.setDaemon(true);
            t.start();
            if (!ws.started.await(5, TimeUnit.SECONDS)) throw new IllegalStateException("WebSocket server did not start");
        }
        return ws;
    }

    private static JsonObject message(String type) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        return o;
    }

    private void onText(WebSocket conn, String text) {
        Client c = clients.get(conn);
        JsonObject in = new JsonParser().parse(new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8)).getAsJsonObject();
        String type = in.get("type").getAsString();
        if ("bind".equals(type)) {
            if (!c.id.equals(in.get("client_id").getAsString())) return;
            c.room = in.get("room_id").getAsLong();
            c.uid = in.get("uid").getAsLong();
            c.group = in.get("group").getAsString();
            conn.send(message("bind_done").toString());
        } else if ("send".equals(type) && c.group != null) {
            String payload = in.get("data").getAsString();
            try {
                JsonObject inner = new JsonParser().parse(URLDecoder.decode(payload, "UTF-8")).getAsJsonObject();
                if (inner.has("type") && "like".equals(inner.get("type").getAsString())) {
                    Map<String, Object> like = new LinkedHashMap<>();
                    like.put("live_id", c.room);
                    like.put("uid", c.uid);
                    s.store.insert("live_likes", like);
                }
            } catch (Exception e) {
                return;
            }
            JsonObject out = message("unit_broadcast");
            out.addProperty("data", payload);
            for (Map.Entry<WebSocket, Client> e : clients.entrySet()) {
                if (e.getValue().room == c.room && "chat".equals(e.getValue().group) && e.getKey().isOpen()) {
                    e.getKey().send(out.toString());
                }
            }
        }
    }

    private class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Ws() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Client c = new Client();
            clients.put(conn, c);
            JsonObject bind = message("bind");
            bind.addProperty("client_id", c.id);
            conn.send(bind.toString());
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                onText(conn, message);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            clients.remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }
}
