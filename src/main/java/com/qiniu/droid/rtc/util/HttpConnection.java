/*
 * Runs one blocking HTTP request per sendRequest call with HttpURLConnection. It can gzip a UTF-8
 * body, writes the body with a fixed length, reads the response as UTF-8, and returns the text
 * only for status 200. Every other outcome returns null and records a code and message in
 * unsynchronized fields that the caller reads afterwards.
 */
package com.qiniu.droid.rtc.util;

import org.webrtc.Logging;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Synchronous HTTP request, to be called on a worker thread; returns null on failure, with the error code and
 * description from getErrorCode/getErrorMessage
 */
public class HttpConnection {
    private static final String TAG = "HttpConnection";
    /**
     * Applied separately to connecting and to reading, so each phase may take up to 8 s.
     */
    private static final int TIMEOUT_MS = 8000;

    private final String method;
    private final String url;
    private final String body;
    private String contentType = "application/json";
    /**
     * Not reset at the start of sendRequest, so after a success on a reused instance these still
     * hold the previous failure.
     */
    private int errorCode;
    private String errorMessage;

    public HttpConnection(String method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * With gzip true the request body is sent gzip-compressed
     */
    public String sendRequest(boolean gzip) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            // Without a body nothing is written and no Content-Type is set, so the output stream
            // is never opened.
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                if (gzip) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    // The GZIP stream must be closed before toByteArray so its trailer is flushed,
                    // which try-with-resources does.
                    try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                        out.write(bytes);
                    }
                    bytes = zipped.toByteArray();
                }
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // The length must be known up front, which is why compression happens first; the
                // declared size is the compressed one.
                conn.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which may be null and then
            // yields empty text.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = in == null ? "" : readAll(in);
            // Only 200 counts as success. A 201, 204 or 3xx also returns null, with the status as
            // errorCode and the body in the message.
            if (status != HttpURLConnection.HTTP_OK) {
                errorCode = status;
                errorMessage = "http error " + status + ": " + text;
                Logging.w(TAG, errorMessage);
                return null;
            }
            return text;
        } catch (Exception e) {
            // Any exception, such as a malformed URL, a timeout or an I/O failure, maps to the
            // fixed code 20101.
            errorCode = 20101;
            errorMessage = "http request failed: " + e.getMessage();
            Logging.w(TAG, errorMessage);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // With a non-empty buffer, read returns at least one byte or -1, so the loop ends only at
        // end of stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
