/*
 * Stand-in for the simplertmp library's RTMP publisher (the library is not served), written from what
 * HwFlvMuxer needs: a small RTMP client. It does the plain handshake, then connect, releaseStream,
 * FCPublish, createStream and publish as AMF0 commands, and sends FLV tag bodies as RTMP audio (8) and
 * video (9) messages on the stream it was given. Replies are read only while setting up.
 */
package com.github.faucamp.simplertmp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DefaultRtmpPublisher {
    private static final int CHUNK_SIZE = 4096;
    private static final int CSID_CONTROL = 2, CSID_COMMAND = 3, CSID_AUDIO = 4, CSID_VIDEO = 6, CSID_STREAM = 8;

    private final RtmpHandler handler;
    private Socket socket;
    private DataInputStream in;
    private OutputStream out;
    private String streamName;
    private int streamId;
    private int transactionId;
    private int inChunkSize = 128;
    private final Map<Integer, int[]> inHeaders = new HashMap<>(); // csid -> {length, type}
    private final Map<Integer, ByteArrayOutputStream> inMessages = new HashMap<>();

    public DefaultRtmpPublisher(RtmpHandler handler) {
        this.handler = handler;
    }

    /** Connects to rtmp://host[:port]/app/stream; true once the server accepted the connect. */
    public boolean connect(String url) {
        try {
            URI uri = new URI(url);
            String path = uri.getRawPath();
            int last = path.lastIndexOf('/');
            if (uri.getHost() == null || last <= 0) {
                return false;
            }
            String app = path.substring(1, last);
            streamName = path.substring(last + 1) + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            socket = new Socket();
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()), 5000);
            socket.setSoTimeout(5000);
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new BufferedOutputStream(socket.getOutputStream());
            handshake();
            writeMessage(CSID_CONTROL, 1, 0, 0, int32(CHUNK_SIZE), 4);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("app", app);
            info.put("type", "nonprivate");
            info.put("flashVer", "FMLE/3.0 (compatible; FMSc/1.0)");
            info.put("tcUrl", url.substring(0, url.lastIndexOf('/')));
            command(0, "connect", ++transactionId, info);
            return "_result".equals(awaitReply(transactionId).get(0));
        } catch (Exception e) {
            close();
            return false;
        }
    }

    /** Creates the stream and publishes it ("live", "record" ...); true once the server started it. */
    public boolean publish(String type) {
        try {
            command(0, "releaseStream", ++transactionId, null, streamName);
            command(0, "FCPublish", ++transactionId, null, streamName);
            command(0, "createStream", ++transactionId, (Object) null);
            List<Object> created = awaitReply(transactionId);
            if (!"_result".equals(created.get(0)) || !(created.get(3) instanceof Double)) {
                return false;
            }
            streamId = ((Double) created.get(3)).intValue();
            command(streamId, "publish", 0, null, streamName, type);
            while (true) {
                List<Object> status = readCommand();
                if ("onStatus".equals(status.get(0)) && status.size() > 3 && status.get(3) instanceof Map) {
                    boolean started = "NetStream.Publish.Start".equals(((Map<?, ?>) status.get(3)).get("code"));
                    // After this the socket is never read again, so pings, window-acknowledgement
                    // and peer-bandwidth messages from the server go unanswered. The library reads
                    // on its own thread and answers them.
                    socket.setSoTimeout(0);
                    return started;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** Sends one FLV video tag body (frame type/codec byte first) at dts ms. */
    public void publishVideoData(byte[] data, int size, int dts) throws IOException {
        writeMessage(CSID_VIDEO, 9, streamId, dts, data, size);
        // The handler here only counts what was sent. The library's handler is also told about
        // connecting, connected, streaming and stopping.
        handler.onSent(true, size);
    }

    /** Sends one FLV audio tag body (sound format byte first) at dts ms. */
    public void publishAudioData(byte[] data, int size, int dts) throws IOException {
        writeMessage(CSID_AUDIO, 8, streamId, dts, data, size);
        handler.onSent(false, size);
    }

    public void close() {
        if (socket == null) {
            return;
        }
        try {
            if (streamId != 0) {
                command(0, "FCUnpublish", ++transactionId, null, streamName);
                command(0, "deleteStream", ++transactionId, null, (double) streamId);
            }
        } catch (IOException ignored) {
            // the connection is gone already
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        streamId = 0;
        handler.onClosed();
    }

    private void handshake() throws IOException {
        byte[] c1 = new byte[1536];
        new Random().nextBytes(c1);
        for (int i = 0; i < 8; i++) {
            c1[i] = 0; // time and zero fields
        }
        out.write(3);
        out.write(c1);
        out.flush();
        if (in.readUnsignedByte() != 3) {
            throw new IOException("not an RTMP server");
        }
        byte[] s1 = new byte[1536];
        in.readFully(s1);
        out.write(s1); // C2 echoes S1
        out.flush();
        in.readFully(new byte[1536]); // S2
    }

    private void command(int msgStreamId, String name, int txn, Object... args) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        amf(body, name);
        amf(body, (double) txn);
        for (Object a : args) {
            amf(body, a);
        }
        byte[] b = body.toByteArray();
        writeMessage(msgStreamId == 0 ? CSID_COMMAND : CSID_STREAM, 20, msgStreamId, 0, b, b.length);
    }

    /**
     * One message: a type-0 chunk header, then a type-3 header before each further chunk. The first
     * message sent sets the chunk size (it fits in the default 128 bytes), so all use CHUNK_SIZE.
     */
    private synchronized void writeMessage(int csid, int type, int msgStreamId, int timestamp, byte[] data, int size)
            throws IOException {
        if (socket == null) {
            throw new IOException("not connected");
        }
        boolean extended = timestamp >= 0xFFFFFF;
        out.write(csid);
        write24(extended ? 0xFFFFFF : timestamp);
        write24(size);
        out.write(type);
        out.write(msgStreamId & 0xff); // little-endian
        out.write(msgStreamId >>> 8 & 0xff);
        out.write(msgStreamId >>> 16 & 0xff);
        out.write(msgStreamId >>> 24);
        for (int pos = 0; ; ) {
            if (extended) {
                out.write(int32(timestamp));
            }
            int n = Math.min(CHUNK_SIZE, size - pos);
            out.write(data, pos, n);
            pos += n;
            if (pos >= size) {
                break;
            }
            out.write(0xC0 | csid);
        }
        out.flush();
    }

    private void write24(int v) throws IOException {
        out.write(v >>> 16 & 0xff);
        out.write(v >>> 8 & 0xff);
        out.write(v & 0xff);
    }

    private static byte[] int32(int v) {
        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private List<Object> awaitReply(int txn) throws IOException {
        while (true) {
            List<Object> c = readCommand();
            if (("_result".equals(c.get(0)) || "_error".equals(c.get(0)))
                    && c.size() > 1 && c.get(1) instanceof Double && ((Double) c.get(1)).intValue() == txn) {
                return c;
            }
        }
    }

    /** Reads messages until an AMF0 command arrives; applies set-chunk-size on the way. */
    private List<Object> readCommand() throws IOException {
        while (true) {
            int b = in.readUnsignedByte();
            int fmt = b >>> 6;
            int csid = b & 0x3f;
            if (csid == 0) {
                csid = 64 + in.readUnsignedByte();
            } else if (csid == 1) {
                csid = 64 + in.readUnsignedByte() + (in.readUnsignedByte() << 8);
            }
            int[] h = inHeaders.get(csid);
            if (h == null) {
                inHeaders.put(csid, h = new int[3]); // length, type, extended timestamp
            }
            if (fmt < 3) {
                int ts = read24();
                if (fmt < 2) {
                    h[0] = read24();
                    h[1] = in.readUnsignedByte();
                }
                if (fmt == 0) {
                    in.readInt(); // message stream id
                }
                h[2] = ts == 0xFFFFFF ? 1 : 0;
            }
            if (h[2] == 1) {
                in.readInt();
            }
            ByteArrayOutputStream m = inMessages.get(csid);
            if (m == null) {
                inMessages.put(csid, m = new ByteArrayOutputStream());
            }
            byte[] chunk = new byte[Math.min(inChunkSize, h[0] - m.size())];
            in.readFully(chunk);
            m.write(chunk);
            if (m.size() < h[0]) {
                continue;
            }
            byte[] msg = m.toByteArray();
            m.reset();
            if (h[1] == 1 && msg.length >= 4) {
                inChunkSize = ((msg[0] & 0x7f) << 24) | ((msg[1] & 0xff) << 16) | ((msg[2] & 0xff) << 8) | (msg[3] & 0xff);
            } else if (h[1] == 20) {
                DataInputStream d = new DataInputStream(new java.io.ByteArrayInputStream(msg));
                List<Object> values = new ArrayList<>();
                while (d.available() > 0) {
                    values.add(readAmf(d));
                }
                return values;
            }
        }
    }

    private int read24() throws IOException {
        return (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
    }

    // AMF0: number 0, boolean 1, string 2, object 3, null 5, undefined 6, ECMA array 8, end 9
    private static void amf(ByteArrayOutputStream o, Object v) {
        if (v instanceof Number) {
            o.write(0);
            long bits = Double.doubleToLongBits(((Number) v).doubleValue());
            for (int i = 56; i >= 0; i -= 8) {
                o.write((int) (bits >>> i) & 0xff);
            }
        } else if (v instanceof Boolean) {
            o.write(1);
            o.write((Boolean) v ? 1 : 0);
        } else if (v instanceof String) {
            o.write(2);
            amfKey(o, (String) v);
        } else if (v instanceof Map) {
            o.write(3);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                amfKey(o, String.valueOf(e.getKey()));
                amf(o, e.getValue());
            }
            o.write(0);
            o.write(0);
            o.write(9);
        } else {
            o.write(5);
        }
    }

    private static void amfKey(ByteArrayOutputStream o, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        o.write(b.length >>> 8);
        o.write(b.length & 0xff);
        o.write(b, 0, b.length);
    }

    private static Object readAmf(DataInputStream d) throws IOException {
        int marker = d.readUnsignedByte();
        switch (marker) {
            case 0:
                return d.readDouble();
            case 1:
                return d.readUnsignedByte() != 0;
            case 2:
                return d.readUTF();
            case 8:
                d.readInt(); // count, then the same pairs as an object
            case 3:
                Map<String, Object> map = new LinkedHashMap<>();
                for (String key = d.readUTF(); ; key = d.readUTF()) {
                    if (key.isEmpty()) {
                        d.readUnsignedByte(); // object end
                        return map;
                    }
                    map.put(key, readAmf(d));
                }
            case 5:
            case 6:
                return null;
            default:
                throw new IOException("AMF0 type " + marker + " not read");
        }
    }
}
