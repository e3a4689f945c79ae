/*
 * Only an object-valued "data" becomes T; missing, null, array or primitive data gives a null
 * response, while code and msg are still delivered.
 */
package com.pelnelix.ventures.api.callback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Gets the answer's "data" as T (the user of a login), with "code" and "msg".
 */
public abstract class TMUserCallback<T> extends RxResultCallback<T> {

    @Override
    protected JsonElement select(JsonObject body) {
        JsonElement data = body.get("data");
        return data != null && data.isJsonObject() ? data : null;
    }
}
