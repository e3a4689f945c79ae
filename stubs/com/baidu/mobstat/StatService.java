/*
 * Stand-in for Baidu's statistics SDK (com.baidu.mobstat): the only served version (mtj-sdk 4.0.7.6)
 * lacks autoTrace, which the app calls. A statistics back-end is not rebuilt here: the events the
 * app reports are kept in memory (events()), nothing is sent.
 */
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatService {

    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /** Automatic page and click tracing: nothing to do without the back-end. */
    public static void autoTrace(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
        events.add(eventId + ":" + label);
    }

    /** "eventId:label" of each event reported, in order. */
    public static List<String> events() {
        return new ArrayList<>(events);
    }
}
