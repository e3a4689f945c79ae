/*
 * Replaces WebView behaviour in Robolectric with a minimal browser. Loading an http or https
 * address fetches the HTML and builds a fresh Rhino scope holding window, the bridged interface
 * objects, a script loader and a small document. It then runs the page's scripts in document
 * order. The scope stays in a field until the next page load, and javascript: addresses,
 * evaluateJavascript and js all evaluate against it, giving nothing while no page is open.
 * Interface objects are stored as they are added but bridged only when a page opens, so they must
 * be added before the load they should appear in.
 */
package com.quavovik.tm_new_time;

import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test support: Robolectric's WebView with a browser behind it. An http(s) address is fetched (the
 * JVM's proxy setting reaches the hosts named in code), its scripts run in Rhino with the objects
 * given to addJavascriptInterface (their @JavascriptInterface methods) as window members, and
 * "javascript:" addresses run in the page. The page's client hears onPageStarted / onPageFinished
 * and its title. `document` is a small one: title, body.innerText, and script elements appended to
 * the body are fetched and run. Use with @Config(shadows = H5Browser.class).
 */
@Implements(WebView.class)
public class H5Browser extends ShadowWebView {

    /**
     * Non-greedy and DOTALL, so each script element matches on its own even across lines: group 1
     * is its attribute text, group 2 its inline body.
     */
    private static final Pattern SCRIPT = Pattern.compile("<script([^>]*)>(.*?)</script>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * Only a double-quoted src attribute is recognised; a single-quoted or unquoted one falls back
     * to the inline body.
     */
    private static final Pattern SRC = Pattern.compile("src\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    /**
     * The WebView behind this shadow, passed to client callbacks as their view argument.
     */
    @RealObject
    private WebView real;
    /**
     * Insertion-ordered by name; adding again under the same name replaces the object, and the
     * change shows only at the next open.
     */
    private final Map<String, Object> interfaces = new LinkedHashMap<>();
    /**
     * Null until the first page opens, and replaced wholesale on each open, so globals from an
     * earlier page are gone.
     */
    private ScriptableObject scope;
    /**
     * Set at the start of open, and read by reload and by __load to resolve relative script
     * addresses.
     */
    private String pageUrl;

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        // super keeps Robolectric's own record of the interface.
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Delegates with no headers; open never sends headers in any case.
        loadUrl(url, null);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        // A javascript: address runs in the current page and returns before super, so it is not
        // handled as a page load.
        if (url.startsWith("javascript:")) {
            eval(url.substring("javascript:".length()));
            return;
        }
        super.loadUrl(url, headers);
        // Other schemes go only to super: no scripts run, and the previous page's scope stays.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            open(url);
        }
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Runs synchronously, so the callback fires before this method returns; an undefined
        // result, or no page, gives the text "null".
        Object result = eval(script);
        if (callback != null) {
            callback.onReceiveValue(result == null ? "null" : String.valueOf(result));
        }
    }

    @Implementation
    @Override
    protected void reload() {
        // With no page opened yet, there is nothing to fetch again.
        super.reload();
        if (pageUrl != null) {
            open(pageUrl);
        }
    }

    /** The address of the page shown. */
    public String pageUrl() {
        return pageUrl;
    }

    /** Runs a script in the page and returns its value as a string ("" when there is no page). */
    public String js(String script) {
        // Undefined results also give "", whereas evaluateJavascript reports "null".
        Object value = eval(script);
        return value == null ? "" : String.valueOf(value);
    }

