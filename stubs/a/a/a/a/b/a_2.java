/* Stand-in for the obfuscated WebSocket client library the SDK was built with (not a public library):
 * the members its callers use, handing on to Java-WebSocket. */
package a.a.a.a.b;

import a.a.a.a.b_2;

/** A WebSocket connection: a(url, handler) connects, a(text) sends, d() closes. */
public interface a_2 {
    void a(String url, b_2 handler) throws a.a.a.a.a.a_2;

    void a(String text);

    void d();
}
