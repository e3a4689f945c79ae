/*
 * Parses the body as a JsonObject and reads code and msg leniently. It lets select() choose the
 * part to convert, converts that part to the T the subclass declares, and calls onNext. Errors and
 * cancels are ignored unless a subclass overrides them.
 */
package com.pelnelix.ventures.api.callback;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Gets the answer's "code" and "msg" and the answer parsed into T (the whole body; TMUserCallback
 * takes "data").
 */
public abstract class RxResultCallback<T> extends ResponseCallback {

    /**
     * One instance for all callbacks; Gson is thread-safe.
     */
    protected static final Gson gson = new Gson();

    public abstract void onNext(Object tag, int code, String msg, T response);

    @Override
    public void onResponse(Object tag, String body) {
        // A body that is not a JSON object throws here and reaches onError; an empty body gives
        // null, which means code 0, msg "" and a null response.
        JsonObject json = gson.fromJson(body, JsonObject.class);
        // A missing or non-primitive code gives 0; a code string that is not a number throws
        // NumberFormatException and goes to onError.
        int code = json != null && json.has("code") && json.get("code").isJsonPrimitive() ? json.get("code").getAsInt() : 0;
        String msg = json != null && json.has("msg") && json.get("msg").isJsonPrimitive() ? json.get("msg").getAsString() : "";
        JsonElement value = json == null ? null : select(json);
        // A missing or JSON-null selection gives a null T without calling Gson.
        T result = value == null || value.isJsonNull() ? null : gson.<T>fromJson(value, resultType());
        onNext(tag, code, msg, result);
    }

    /** The part of the answer that becomes T. */
    protected JsonElement select(JsonObject body) {
        return body;
    }

    /** T as the subclass names it (Object when it is left open). */
    private Type resultType() {
        // Walks up from the runtime class: for class A extends TMUserCallback<User>, A's generic
        // superclass is TMUserCallback<User>, so User is returned. Open variables and
        // multi-argument supertypes are skipped; reaching RxResultCallback gives Object, and Gson
        // then yields maps and lists.
        Class<?> c = getClass();
        while (c != null && c != RxResultCallback.class) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) sup).getActualTypeArguments();
                if (args.length == 1 && !(args[0] instanceof java.lang.reflect.TypeVariable)) {
                    return args[0];
                }
            }
            c = c.getSuperclass();
        }
        return Object.class;
    }

    /**
     * Empty defaults, so a subclass overrides only the outcomes it cares about.
     */
    @Override
    public void onError(Object tag, Throwable e) {
    }

    @Override
    public void onCancel(Object tag, Throwable cause) {
    }
}
