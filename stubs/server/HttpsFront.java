/*
 * Part of the stand-in for the app's backend (see AppServer): the outside hosts an SDK reaches only
 * over HTTPS (AMap's restapi.amap.com: place search, reverse geocode). A CONNECT proxy on 127.0.0.1 that ends
 * the TLS with a certificate made for those hosts (by the JDK's keytool, once) and hands each
 * request on to the AppServer by its path. The JVM reaches it as its HTTP and HTTPS proxy (an SDK may
 * send its HTTPS CONNECT to either); a plain HTTP request goes on to the AppServer as it is.
 * Meanwhile TLS contexts made with the default trust trust its certificate (see use()).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class HttpsFront {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static KeyStore keyStore;

    private final AppServer server;
    private final ServerSocket socket;
    private final SSLContext tls;

    private HttpsFront(AppServer server, SSLContext tls) throws IOException {
        this.server = server;
        this.tls = tls;
        this.socket = new ServerSocket(0);
        Thread accept = new Thread(this::accept, "https-front");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the server's front for its outside hosts (once; AppServer.stop stops it) and points the JVM's proxies at it. */
    public static HttpsFront use(AppServer server, String... hosts) throws Exception {
        KeyStore ks = keyStore(hosts);
        if (server.front == null) server.front = new HttpsFront(server, context(ks));
        // The trust manager factory gets only the front's key store, so a TLS context made through
        // Trusting trusts this one certificate and none of the JDK's usual certificate
        // authorities, unlike a default JDK context, which trusts the cacerts store.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(ks);
        // first among the providers, also when a test's TLS provider was put there meanwhile
        Security.removeProvider(Trusting.NAME);
        Security.insertProviderAt(new Trusting(tmf.getTrustManagers()), 1);
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.front.socket.getLocalPort()));
        }
        return server.front;
    }

    /** Stops it and takes the JVM's HTTPS settings back. */
    public void stop() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        Security.removeProvider(Trusting.NAME);
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
    }

    /** While a front is in use, TLS contexts made with the default trust trust its certificate. */
    private static final class Trusting extends Provider {
        static final String NAME = "HttpsFrontTrust";

        Trusting(final TrustManager[] trust) {
            super(NAME, "1.0", "TLS contexts that trust the HttpsFront's certificate");
            putService(new Service(this, "SSLContext", "TLS", Spi.class.getName(), null, null) {
                @Override
                public Object newInstance(Object parameter) throws NoSuchAlgorithmException {
                    return new Spi(SSLContext.getInstance("TLS", tls()), trust);
                }
            });
        }
    }

    /** The TLS in use: Conscrypt where the Android host put it (the JDK's TLS can't start beside it), else the JDK's. */
    private static Provider tls() {
        Provider conscrypt = Security.getProvider("Conscrypt");
        return conscrypt != null ? conscrypt : Security.getProvider("SunJSSE");
    }

    /** A TLS context whose default trust is the front's. */
    private static final class Spi extends SSLContextSpi {
        private final SSLContext delegate;
        private final TrustManager[] trust;

        Spi(SSLContext delegate, TrustManager[] trust) {
            this.delegate = delegate;
            this.trust = trust;
        }

        @Override
        protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom random) throws KeyManagementException {
            // A null trust list here means the front's trust, where a plain SSLContext.init with
            // null falls back to the JDK's default trust store.
            delegate.init(km, tm == null ? trust : tm, random);
        }

        @Override
        protected SSLSocketFactory engineGetSocketFactory() {
            return delegate.getSocketFactory();
        }

        @Override
        protected SSLServerSocketFactory engineGetServerSocketFactory() {
            return delegate.getServerSocketFactory();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine() {
            return delegate.createSSLEngine();
        }

        @Override
        protected SSLEngine engineCreateSSLEngine(String host, int port) {
            return delegate.createSSLEngine(host, port);
        }

        @Override
        protected SSLSessionContext engineGetServerSessionContext() {
            return delegate.getServerSessionContext();
        }

        @Override
        protected SSLSessionContext engineGetClientSessionContext() {
            return delegate.getClientSessionContext();
        }
    }

    /** The front's key and certificate for the hosts, made once. */
    private static synchronized KeyStore keyStore(String... hosts) throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("https-front", ".p12");
            file.delete();
            file.deleteOnExit();
            StringBuilder names = new StringBuilder();
            for (String h : hosts) names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(h);
            // The certificate is self-signed, valid 30 days, named for the first host with every
            // host as a DNS name, so unlike the real hosts' certificates no public authority
            // vouches for it and only contexts that go through Trusting accept it.
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "front", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=" + hosts[0], "-ext", names.toString(), "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, PASSWORD);
            }
        }
        return keyStore;
    }

    private static SSLContext context(KeyStore ks) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", tls());
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> tunnel(client), "https-front-tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') b.write(c);
        }
        return b.toString("UTF-8");
    }

    /** A plain HTTP request: the connection goes on to the AppServer, its first line already read. */
    private void relay(Socket client, String first) throws IOException {
        try (Socket upstream = new Socket("127.0.0.1", server.port())) {
            Thread back = new Thread(() -> pipe(upstream, client), "https-front-relay");
            back.setDaemon(true);
            back.start();
            upstream.getOutputStream().write((first + "\r\n").getBytes(StandardCharsets.UTF_8));
            pipe(client, upstream);
            back.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // either side went away
        }
    }

    /** CONNECT host:443, then the requests inside the TLS, each answered by the AppServer; any other request is relayed. */
    private void tunnel(Socket client) {
        try (Socket plain = client) {
            InputStream in = plain.getInputStream();
            String first = line(in);
            if (!first.startsWith("CONNECT ")) {
                relay(plain, first);
                return;
            }
            // The host and port in the CONNECT line are never used: every tunnel ends here and its
            // request goes to the AppServer by path, where a real proxy would connect on to the
            // host it names.
            while (!line(in).isEmpty()) {
                // the proxy request's headers
            }
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket tlsSocket = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, plain.getPort(), true);
            tlsSocket.setUseClientMode(false);
            InputStream tin = tlsSocket.getInputStream();
            String[] request = line(tin).split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h; !(h = line(tin)).isEmpty(); ) {
                int i = h.indexOf(':');
                if (i > 0) headers.put(h.substring(0, i).trim(), h.substring(i + 1).trim());
            }
            int length = 0;
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase("Content-Length")) length = Integer.parseInt(e.getValue());
            }
            byte[] body = new byte[length];
            for (int read = 0; read < length; ) {
                int n = tin.read(body, read, length - read);
                if (n < 0) break;
                read += n;
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + request[1]).openConnection(Proxy.NO_PROXY);
            c.setRequestMethod(request[0]);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (!e.getKey().equalsIgnoreCase("Accept-Encoding")) c.setRequestProperty(e.getKey(), e.getValue());
            }
            if (length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            int status = c.getResponseCode();
            InputStream answer = status < 400 ? c.getInputStream() : c.getErrorStream();
            byte[] out = answer == null ? new byte[0] : answer.readAllBytes();
            OutputStream tout = tlsSocket.getOutputStream();
            String type = c.getContentType() == null ? "text/plain" : c.getContentType();
            tout.write(("HTTP/1.1 " + status + " OK\r\nContent-Type: " + type + "\r\nContent-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            tout.write(out);
            tout.flush();
            tlsSocket.close();
        } catch (IOException e) {
            // the client went away
        }
    }
}
