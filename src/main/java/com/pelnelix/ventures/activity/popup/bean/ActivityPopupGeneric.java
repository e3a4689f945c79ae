/*
 * Wraps one Serializable value, fixed at construction, so the wrapper itself stays Serializable
 * and can travel with a popup.
 */
package com.pelnelix.ventures.activity.popup.bean;

import java.io.Serializable;

/**
 * Any value a popup carries for its click listener.
 */
public class ActivityPopupGeneric<T extends Serializable> implements Serializable {

    private final T value;

    public ActivityPopupGeneric(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
