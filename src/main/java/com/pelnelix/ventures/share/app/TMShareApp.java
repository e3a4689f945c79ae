/*
 * Application subclass in which super.onCreate completes before either hook runs, so both hooks
 * see a fully created application. Both hooks are empty here; they exist only to give subclasses a
 * fixed order to rely on.
 */
package com.pelnelix.ventures.share.app;

import android.app.Application;

/**
 * Base application of the kit: onCreate runs onPreCreate (the app's own settings) and then
 * onAfterCreate (the kit's initialisation); apps override either and call super.
 */
public class TMShareApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        onPreCreate();
        onAfterCreate();
    }

    protected void onPreCreate() {
    }

    protected void onAfterCreate() {
    }
}
