/*
 * Shows one TMWebFragment as the whole content view, built from the intent's extras. On recreation
 * it reuses the fragment the fragment manager restored instead of adding a second one.
 */
package com.pelnelix.ventures.base;

import android.os.Bundle;

/**
 * Screen of one Cordova page (TMWebFragment): extras load_url, config_xml and the page's
 * multi_window_arguments. Being a TMActivity, it uploads what the page picks through the bridge's
 * getImageOrVideo.
 */
public class TMWebActivity extends TMActivity {

    private TMWebFragment webFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webFragment = (TMWebFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (webFragment == null) {
            // Copies the extras, so the fragment's arguments do not share the intent's Bundle;
            // without extras nothing is loaded.
            Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            webFragment = (TMWebFragment) TMWebFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, webFragment).commit();
        }
    }

    /**
     * Null until onCreate has run.
     */
    public TMWebFragment getWebFragment() {
        return webFragment;
    }
}