    private void open(String url) {
        // Set before any script runs, so __load calls made while the page's scripts execute
        // resolve against this page.
        pageUrl = url;
        WebViewClient client = getWebViewClient();
        if (client != null) {
            // The client sees onPageStarted first, then the fetch and all scripts run, then
            // onPageFinished and onReceivedTitle follow.
            client.onPageStarted(real, url, null);
        }
        String html = fetch(url);
        // Every enter must be matched by exit on every path; the finally ensures this even when a
        // script throws.
        Context cx = Context.enter();
        try {
            // Level -1 runs scripts in Rhino's interpreter instead of compiling them to classes.
            cx.setOptimizationLevel(-1);
            scope = cx.initStandardObjects();
            // window is the global scope itself, so window.foo and foo name the same variable.
            scope.put("window", scope, scope);
            for (Map.Entry<String, Object> e : interfaces.entrySet()) {
                scope.put(e.getKey(), scope, bridge(e.getValue()));
            }
            // Loader used by document.appendChild: it resolves a script address against the page,
            // fetches it and runs it at once in the same scope, returning the script's value.
            scope.put("__load", scope, new BaseFunction() {
                @Override
                public Object call(Context c, Scriptable s, Scriptable thisObj, Object[] args) {
                    String src = resolve(pageUrl, Context.toString(args[0]));
                    return c.evaluateString(scope, fetch(src), src, 1, null);
                }
            });
            Matcher t = TITLE.matcher(html);
            // The first title element, trimmed; a page without one starts with an empty title.
            String title = t.find() ? t.group(1).trim() : "";
            // The prelude defines document and location before any page script runs. Only appended
            // elements with a src do anything, and body.innerText starts empty for scripts to
            // fill.
            cx.evaluateString(scope, "var document = {title: " + quote(title) + ", body: {innerText: '',"
                    + " appendChild: function (el) { if (el.src) __load(el.src); return el; }},"
                    + " createElement: function (tag) { return {tagName: tag}; }};"
                    + " var location = {href: " + quote(url) + "};", "prelude", 1, null);
            Matcher m = SCRIPT.matcher(html);
            while (m.find()) {
                Matcher src = SRC.matcher(m.group(1));
                // An element with a src is fetched relative to the page and its inline body is
                // ignored; an element without one runs its body. A failed fetch yields an empty
                // script.
                String code = src.find() ? fetch(resolve(url, src.group(1))) : m.group(2);
                // A script that throws propagates out of open; the context is still exited, but
                // onPageFinished and onReceivedTitle are not called.
                cx.evaluateString(scope, code, url, 1, null);
            }
        } finally {
            Context.exit();
        }
        if (client != null) {
            client.onPageFinished(real, url);
        }
        WebChromeClient chrome = getWebChromeClient();
        if (chrome != null) {
            // The title is read back after the scripts have run, so a script that assigns
            // document.title changes what the chrome client hears.
            chrome.onReceivedTitle(real, js("document.title"));
        }
    }

    private Object eval(String script) {
        if (scope == null) {
            return null;
        }
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            Object value = cx.evaluateString(scope, script, "javascript:", 1, null);
            // Undefined becomes null; other values go through jsToJava to plain Java objects
            // before callers turn them into text.
            return value instanceof Undefined ? null : Context.jsToJava(value, Object.class);
        } finally {
            Context.exit();
        }
    }

    /** A window member for a Java object: only its @JavascriptInterface methods, as a real WebView. */
    private static NativeObject bridge(final Object target) {
        NativeObject object = new NativeObject();
        final Map<String, List<Method>> methods = new LinkedHashMap<>();
        // getMethods lists public methods, inherited ones included. Only annotated ones are
        // exposed, grouped by name so that overloads share one JavaScript function.
        for (Method m : target.getClass().getMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class)) {
                methods.computeIfAbsent(m.getName(), k -> new ArrayList<>()).add(m);
            }
        }
        for (final Map.Entry<String, List<Method>> e : methods.entrySet()) {
            object.put(e.getKey(), object, new BaseFunction() {
                @Override
                public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                    // The first overload whose parameter count equals the argument count is
                    // called: with one- and two-parameter overloads, a one-argument call picks the
                    // former. Overloads with equal counts go by getMethods order, which the JDK
                    // does not specify.
                    for (Method m : e.getValue()) {
                        Class<?>[] types = m.getParameterTypes();
                        if (types.length != args.length) {
                            continue;
                        }
                        Object[] javaArgs = new Object[args.length];
                        for (int i = 0; i < args.length; i++) {
                            // Each argument is converted to the declared parameter type, so a
                            // JavaScript number can reach an int parameter.
                            javaArgs[i] = Context.jsToJava(args[i], types[i]);
                        }
                        try {
                            Object result = m.invoke(target, javaArgs);
                            // A void or null result reaches the script as undefined.
                            return result == null ? Undefined.instance : Context.javaToJS(result, scope);
                        } catch (Exception ex) {
                            // Reflection failures, including exceptions thrown by the Java method
                            // itself, surface in the script as a Java runtime error.
                            throw new RuntimeException(ex);
                        }
                    }
                    // Reached when no overload takes this many arguments.
                    throw new IllegalArgumentException("no " + e.getKey() + " with " + args.length + " arguments");
                }
            });
        }
        return object;
    }

    private static String resolve(String base, String src) {
        try {
            return new URL(new URL(base), src).toString();
        } catch (Exception e) {
            return src;
        }
    }

    private static String fetch(String url) {
        // The fragment is cut off before the request, since it is never sent to a server.
        int hash = url.indexOf('#');
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(hash < 0 ? url : url.substring(0, hash)).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            // Responses of 400 and above are read from the error stream so their body still comes
            // back; a null error stream yields an empty string.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            // Any failure, including a connect timeout after 5 s or a read timeout after 10 s,
            // returns an empty string, so the page or script is simply empty.
            return "";
        }
    }

    private static String quote(String s) {
        // Backslashes are doubled before quotes are escaped, so the added escape is not itself
        // doubled: the title it's becomes 'it\'s'.
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
}
