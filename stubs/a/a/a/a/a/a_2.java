/* Stand-in for the obfuscated WebSocket client library the SDK was built with (not a public library):
 * the members its callers use, handing on to Java-WebSocket. */
package a.a.a.a.a;

import app.websocket.error.WebSocketException;

/** A connection that could not be started. */
public class a_2 extends WebSocketException {
    public a_2(String message) {
        super(message);
    }
}
