/* Stand-in for the obfuscated WebSocket client library the SDK was built with (not a public library):
 * the members its callers use, handing on to Java-WebSocket. */
package a.a.a.a;

/** The connection's events: d() opened, a(code, reason) closed, d(text) a text message. */
public abstract class b_2 {
    public abstract void d();

    public abstract void a(int code, String reason);

    public abstract void d(String text);
}
