/*
 * Part of the stand-in for the app's backend (see AppServer): the RTC (co-host) servers the Qiniu engine
 * talks to. HTTP: the engine config and the room auth, which turns a room token into an access token
 * naming the signalling WebSocket. WebSocket (Java-WebSocket, "type=json" text frames): auth, the publish
 * and subscribe connections and their tracks, answered with the request's rpcid and code 0, and the
 * notifications to the other users of the room. A UDP socket answers the connections' ICE checks and then
 * reports them connected. No media is relayed. All on 127.0.0.1.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RtcEndpoints {

    /** Signs the room and access tokens this server issues. */
    private static final byte[] SECRET = "rtc-stand-in-secret".getBytes(StandardCharsets.UTF_8);
    private static final String RTP_CAPS = "{\"codecs\":["
            + "{\"kind\":\"audio\",\"name\":\"opus\",\"payload\":111,\"clockrate\":48000,\"channels\":2},"
            + "{\"kind\":\"video\",\"name\":\"H264\",\"payload\":102,\"clockrate\":90000},"
            + "{\"kind\":\"video\",\"name\":\"VP8\",\"payload\":96,\"clockrate\":90000}]}";

    private final Random random = new Random();
    /** room name -> user id -> player */
    private final Map<String, Map<String, Player>> rooms = new LinkedHashMap<>();
    /** ICE ufrag of a connection -> the connection */
    private final Map<String, Pc> pcs = new ConcurrentHashMap<>();
    private final Map<WebSocket, Player> players = new ConcurrentHashMap<>();
    private Signalling signalling;
    private DatagramSocket ice;

    /** A user in a room, with its signalling socket, connections and published tracks. */
    static class Player {
        final String room, userId, permission;
        String userData;
        WebSocket socket;
        final Map<String, JsonObject> tracks = new LinkedHashMap<>();

        Player(String room, String userId, String permission) {
            this.room = room;
            this.userId = userId;
            this.permission = permission;
        }
    }

    /** A publish or subscribe connection. */
    static class Pc {
        final String pcid, ufrag, kind;
        final Player player;
        boolean connected;

        Pc(String pcid, String ufrag, String kind, Player player) {
            this.pcid = pcid;
            this.ufrag = ufrag;
            this.kind = kind;
            this.player = player;
        }
    }

    public static void register(AppServer s) {
        RtcEndpoints rtc = new RtcEndpoints();
        s.route("v3/config/android", rtc::config);
        s.route("v3/rooms/auth", rtc::auth);
    }

    /**
     * A room token "appId:signature:base64(JSON appId, roomName, userId, permission, expireAt)", as the
     * app's own server hands out for a room; permission "admin" may kick users.
     */
    public static String roomToken(String appId, String roomName, String userId, String permission) {
        JsonObject json = new JsonObject();
        json.addProperty("appId", appId);
        json.addProperty("roomName", roomName);
        json.addProperty("userId", userId);
        json.addProperty("permission", permission);
        json.addProperty("expireAt", System.currentTimeMillis() / 1000 + 24 * 3600);
        String body = Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
        return appId + ":" + sign(body) + ":" + body;
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSON of a token part signed by this server, or null. */
    private static JsonObject verified(String body, String signature) {
        if (!MessageDigest.isEqual(sign(body).getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8))) {
            return null;
        }
        try {
            return new JsonParser().parse(new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** GET v3/config/android?model=...: the default config with the model's own values over it. */
    Object config(Request r) {
        JsonObject data = Store.data("rtc_config.json").getAsJsonObject();
        JsonObject out = data.getAsJsonObject("default").deepCopy();
        JsonElement model = data.getAsJsonObject("models").get(r.param("model", ""));
        if (model != null) {
            for (Map.Entry<String, JsonElement> e : model.getAsJsonObject().entrySet()) out.add(e.getKey(), e.getValue());
        }
        return out;
    }

    /** GET v3/rooms/auth?appId&roomName&user&token: the access token for the room's signalling. */
    Object auth(Request r) throws Exception {
        String[] parts = r.param("token", "").split(":");
        JsonObject token = parts.length == 3 ? verified(parts[2], parts[1]) : null;
        if (token == null || !token.get("appId").getAsString().equals(parts[0])
                || !token.get("roomName").getAsString().equals(r.param("roomName"))
                || !token.get("userId").getAsString().equals(r.param("user"))) {
            return AppServer.Reply.status(401, "{\"error\":\"invalid room token\"}");
        }
        if (token.has("expireAt") && token.get("expireAt").getAsLong() < System.currentTimeMillis() / 1000) {
            return AppServer.Reply.status(401, "{\"error\":\"room token expired\"}");
        }
        JsonObject access = new JsonObject();
        access.addProperty("signalingurl2", "ws://127.0.0.1:" + signalling().getPort() + "/signal");
        access.addProperty("roomName", token.get("roomName").getAsString());
        access.addProperty("userId", token.get("userId").getAsString());
        access.addProperty("permission", token.has("permission") ? token.get("permission").getAsString() : "user");
        String body = Base64.getEncoder().encodeToString(access.toString().getBytes(StandardCharsets.UTF_8));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("accessToken", "v1." + body + "." + sign(body));
        out.put("sessionId", Long.toHexString(random.nextLong()));
        return out;
    }

    /** The signalling WebSocket server and the ICE socket, started on the first auth. */
    private synchronized Signalling signalling() throws Exception {
        if (signalling == null) {
            ice = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
            Thread t = new Thread(this::answerIce, "rtc-ice");
            t.setDaemon(true);
            t.start();
            signalling = new Signalling();
            // run on a daemon thread, so that its worker threads are daemons too and end with the program
            Thread server = new Thread(signalling, "rtc-signalling");
            server.setDaemon(true);
            server.start();
            if (!signalling.started.await(5, TimeUnit.SECONDS)) throw new IllegalStateException("signalling did not start");
        }
        return signalling;
    }

    private class Signalling extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Signalling() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            int eq = message.indexOf('=');
            if (eq <= 0) return;
            try {
                handle(conn, message.substring(0, eq), new JsonParser().parse(message.substring(eq + 1)).getAsJsonObject());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Player p = players.remove(conn);
            if (p != null) leave(p);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }

    private static void send(WebSocket conn, String type, JsonObject body) {
        if (conn != null && conn.isOpen()) conn.send(type + "=" + body);
    }

    private static JsonObject reply(JsonObject request) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        if (request.has("rpcid")) out.add("rpcid", request.get("rpcid"));
        return out;
    }

    private String newId() {
        return Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
    }

    /** Sends to every other user of the player's room. */
    private void toOthers(Player p, String type, JsonObject body) {
        for (Player o : room(p.room).values()) {
            if (o != p) send(o.socket, type, body);
        }
    }

    private Map<String, Player> room(String name) {
        return rooms.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    private synchronized void handle(WebSocket conn, String type, JsonObject m) {
        Player p = players.get(conn);
        if (type.equals("auth")) {
            auth(conn, m);
            return;
        }
        if (p == null) {
            JsonObject error = reply(m);
            error.addProperty("code", 10001);
            error.addProperty("error", "not authorized");
            send(conn, type + "-res", error);
            return;
        }
        JsonObject out = reply(m);
        switch (type) {
            case "pubpc":
            case "subpc":
            case "pubpc-restart":
            case "subpc-restart":
                transport(p, type, m, out);
                break;
            case "pub-tracks":
                publish(p, m, out);
                break;
            case "unpub-tracks":
                unpublish(p, m.getAsJsonArray("tracks"), out);
                break;
            case "mute-tracks":
                mute(p, m.getAsJsonArray("tracks"));
                break;
            case "sub-tracks":
            case "unsub-tracks":
            case "set-sub-profile":
                subscribe(p, type, m.getAsJsonArray("tracks"), out);
                break;
            case "send-message":
            case "send-qos-message":
                message(p, type, m);
                break;
            case "control":
                control(p, m, out);
                break;
            case "create-merge-job":
            case "create-forward-job":
                out.addProperty("id", m.has("id") ? m.get("id").getAsString() : newId());
                break;
            case "pubpc-close":
            case "subpc-close":
                pcs.values().removeIf(pc -> pc.player == p && pc.pcid.equals(m.get("pcid").getAsString()));
                return;
            case "disconnect":
                players.remove(conn);
                leave(p);
                conn.close();
                return;
            default:
                return;
        }
        if (m.has("rpcid")) send(conn, type.equals("send-qos-message") ? type : type + "-res", out);
    }

    /** Checks the access token, adds the user to its room and tells the others. */
    private void auth(WebSocket conn, JsonObject m) {
        String[] parts = m.has("token") ? m.get("token").getAsString().split("\\.") : new String[0];
        JsonObject access = parts.length == 3 ? verified(parts[1], parts[2]) : null;
        JsonObject out = reply(m);
        if (access == null) {
            out.addProperty("code", 10001);
            out.addProperty("error", "invalid access token");
            send(conn, "auth-res", out);
            return;
        }
        String roomName = access.get("roomName").getAsString();
        String userId = access.get("userId").getAsString();
        Player old = room(roomName).get(userId);
        if (old != null) {
            players.remove(old.socket);
            leave(old);
            if (old.socket != null) old.socket.close();
        }
        Player p = new Player(roomName, userId, access.get("permission").getAsString());
        p.userData = m.has("playerdata") ? m.get("playerdata").getAsString() : "";
        p.socket = conn;
        JsonArray others = new JsonArray();
        JsonArray tracks = new JsonArray();
        for (Player o : room(roomName).values()) {
            JsonObject player = new JsonObject();
            player.addProperty("playerid", o.userId);
            player.addProperty("playerdata", o.userData);
            others.add(player);
            for (JsonObject t : o.tracks.values()) tracks.add(t);
        }
        room(roomName).put(userId, p);
        players.put(conn, p);
        out.addProperty("reconntoken", 1);
        out.addProperty("rtpcaps", RTP_CAPS);
        out.addProperty("maxvideokbps", 2000);
        out.addProperty("defaultaudiokbps", 64);
        out.addProperty("defaultvideokbps", 1000);
        out.add("players", others);
        out.add("tracks", tracks);
        send(conn, "auth-res", out);
        JsonObject in = new JsonObject();
        in.addProperty("playerid", userId);
        in.addProperty("playerdata", p.userData);
        toOthers(p, "on-player-in", in);
    }

    /** A new (or restarted) connection: its ICE and DTLS parameters and this server's candidate. */
    private void transport(Player p, String type, JsonObject m, JsonObject out) {
        String kind = type.startsWith("pub") ? "pub" : "sub";
        String pcid = type.endsWith("restart") ? m.get("pcid").getAsString() : newId();
        pcs.values().removeIf(pc -> pc.pcid.equals(pcid));
        Pc pc = new Pc(pcid, newId(), kind, p);
        pcs.put(pc.ufrag, pc);
        out.addProperty("pcid", pcid);
        JsonObject iceParameters = new JsonObject();
        iceParameters.addProperty("usernameFragment", pc.ufrag);
        iceParameters.addProperty("password", newId() + newId());
        out.add("iceParameters", iceParameters);
        JsonObject dtls = new JsonObject();
        dtls.addProperty("fingerprint", fingerprint(pcid));
        out.add("dtlsParameters", dtls);
        JsonObject candidate = new JsonObject();
        candidate.addProperty("ip", "127.0.0.1");
        candidate.addProperty("port", ice.getLocalPort());
        candidate.addProperty("protocol", "udp");
        JsonArray candidates = new JsonArray();
        candidates.add(candidate);
        out.add("iceCandidates", candidates);
        out.add("iceCandidate", candidate.deepCopy());
    }

    private static String fingerprint(String seed) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers "serverUfrag:clientUfrag" with "clientUfrag:serverUfrag" and reports the connection up once. */
    private void answerIce() {
        byte[] buf = new byte[512];
        while (!ice.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                ice.receive(packet);
                String[] ufrags = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8).split(":");
                Pc pc = ufrags.length == 2 ? pcs.get(ufrags[0]) : null;
                if (pc == null) continue;
                byte[] answer = (ufrags[1] + ":" + ufrags[0]).getBytes(StandardCharsets.UTF_8);
                ice.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                synchronized (this) {
                    if (pc.connected) continue;
                    pc.connected = true;
                }
                JsonObject up = new JsonObject();
                up.addProperty("pcid", pc.pcid);
                send(pc.player.socket, "on-" + pc.kind + "pc-connected", up);
            } catch (Exception e) {
                if (ice.isClosed()) return;
            }
        }
    }

    /** Gives each new track a track id and tells the others. */
    private void publish(Player p, JsonObject m, JsonObject out) {
        JsonArray results = new JsonArray();
        JsonArray added = new JsonArray();
        for (JsonElement e : m.getAsJsonArray("tracks")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject track = new JsonObject();
            track.addProperty("trackid", newId());
            track.addProperty("playerid", p.userId);
            for (String key : new String[]{"kind", "master", "tag", "muted", "kbps"}) {
                if (t.has(key)) track.add(key, t.get(key));
            }
            track.addProperty("versionid", "1");
            p.tracks.put(track.get("trackid").getAsString(), track);
            added.add(track);
            JsonObject r = new JsonObject();
            r.add("localid", t.get("localid"));
            r.add("trackid", track.get("trackid"));
            r.addProperty("status", true);
            results.add(r);
        }
        out.add("tracks", results);
        JsonObject notify = new JsonObject();
        notify.add("tracks", added);
        toOthers(p, "on-add-tracks", notify);
    }

    private void unpublish(Player p, JsonArray tracks, JsonObject out) {
        JsonArray results = new JsonArray();
        JsonArray removed = new JsonArray();
        for (JsonElement e : tracks) {
            JsonObject track = p.tracks.remove(e.getAsJsonObject().get("trackid").getAsString());
            if (track == null) continue;
            removed.add(track);
            JsonObject r = new JsonObject();
            r.add("trackid", track.get("trackid"));
            r.addProperty("status", true);
            results.add(r);
        }
        if (out != null) out.add("tracks", results);
        if (removed.size() == 0) return;
        JsonObject notify = new JsonObject();
        notify.add("tracks", removed);
        toOthers(p, "on-remove-tracks", notify);
    }

    private void mute(Player p, JsonArray tracks) {
        JsonArray changed = new JsonArray();
        for (JsonElement e : tracks) {
            JsonObject t = e.getAsJsonObject();
            JsonObject track = p.tracks.get(t.get("trackid").getAsString());
            if (track == null) continue;
            track.add("muted", t.get("muted"));
            changed.add(track);
        }
        JsonObject notify = new JsonObject();
        notify.add("tracks", changed);
        toOthers(p, "mute-tracks", notify);
    }

    /** Sub, unsub and profile requests: each track of the room is granted, an unknown one refused. */
    private void subscribe(Player p, String type, JsonArray tracks, JsonObject out) {
        JsonArray results = new JsonArray();
        for (JsonElement e : tracks) {
            String trackId = e.getAsJsonObject().get("trackid").getAsString();
            JsonObject r = new JsonObject();
            r.addProperty("trackid", trackId);
            boolean known = false;
            for (Player o : room(p.room).values()) known |= o != p && o.tracks.containsKey(trackId);
            r.addProperty("status", known || !type.equals("sub-tracks"));
            if (known && type.equals("sub-tracks")) {
                JsonObject rtp = new JsonObject();
                rtp.addProperty("ssrc", 1 + (random.nextInt() & 0x7fffffff));
                r.add("rtpparams", rtp);
            }
            results.add(r);
        }
        out.add("tracks", results);
    }

    /** Custom and qos messages go to the listed users, or to all others. */
    private void message(Player p, String type, JsonObject m) {
        JsonObject msg = new JsonObject();
        msg.addProperty("playerid", p.userId);
        if (type.equals("send-qos-message")) {
            msg.add("qos", m.get("qos"));
        } else {
            msg.add("msgid", m.has("msgid") ? m.get("msgid") : new JsonParser().parse("\"" + newId() + "\""));
            msg.add("text", m.get("text"));
            msg.addProperty("msgts", System.currentTimeMillis());
            msg.addProperty("msgsn", System.nanoTime());
        }
        JsonArray messages = new JsonArray();
        messages.add(msg);
        JsonObject notify = new JsonObject();
        notify.add("messages", messages);
        List<String> targets = new ArrayList<>();
        if (m.has("target")) for (JsonElement t : m.getAsJsonArray("target")) targets.add(t.getAsString());
        for (Player o : room(p.room).values()) {
            if (o != p && (targets.isEmpty() || targets.contains(o.userId))) {
                send(o.socket, type.equals("send-qos-message") ? "on-qos-messages" : "on-messages", notify);
            }
        }
    }

    /** "kickplayer": an admin removes a user, who is told 10006 with the kicker's id. */
    private void control(Player p, JsonObject m, JsonObject out) {
        out.add("command", m.get("command"));
        out.add("playerid", m.get("playerid"));
        Player target = room(p.room).get(m.get("playerid").getAsString());
        if (!"kickplayer".equals(m.get("command").getAsString()) || target == null || !"admin".equals(p.permission)) {
            out.addProperty("code", 10051);
            out.addProperty("error", target == null ? "no such player" : "not allowed");
            return;
        }
        JsonObject bye = new JsonObject();
        bye.addProperty("code", 10006);
        bye.addProperty("error", "kicked out");
        bye.addProperty("kickedid", p.userId);
        send(target.socket, "disconnect", bye);
        players.remove(target.socket);
        leave(target);
        WebSocket socket = target.socket;
        Thread closer = new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            socket.close();
        }, "rtc-kick");
        closer.setDaemon(true);
        closer.start();
    }

    /** The player leaves its room: its tracks and then the player are gone for the others. */
    private synchronized void leave(Player p) {
        if (room(p.room).get(p.userId) != p) return;
        JsonArray all = new JsonArray();
        for (String id : p.tracks.keySet()) {
            JsonObject t = new JsonObject();
            t.addProperty("trackid", id);
            all.add(t);
        }
        unpublish(p, all, null);
        room(p.room).remove(p.userId);
        pcs.values().removeIf(pc -> pc.player == p);
        JsonObject out = new JsonObject();
        out.addProperty("playerid", p.userId);
        toOthers(p, "on-player-out", out);
    }
}
