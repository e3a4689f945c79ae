/*
 * Plugs a Gson-based response converter into Retrofit: create always builds it with a default
 * Gson, and for every declared type responseBodyConverter looks up Gson's adapter and passes it
 * with the Gson instance to GsonResponseBodyConverter.
 */
package org.quavetor.lib.network.retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Response converter for the server envelope {code, message, data}: the declared type is the
 * data's type, the converter hands back the whole HttpResponse with its data read as that type.
 * Request bodies are not converted here (the services send forms, parts and RequestBody only).
 */
public final class GsonConverterFactory extends Converter.Factory {
    private final Gson gson;

    public static GsonConverterFactory create() {
        return new GsonConverterFactory(new Gson());
    }

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Retrofit asks for this converter when it sets up a service method, so the adapter lookup
        // is not repeated for every response.
        return new GsonResponseBodyConverter<>(gson, gson.getAdapter(TypeToken.get(type)));
    }
}
