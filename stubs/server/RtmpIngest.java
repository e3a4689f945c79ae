/*
 * Part of the stand-in for the app's backend (see AppServer): the RTMP ingest that the push screens and
 * the screen recorder publish to (the live backend hands out rtmp:// push URLs). It listens on
 * 127.0.0.1, does the plain handshake, reads the chunk stream, answers connect, createStream and publish,
 * and counts the FLV tags of each published stream in the Store table "rtmp_streams": audio (8), video
 * (9) and script data (18) messages, the AAC and AVC sequence headers and the video key frames.
 */
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RtmpIngest {

    private final Store store;
    private final ServerSocket listener;

    private RtmpIngest(Store store, ServerSocket listener) {
        this.store = store;
        this.listener = listener;
    }

    /** Starts on 127.0.0.1:port (0 = a free port); what it receives goes into store. */
    public static RtmpIngest start(Store store, int port) throws IOException {
        RtmpIngest ingest = new RtmpIngest(store, new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1")));
        Thread accept = new Thread(ingest::acceptLoop, "rtmp-ingest");
        accept.setDaemon(true);
        accept.start();
        return ingest;
    }

    /** rtmp://127.0.0.1:port, no trailing slash (a push URL adds "/app/stream"). */
    public String url() {
        return "rtmp://127.0.0.1:" + listener.getLocalPort();
    }

    public void stop() throws IOException {
        listener.close();
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                Thread t = new Thread(() -> new Session(s).run(), "rtmp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** One client connection. */
    private class Session {
        private final Socket socket;
        private DataInputStream in;
        private OutputStream out;
        private int inChunkSize = 128;
        private final Map<Integer, Chunks> chunkStreams = new HashMap<>();
        private String app;
        private Map<String, Object> stream; // the row of the stream being published

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = new BufferedOutputStream(socket.getOutputStream());
                handshake();
                while (true) {
                    readChunk();
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                end();
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void handshake() throws IOException {
            if (in.readUnsignedByte() != 3) throw new IOException("not RTMP 3");
            byte[] c1 = new byte[1536];
            in.readFully(c1);
            byte[] s1 = new byte[1536];
            new java.util.Random().nextBytes(s1);
            for (int i = 0; i < 8; i++) s1[i] = 0;
            out.write(3);
            out.write(s1);
            out.write(c1); // S2 echoes C1
            out.flush();
            in.readFully(new byte[1536]); // C2
        }

        /** Reads one chunk; a message that is complete is handled. */
        private void readChunk() throws IOException {
            int first = in.readUnsignedByte();
            int fmt = first >>> 6;
            int csid = first & 0x3f;
            if (csid == 0) csid = 64 + in.readUnsignedByte();
            else if (csid == 1) csid = 64 + in.readUnsignedByte() + 256 * in.readUnsignedByte();
            Chunks c = chunkStreams.computeIfAbsent(csid, k -> new Chunks());
            if (fmt <= 2) {
                int timestamp = u24();
                if (fmt <= 1) {
                    c.length = u24();
                    c.type = in.readUnsignedByte();
                }
                if (fmt == 0) c.streamId = Integer.reverseBytes(in.readInt());
                c.extendedTime = timestamp == 0xFFFFFF;
            }
            if (c.extendedTime) in.readInt();
            int n = Math.min(inChunkSize, c.length - c.body.size());
            byte[] part = new byte[n];
            in.readFully(part);
            c.body.write(part);
            if (c.body.size() == c.length) {
                byte[] message = c.body.toByteArray();
                c.body.reset();
                handle(c.type, c.streamId, message);
            }
        }

        private int u24() throws IOException {
            return in.readUnsignedByte() << 16 | in.readUnsignedByte() << 8 | in.readUnsignedByte();
        }

        private void handle(int type, int streamId, byte[] m) throws IOException {
            switch (type) {
                case 1: // set chunk size
                    inChunkSize = (m[0] & 0x7f) << 24 | (m[1] & 0xff) << 16 | (m[2] & 0xff) << 8 | (m[3] & 0xff);
                    break;
                case 20:
                    command(streamId, Amf0.decode(m));
                    break;
                case 8:
                    count("audio", m.length > 1 && (m[0] & 0xf0) == 0xA0 && m[1] == 0 ? "aacHeaders" : null);
                    break;
                case 9:
                    count("video", m.length > 1 && (m[0] & 0x0f) == 7 && m[1] == 0 ? "avcHeaders"
                            : m.length > 0 && (m[0] & 0xf0) == 0x10 ? "keyFrames" : null);
                    break;
                case 18:
                    count("data", null);
                    break;
                default:
                    // acknowledgements, user control: nothing to answer
            }
        }

        private void command(int streamId, List<Object> c) throws IOException {
            String name = String.valueOf(c.get(0));
            Object txn = c.size() > 1 ? c.get(1) : 0.0;
            if ("connect".equals(name)) {
                Object info = c.size() > 2 ? c.get(2) : null;
                app = info instanceof Map ? String.valueOf(((Map<?, ?>) info).get("app")) : "";
                send(2, 5, 0, int32(2500000)); // window acknowledgement size
                send(2, 6, 0, new byte[] {0, 0x26, 0x25, (byte) 0xA0, 2}); // peer bandwidth, dynamic
                Map<String, Object> props = new LinkedHashMap<>();
                props.put("fmsVer", "FMS/3,0,1,123");
                props.put("capabilities", 31.0);
                send(3, 20, 0, Amf0.encode("_result", txn, props,
                        status("NetConnection.Connect.Success", "Connection succeeded.")));
            } else if ("createStream".equals(name)) {
                send(3, 20, 0, Amf0.encode("_result", txn, null, 1.0));
            } else if ("publish".equals(name)) {
                end();
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("app", app);
                row.put("stream", c.size() > 3 ? c.get(3) : "");
                row.put("type", c.size() > 4 ? c.get(4) : "live");
                for (String k : new String[] {"audio", "video", "data", "aacHeaders", "avcHeaders", "keyFrames"}) {
                    row.put(k, 0);
                }
                row.put("active", true);
                stream = store.insert("rtmp_streams", row);
                send(5, 20, streamId, Amf0.encode("onStatus", 0.0, null,
                        status("NetStream.Publish.Start", "Start publishing")));
            } else if ("FCUnpublish".equals(name) || "deleteStream".equals(name)) {
                end();
            }
        }

        private Map<String, Object> status(String code, String description) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("level", "status");
            s.put("code", code);
            s.put("description", description);
            return s;
        }

        private void count(String kind, String detail) {
            Map<String, Object> row = stream;
            if (row == null) return;
            synchronized (row) {
                row.put(kind, (Integer) row.get(kind) + 1);
                if (detail != null) row.put(detail, (Integer) row.get(detail) + 1);
            }
        }

        private void end() {
            Map<String, Object> row = stream;
            if (row != null) {
                synchronized (row) {
                    row.put("active", false);
                }
            }
            stream = null;
        }

        /** Writes one message in chunks of the default 128 bytes. */
        private void send(int csid, int type, int streamId, byte[] body) throws IOException {
            out.write(csid);
            out.write(new byte[] {0, 0, 0});
            out.write(new byte[] {(byte) (body.length >>> 16), (byte) (body.length >>> 8), (byte) body.length});
            out.write(type);
            out.write(int32(Integer.reverseBytes(streamId)));
            for (int off = 0; off < body.length; off += 128) {
                if (off > 0) out.write(0xC0 | csid);
                out.write(body, off, Math.min(128, body.length - off));
            }
            out.flush();
        }
    }

    private static byte[] int32(int v) {
        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    /** Chunk stream state: the last header fields and the message being put together. */
    private static class Chunks {
        int length;
        int type;
        int streamId;
        boolean extendedTime;
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
    }

    /** AMF0 values: Double, Boolean, String, Map (object or ECMA array), null. */
    static class Amf0 {
        static List<Object> decode(byte[] b) throws IOException {
            DataInputStream d = new DataInputStream(new ByteArrayInputStream(b));
            List<Object> values = new ArrayList<>();
            while (d.available() > 0) values.add(value(d));
            return values;
        }

        private static Object value(DataInputStream d) throws IOException {
            int marker = d.readUnsignedByte();
            if (marker == 0) return d.readDouble();
            if (marker == 1) return d.readBoolean();
            if (marker == 2) return d.readUTF();
            if (marker == 5 || marker == 6) return null;
            if (marker == 3 || marker == 8) {
                if (marker == 8) d.readInt();
                Map<String, Object> m = new LinkedHashMap<>();
                String key;
                while (!(key = d.readUTF()).isEmpty()) m.put(key, value(d));
                d.readUnsignedByte(); // 9, object end
                return m;
            }
            throw new IOException("unread AMF0 marker " + marker);
        }

        static byte[] encode(Object... values) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            for (Object v : values) put(o, v);
            return o.toByteArray();
        }

        private static void put(ByteArrayOutputStream o, Object v) {
            if (v == null) {
                o.write(5);
            } else if (v instanceof Double) {
                o.write(0);
                o.write(java.nio.ByteBuffer.allocate(8).putDouble((Double) v).array(), 0, 8);
            } else if (v instanceof Boolean) {
                o.write(1);
                o.write((Boolean) v ? 1 : 0);
            } else if (v instanceof Map) {
                o.write(3);
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    utf(o, String.valueOf(e.getKey()));
                    put(o, e.getValue());
                }
                o.write(new byte[] {0, 0, 9}, 0, 3);
            } else {
                o.write(2);
                utf(o, String.valueOf(v));
            }
        }

        private static void utf(ByteArrayOutputStream o, String s) {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            o.write(b.length >>> 8);
            o.write(b.length);
            o.write(b, 0, b.length);
        }
    }
}
