/* Stand-in for the obfuscated WebSocket client library the SDK was built with (not a public library):
 * the members its callers use, handing on to Java-WebSocket. */
package a.a.a.a;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/** The connection, on Java-WebSocket's client; events come on its reader thread. */
public class a_2 implements a.a.a.a.b.a_2 {
    private WebSocketClient client;

    @Override
    public synchronized void a(String url, b_2 handler) throws a.a.a.a.a.a_2 {
        if (client != null && client.isOpen()) {
            throw new a.a.a.a.a.a_2("already connected");
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            throw new a.a.a.a.a.a_2("bad url " + url);
        }
        if (uri.getScheme() == null || !uri.getScheme().startsWith("ws")) {
            throw new a.a.a.a.a.a_2("not a WebSocket url: " + url);
        }
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                handler.d();
            }

            @Override
            public void onMessage(String message) {
                handler.d(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                handler.a(code, reason);
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        client.connect();
    }

    @Override
    public synchronized void a(String text) {
        if (client != null && client.isOpen()) {
            client.send(text);
        }
    }

    @Override
    public synchronized void d() {
        if (client != null) {
            client.close();
        }
    }
}
