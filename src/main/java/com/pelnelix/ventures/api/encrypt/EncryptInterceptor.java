/*
 * OkHttp interceptor for requests that carry tmencrypt set to "1" along with tmtimestamp and
 * tmrandomnum headers. For these requests it replaces the timestamp with one from the first NTP
 * server that answers, or with the device clock if none does, and adds a tmencryptkey header
 * derived from the timestamp and random number. It then encrypts the GET query or the POST body.
 * Finally it decrypts the string data field of a response marked tmencrypt "1" and puts it back as
 * typed JSON. The same timestamp and random number drive the key, the encryption and the
 * decryption, and every other request passes through untouched.
 */
package com.pelnelix.ventures.api.encrypt;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.utils.Utils;
import com.pelnelix.ventures.api.utils.ntp.SntpClient;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.tools.encrypt.Encrypt;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EncryptInterceptor implements Interceptor {
    public static final String TAG = "EncryptInterceptor";

    /**
     * Hosts are tried in array order, each with a timeout argument of 1000, so a pass where every
     * host fails makes 13 attempts before it falls back to the device clock.
     */
    private String[] ntpServerHost = {
            "cn.ntp.org.cn",
            "edu.ntp.org.cn",
            "cn.pool.ntp.org",
            "time.apple.com",
            "ntp3.aliyun.com",
            "hk.ntp.org.cn",
            "tw.ntp.org.cn",
            "jp.ntp.org.cn",
            "kr.ntp.org.cn",
            "sgp.ntp.org.cn",
            "us.ntp.org.cn",
            "de.ntp.org.cn",
            "ina.ntp.org.cn"
    };


    @Override
    public Response intercept(Chain chain) throws IOException {
        Headers headers = chain.request().headers();
        Headers.Builder newHeaderBuilder = headers.newBuilder();
        String tempEncrypt = newHeaderBuilder.get("tmencrypt");
        String tempTimeStamp = newHeaderBuilder.get("tmtimestamp");
        String tempRandomNum = newHeaderBuilder.get("tmrandomnum");
        // All three headers must be present and tmencrypt must equal exactly "1"; otherwise
        // neither the request nor the response is changed.
        if (tempEncrypt == null || !tempEncrypt.equals("1") || tempTimeStamp == null || tempRandomNum == null) {
            TMLog.i(TAG, "Encrypt null");
            return chain.proceed(chain.request());
        }

        long sysStartTimer = System.currentTimeMillis();
        // The header's timestamp is always replaced. Example: if the first two hosts return -1 and
        // the third answers, the third host's time is used. If all of them fail, the current
        // device time is taken once the last host has been tried. This runs on every encrypted
        // request, inside the calling thread.
        for (int i = 0; i < ntpServerHost.length; i++) {
            Log.i(TAG, "开始校准时间：" + sysStartTimer + "," + ntpServerHost[i]);
            long temp = getTimeFromNtpServer(ntpServerHost[i]);
            Log.i(TAG, "校准的时间为：" + temp);
            if (temp != -1) {
                tempTimeStamp = String.valueOf(temp);
                break;
            } else if (i == ntpServerHost.length - 1) {
                tempTimeStamp = String.valueOf(System.currentTimeMillis());
            }
        }

        long sysEndTimer = System.currentTimeMillis();
        Log.i(TAG, "结束校准时间：" + sysEndTimer);
        Log.i(TAG, "校准时间总耗时：" + (sysEndTimer - sysStartTimer));

        Log.i(TAG, "tmEncrypt = " + tempEncrypt + ", tmTimeStamp = " + tempTimeStamp + ", tmRandomNum = " + tempRandomNum);

        Request.Builder requestBuilder = chain.request().newBuilder();
        Request newRequest;
        // header() replaces any existing value, so the server receives the corrected timestamp
        // that is used below for encryption.
        requestBuilder.header("tmencrypt", tempEncrypt);
        requestBuilder.header("tmtimestamp", tempTimeStamp);
        requestBuilder.header("tmrandomnum", tempRandomNum);
        requestBuilder.header("tmencryptkey", getEncryptKey(tempTimeStamp, tempRandomNum));

        String method = chain.request().method();
        TMLog.i(TAG, "Encrypt method " + method);

        if ("GET".equals(method)) {
            String url = chain.request().url().toString();
            TMLog.i(TAG, "url  " + url);
            int i;
            // The query is rewritten only when a '?' exists and is not the last character.
            // Example: "/a?x=1&y=b%20c" becomes JSON {"x":"1","y":"b c"}, is encrypted, and is
            // sent as "/a?tm_encrypt_data=<encoded ciphertext>". Pairs that do not split into
            // exactly two parts, such as "flag", "k=" or "a=b=c", are dropped, and for a repeated
            // key the last value wins.
            if ((i = url.indexOf("?")) > 0 && i < url.length() - 1) {
                String head = url.substring(0, i + 1);
                String body = url.substring(i + 1);
                JsonObject json = new JsonObject();
                String[] list = body.split("&");
                for (String l : list) {
                    String[] bodyItem = l.split("=");
                    if (bodyItem.length == 2) {
                        json.addProperty(Uri.decode(bodyItem[0]), Uri.decode(bodyItem[1]));
                    }
                }
                body = Encrypt.encrypt(json.toString(), tempTimeStamp, tempRandomNum);
                // Percent-encoding keeps any reserved characters in the ciphertext inside the
                // single query value.
                body = "tm_encrypt_data=" + Uri.encode(body);
                requestBuilder.url(head + body);
            }
        }

        // The whole body is read as text and sent as {"tm_encrypt_data": ciphertext}. Methods
        // other than GET and POST keep their URL and body and only gain the headers.
        if ("POST".equals(method)) {
            RequestBody body = chain.request().body();
            if (body != null) {
                TMLog.i(TAG, "encrypt post body");
                String temp = getRequestBody(body);
                JsonObject json = new JsonObject();
                json.addProperty("tm_encrypt_data", Encrypt.encrypt(temp, tempTimeStamp, tempRandomNum));
                requestBuilder.post(Utils.createJson(json.toString()));
            }
        }

        newRequest = requestBuilder.build();

        Response response = chain.proceed(newRequest);

        Response.Builder responseBuilder = response.newBuilder();
        ResponseBody responseBody = response.body();
        // A response without a body is returned as it is.
        if (responseBody == null) {
            return responseBuilder.build();
        }
        // getResponseBody reads a clone of the buffered body, so every early return and the empty
        // catch below still hand back the original, readable body. Any exception in this block,
        // such as unparseable JSON, a failed decryption or a missing field, leaves the response
        // unchanged.
        try {
            Gson gson = new Gson();
            String temp = getResponseBody(responseBody);
            TMLog.i(TAG, temp);
            if (TextUtils.isEmpty(temp)) {
                return responseBuilder.build();
            }

            JsonObject responseObject = gson.fromJson(temp, JsonObject.class);
            if (!responseObject.has("tmencrypt") || !responseObject.get("tmencrypt").getAsString().equals("1") || !responseObject.has("data")) {
                return responseBuilder.build();
            }
            TMLog.i(TAG, "decrypt data");
            // data must hold the ciphertext as a string. It is removed here and added back below
            // with its decrypted type.
            temp = responseObject.get("data").getAsString();
            responseObject.remove("data");
            temp = Encrypt.decrypt(temp, tempTimeStamp, tempRandomNum);
            Object dataObject = null;
            try {
                // The tokenizer decides the type of the decrypted text. Example: "42" becomes the
                // number 42, "true" a boolean, "{...}" an object and "[...]" an array. If parsing
                // fails, or the value matches none of these types, data stays absent from the
                // response.
                dataObject = new JSONTokener(temp).nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (dataObject instanceof JSONObject) {
                responseObject.add("data", gson.fromJson(temp, JsonObject.class));
            } else if (dataObject instanceof JSONArray) {
                responseObject.add("data", gson.fromJson(temp, JsonArray.class));
            } else if (dataObject instanceof Number) {
                responseObject.addProperty("data", (Number) dataObject);
            } else if (dataObject instanceof Boolean) {
                responseObject.addProperty("data", (Boolean) dataObject);
            } else if (dataObject instanceof String) {
                responseObject.addProperty("data", (String) dataObject);
            }

            // The rebuilt body is always labelled as UTF-8 JSON, whatever the server sent.
            responseBuilder.body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), responseObject.toString()));
        } catch (Exception e) {
        }

        return responseBuilder.build();
    }

    /**
     * Copies the body into a fresh buffer and decodes it with the charset from its content type,
     * or UTF-8 when none is given.
     */
    private String getRequestBody(RequestBody body) throws IOException {
        StringBuilder sb1 = new StringBuilder();
        Buffer buffer = new Buffer();
        body.writeTo(buffer);

        Charset charset = StandardCharsets.UTF_8;
        MediaType contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.charset(charset);
        }
        sb1.append(buffer.readString(charset));
        return sb1.toString();
    }

    private String getResponseBody(ResponseBody body) throws IOException {
        BufferedSource bufferedSource = body.source();
        // Requesting Long.MAX_VALUE bytes loads the whole body, and reading a clone leaves the
        // source's buffer intact for later readers.
        bufferedSource.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = bufferedSource.buffer();

        // The platform default charset is used only when the content type names none.
        Charset charset = Charset.defaultCharset();
        MediaType contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.charset(charset);
        }

        return buffer.clone().readString(charset);
    }

    /**
     * -1 marks failure; the loop in intercept treats any other value as a valid time.
     */
    private long getTimeFromNtpServer(String ntpServerHost) {
        SntpClient client = new SntpClient();

        if (client.requestTime(ntpServerHost, 1000)) {
            return client.getNtpTime();
        } else {
            return -1;
        }
    }

    /**
     * key = MD5(Base64(MD5(timeStamp) + randomNum) + randomNum). For timestamp T and random R,
     * this takes MD5 of T, appends R, Base64-encodes the result, appends R again and takes MD5
     * once more.
     */
    private String getEncryptKey(String timeStamp, String randomNum) {
        String temp = Encrypt.MD5(timeStamp);
        temp = Encrypt.encryptBASE64(temp + randomNum) + randomNum;
        temp = Encrypt.MD5(temp);
        return temp;
    }
}
