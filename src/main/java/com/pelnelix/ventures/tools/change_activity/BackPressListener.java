/*
 * A single-method callback the host can ask before it acts on back.
 */
package com.pelnelix.ventures.tools.change_activity;

/**
 * A fragment that may consume the host's back press; true means consumed.
 */
public interface BackPressListener {
    boolean onBackPress();
}
