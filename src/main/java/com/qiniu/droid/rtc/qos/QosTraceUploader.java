/*
 * Builds JSON trace records for peer-connection events and, when enabled, posts each one in the
 * background as a one-element JSON array over HTTP. Callers pass a method name, an id, a timestamp
 * and an args fragment. The static helpers build such fragments from SDP, tracks and streams by
 * joining strings. Each record is held in a Request2 and serialized by UploadTask on a background
 * thread. Every request carries a PCToken header: the SHA-1 hex digest of id followed by time.
 * Failures are only logged, and nothing is retried or returned to the caller.
 */
package com.qiniu.droid.rtc.qos;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.SessionDescription;

public class QosTraceUploader {
    /**
     * When false, upload drops every request before any task is created, so no serialization or
     * network work happens.
     */
    private boolean enabled;

    public QosTraceUploader(boolean enabled) {
        this.enabled = enabled;
    }

    private void upload(Request2 request) {
        if (enabled) {
            // The empty array is only there to satisfy execute; doInBackground ignores its params.
            new UploadTask(request).execute(new String[0]);
        }
    }

    // 把字符串参数用引号包住，作为 args 上传，不修改参数本身
    public void reportQuoted(String method, String id, long time, String raw) {
        // args is inserted into the body verbatim, so raw becomes a JSON string value; for example
        // raw offer gives "args":"offer".
        upload(new Request2(method, id, time, "\"" + raw + "\""));
    }

    // 直接上传 args 参数，不做转换
    public void reportRaw(String method, String id, long time, String raw) {
        // raw must already be a JSON value, such as the output of the helpers below, because it is
        // inserted unchanged.
        upload(new Request2(method, id, time, raw));
    }

    // SessionDescription 转换为 JSON
    public static String sessionDescriptionToJson(SessionDescription sdp){
        // CR characters are dropped and each LF becomes the two characters backslash and n, so a
        // multi-line SDP fits in one JSON string.
        return "{"
                + "\"type\":\"" + sdp.type.name() + "\","
                + "\"sdp\":\"" + sdp.description.replace("\r", "").replace("\n", "\\n") + "\""
                + "}";
    }

    // track 及其 stream id 转换为 JSON
    public static String trackWithStreamsToJson(String trackId, MediaStream[] ids) {
        List<String> streamIds = new ArrayList<String>();
        // A null array gives "streams":[] instead of failing.
        if( ids != null ) for (MediaStream stream : ids) {
            streamIds.add(stream.getId());
        }
        return trackToJson(trackId, streamIds);
    }

    public static String trackToJson(String trackId, List<String> streamIds) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // A null list and an empty list both give []. For example, t1 with streams s1 and s2 gives
        // {"track":"t1","streams":["s1","s2"]}.
        if( streamIds != null ) {
            boolean firstTrack = true;
            for (String streamId : streamIds) {
                if( ! firstTrack) sb.append(",");
                sb.append("\"").append(streamId).append("\"");
                firstTrack = false;
            }
        }
        sb.append("]");

        return "{"
                + "\"track\":\"" + trackId + "\","
                + "\"streams\":" + sb.toString()
                + "}";
    }

    // MediaStream 转换为 JSON
    public static String streamToJson(MediaStream stream) {
        return "{\"streams\":\"" + stream.toString() + "\"}";
    }

    // 把字节数组转换为十六进制字符串
    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for(byte b : data) {
            // The high nibble comes first and the mask drops sign-extension bits. The inner loop
            // then switches to the low nibble. For example, byte 0x3C gives 48+3 = '3' and then
            // 87+12 = 'c', so the output is lowercase, two characters per byte.
            int n = (b >>> 4) & 0xf;
            for(int i = 0; i < 2; i++) {
                sb.append((char)((n >= 0 && n <= 9 ? 48 : 87) + n));
                n = b & 0xf;
            }
        }
        return sb.toString();
    }

    // 计算字符串的 SHA-1 摘要，作为请求的 PCToken
    private static String sha1Hex(String value) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // Hashing UTF-8 bytes makes the token independent of the platform's default charset.
        byte[] buffer = value.getBytes("UTF-8");
        md.update(buffer, 0, buffer.length);
        byte[] hashBytes = md.digest();
        return toHex(hashBytes);
    }

    private static URLConnection sendRequest(String method, String urlStr, String uid,
                                             String contentType, String content)
            throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoInput(true);
        // Output is enabled for every method except GET. The body below is always written, and the
        // only caller uses POST.
        urlConnection.setDoOutput( ! method.equals("GET") );
        urlConnection.setRequestMethod(method);
        urlConnection.setRequestProperty("PCToken", uid);
        urlConnection.setRequestProperty("Content-Type", contentType);
        // getOutputStream already opens the connection, so the later connect() adds nothing. The
        // response is read by the caller through getResponseCode.
        OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
        writer.write(content);
        writer.flush();
        writer.close();
        out.close();

        urlConnection.connect();

        return urlConnection;
    }

    private static class UploadTask extends AsyncTask{
        Request2 request;

        UploadTask(Request2 request) {
            this.request = request;
        }

        @Override
        protected Void doInBackground(Object[] params) {
            HttpURLConnection urlConnection = null;
            try {
                String url = "http://rtctrace.example/v1/pctrace?pc=" + this.request.id;
                // Joined as strings, not added as numbers; for example, id pc1 and time 42 give
                // pc142, which is then hashed into the token.
                String uid = this.request.id + this.request.time;
                String sha1 = QosTraceUploader.sha1Hex(uid);
                urlConnection = (HttpURLConnection)
                        QosTraceUploader.sendRequest("POST", url,
                                sha1, "application/json", this.request.toJsonArray());
                int code = urlConnection.getResponseCode();
                // Only 200 counts as success. Any other status is logged with its message.
                if (code != 200) {
                    Logging.e("QosTraceUpload", "upload fail, code: " + code + ", response: " +
                            urlConnection.getResponseMessage());
                }
            } catch (Exception e) {
                // Digest, URL and I/O failures are all printed and dropped.
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    // Runs on both success and failure, so the connection is released either way.
                    urlConnection.disconnect();
                }
            }

            return null;
        }
    }

    private static class Request2 {
        private String method;
        private String id;
        private long time;
        private String args;

        public Request2(String method, String id, long time, String args) {
            this.method = method;
            this.id = id;
            this.time = time;
            this.args = args;
        }

        /**
         * method and id are quoted, time is written as a bare number, and args goes in as given.
         */
        public String toJson() {
            return "{"
                    + "\"method\":\"" + method + "\","
                    + "\"id\":\"" + id + "\","
                    + "\"time\":" + time + ","
                    + "\"args\":" + args
                    + "}";
        }

        public String toJsonArray() {
            return "[" + toJson() + "]";
        }
    }
}
