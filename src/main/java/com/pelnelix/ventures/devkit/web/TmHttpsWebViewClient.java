/*
 * When SSLHelper.needSSL is set, the app fetches HTTPS GET requests from the web view itself and
 * hands the body back as the response. It copies the request headers and the WebView cookies, and
 * uses SSLHelper's socket factory and TmHostNameVerifier. Any other request, a response with no
 * content type, or any exception falls back to the default handling.
 */
package com.pelnelix.ventures.devkit.web;

import android.support.annotation.Nullable;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.just.agentweb.WebViewClient;
import com.pelnelix.ventures.devkit.network.TmHostNameVerifier;
import com.pelnelix.ventures.inf.SSLHelper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class TmHttpsWebViewClient extends WebViewClient {

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (SSLHelper.needSSL) {
            try {
                URL url = new URL(request.getUrl().toString());
                String protocol = url.getProtocol();
                // Only HTTPS GETs are intercepted, since WebResourceRequest does not expose a
                // request body.
                if ("https".equalsIgnoreCase(protocol) && "GET".equalsIgnoreCase(request.getMethod())) {
                    URLConnection urlConnection = url.openConnection();
                    if (request.getRequestHeaders() != null) {
                        for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                            urlConnection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // The URLConnection does not share the WebView cookie store, so the cookies
                    // for this URL are copied in by hand.
                    String cookie = CookieManager.getInstance().getCookie(url.toString());
                    if (cookie != null) {
                        urlConnection.setRequestProperty("Cookie", cookie);
                    }
                    // The instanceof check guards the casts. The custom socket factory and
                    // hostname verifier apply only to this connection.
                    if (urlConnection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) urlConnection).setSSLSocketFactory(SSLHelper.getSSLSocketFactory(view.getContext()));
                        ((HttpsURLConnection) urlConnection).setHostnameVerifier(new TmHostNameVerifier());
                    }
                    InputStream stream = urlConnection.getInputStream();
                    String contentType = urlConnection.getContentType();
                    String encoding = urlConnection.getContentEncoding();
                    // Without a content type the fetched stream is not used, and the web view
                    // loads the URL again through the default path.
                    if (contentType != null) {
                        WebResourceResponse webResourceResponse;
                        if (contentType.contains(";")) {
                            // Keeps only the MIME type: "text/html; charset=utf-8" becomes
                            // "text/html". The encoding passed on comes from the Content-Encoding
                            // header instead.
                            contentType = contentType.split(";")[0].trim();
                        }
                        // The three-argument constructor carries no status code or response
                        // headers from the connection.
                        webResourceResponse = new WebResourceResponse(contentType, encoding, stream);
                        return webResourceResponse;
                    }
                }
            } catch (Exception e) {
            }
        }
        // Reached when SSL is off, when the request is not an HTTPS GET, when there is no content
        // type, or after an exception was swallowed.
        return super.shouldInterceptRequest(view, request);
    }
}
