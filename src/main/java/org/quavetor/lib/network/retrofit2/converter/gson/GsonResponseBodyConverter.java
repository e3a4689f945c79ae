/*
 * Converts a response body by reading it fully into a string and parsing it twice. Gson first
 * fills a raw HttpResponse envelope. Then org.json extracts the data field as JSON text, and the
 * typed adapter reads that text and stores the result on the envelope. Each return hands back the
 * envelope cast to T. If the second pass fails to parse, the error is printed and the envelope is
 * returned with the data left as the first pass produced it.
 */
package org.quavetor.lib.network.retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import okhttp3.ResponseBody;

import org.quavetor.lib.network.response.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override public T convert(ResponseBody value) throws IOException {
        Reader jsonReader = value.charStream();
        // readLine drops line terminators, so the lines are joined without newlines; this only
        // removes JSON whitespace.
        String content = readContent(jsonReader);
        HttpResponse responseBase = gson.fromJson(content, HttpResponse.class);
        try {
            JSONObject jsonObjectTemp = new JSONObject(content);
            if (jsonObjectTemp.has(HttpResponse.Companion.getDataName())) {
                Object rawData = jsonObjectTemp.get(HttpResponse.Companion.getDataName());
                // A string value is re-quoted so the adapter reads a JSON string literal. Other
                // values come back from getString as their JSON text. For example, "data":"abc"
                // becomes "\"abc\"", while "data":{"a":1} becomes {"a":1}.
                String data = rawData instanceof String
                        ? JSONObject.quote((String) rawData)
                        : jsonObjectTemp.getString(HttpResponse.Companion.getDataName());
                JsonReader jsonReader2 = new JsonReader(new StringReader(data));
                // Lenient mode relaxes Gson's strict syntax checks for this standalone data
                // fragment.
                jsonReader2.setLenient(true);
                responseBase.setData(adapter.read(jsonReader2));
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return (T) responseBase;
        } catch (JSONException e) {
            e.printStackTrace();
            return (T) responseBase;
        } finally {
            // The body's character stream is closed on every path through the try, including the
            // early returns from the catch blocks.
            closeQuietly(jsonReader);
        }
        return (T) responseBase;
    }

    private String readContent(Reader reader) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(reader);
        StringBuilder contentBuilder = new StringBuilder();
        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            contentBuilder.append(line);
        }
        return contentBuilder.toString();
    }

    private void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
