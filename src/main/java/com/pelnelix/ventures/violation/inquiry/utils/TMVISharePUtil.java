/*
 * Reads and writes the saved car list as one JSON string. The string is read straight from
 * SharedPreferences and written through TMSharedP.
 */
package com.pelnelix.ventures.violation.inquiry.utils;

import android.content.Context;

import com.pelnelix.ventures.tools.TMSharedP;

/**
 * Cars saved on the device: a JSON array of CarBean, kept in SharedPreferences "tm_violation"
 */
public class TMVISharePUtil {

    private static final String FILE = "tm_violation";
    private static final String KEY_CARS = "tm_cars";

    public static String getTMCars(Context context) {
        // Returns "" when nothing has been saved; AddCarActivity treats that as an empty list.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY_CARS, "");
    }

    public static void saveTMCars(Context context, String json) {
        // The whole list is written at once, so callers must pass the full array, not one car.
        TMSharedP.putString(context, FILE, KEY_CARS, json);
    }
}
