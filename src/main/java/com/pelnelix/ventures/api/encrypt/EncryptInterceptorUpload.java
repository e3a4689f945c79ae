/*
 * Interceptor for the same three-header gate, but it keeps the caller's tmtimestamp, makes no NTP
 * lookup and adds no tmencryptkey header. Encryption and decryption both go through one
 * TMEncryptBean with the header's timestamp and random number. Only a GET query is encrypted;
 * bodies of any method pass through unchanged. A response marked tmencrypt "1" has its string data
 * field decrypted and put back as an object, an array or else a plain string.
 */
package com.pelnelix.ventures.api.encrypt;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pelnelix.ventures.log.TMLog;
import com.pelnelix.ventures.tools.encrypt.TMEncryptBean;

import java.io.IOException;
import java.nio.charset.Charset;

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

public class EncryptInterceptorUpload implements Interceptor {
    public static final String TAG = "EncryptInterceptor";


    @Override
    public Response intercept(Chain chain) throws IOException {
        Headers headers = chain.request().headers();
        Headers.Builder newHeaderBuilder = headers.newBuilder();
        String tempEncrypt = newHeaderBuilder.get("tmencrypt");
        String tempTimeStamp = newHeaderBuilder.get("tmtimestamp");
        String tempRandomNum = newHeaderBuilder.get("tmrandomnum");
        // Only requests carrying all three headers, with tmencrypt exactly "1", are changed; all
        // others pass straight through.
        if (tempEncrypt == null || !tempEncrypt.equals("1") || tempTimeStamp == null || tempRandomNum == null) {
            TMLog.i(TAG, "Encrypt null");
            return chain.proceed(chain.request());
        }

        // The bean is flagged before use, and the same instance later decrypts the response with
        // the same timestamp and random number.
        TMEncryptBean encrypt = new TMEncryptBean();
        encrypt.tempEncrypt = true;
        Request newRequest;
        // The builder copies the original headers, so the server sees the caller's own
        // tmtimestamp, which is also the value used for encryption.
        Request.Builder requestBuilder = chain.request().newBuilder();

        String method = chain.request().method();
        TMLog.i(TAG, "Encrypt method " + method);

        if ("GET".equals(method)) {
            String url = chain.request().url().toString();
            TMLog.i(TAG, "url  " + url);
            int i;
            // Keys and values go into the JSON exactly as written in the URL, without decoding,
            // and the ciphertext is appended without encoding. Example: "?a=1&b" gives {"a":"1"},
            // because "b" does not split into two parts.
            if ((i = url.indexOf("?")) > 0 && i < url.length() - 1) {
                String head = url.substring(0, i + 1);
                String body = url.substring(i + 1);
                JsonObject json = new JsonObject();
                String[] list = body.split("&");
                for (int j = 0; j < list.length; j++) {
                    String[] bodyItem = list[j].split("=");
                    if (bodyItem.length == 2) {
                        json.addProperty(bodyItem[0], bodyItem[1]);
                    }
                }
                body = encrypt.encrypt(json.toString(), tempTimeStamp, tempRandomNum);
                body = "tm_encrypt_data=" + body;
                requestBuilder.url(head + body);
            }
        }

        // Only the URL may have changed; the method and body are carried over as they were.
        newRequest = requestBuilder.build();

        Response response = chain.proceed(newRequest);

        Response.Builder responseBuilder = response.newBuilder();
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return responseBuilder.build();
        }
        Gson gson = new Gson();
        // The clone-based read leaves the original body readable for the early returns below.
        String temp = getResponseBody(responseBody);
        JsonObject responseObject;
        // Non-object JSON throws JsonSyntaxException, a subclass of JsonParseException, and is
        // passed through unchanged; an empty body makes fromJson return null, which the check
        // below handles.
        try {
            responseObject = gson.fromJson(temp, JsonObject.class);
        } catch (JsonParseException e) {
            return responseBuilder.build();
        }
        if (responseObject == null || !responseObject.has("tmencrypt") || !responseObject.get("tmencrypt").getAsString().equals("1") || !responseObject.has("data")) {
            return responseBuilder.build();
        }
        TMLog.i(TAG, "decrypt data");
        temp = responseObject.get("data").getAsString();
        responseObject.remove("data");
        temp = encrypt.decrypt(temp, tempTimeStamp, tempRandomNum);
        Object dataObject = null;
        try {
            // If the decrypted text does not parse, the error is printed and dataObject stays
            // null, so the raw text is stored as a string.
            dataObject = new JSONTokener(temp).nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only objects and arrays are kept structured; anything else becomes a JSON string.
        // Example: a decrypted "42" comes out as "data":"42", not as a number.
        if (dataObject instanceof JSONObject) {
            responseObject.add("data", gson.fromJson(temp, JsonObject.class));
        } else if (dataObject instanceof JSONArray) {
            responseObject.add("data", gson.fromJson(temp, JsonArray.class));
        } else {
            responseObject.addProperty("data", temp);
        }


        // The rebuilt body is always labelled as UTF-8 JSON.
        responseBuilder.body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), responseObject.toString()));

        return responseBuilder.build();
    }

    /**
     * Copies the body into a fresh buffer and decodes it with the content type's charset, or UTF-8
     * when none is given.
     */
    private String getRequestBody(RequestBody body) throws IOException {
        StringBuilder sb1 = new StringBuilder();
        Buffer buffer = new Buffer();
        body.writeTo(buffer);

        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.charset(charset);
        }
        sb1.append(buffer.readString(charset));
        return sb1.toString();
    }

    private String getResponseBody(ResponseBody body) throws IOException {
        BufferedSource bufferedSource = body.source();
        // Loads the whole body, then reads a clone so the source's buffer is not consumed.
        bufferedSource.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = bufferedSource.buffer();

        Charset charset = Charset.defaultCharset();
        MediaType contentType = body.contentType();
        if (contentType != null) {
            charset = contentType.charset(charset);
        }

        return buffer.clone().readString(charset);
    }
}
