/*
 * A single-method contract for loading a config document; the text reaches the caller through an
 * RxStringCallback.
 */
package com.pelnelix.ventures.inf;

import com.pelnelix.ventures.api.callback.RxStringCallback;

/**
 * Fetches a config document by its address.
 */
public interface TMIConfigModel {

    void getConfig(String url, RxStringCallback callBack);
}
