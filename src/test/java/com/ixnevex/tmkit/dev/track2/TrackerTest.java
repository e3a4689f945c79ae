/*
 * Checks that after Tracker is initialized with an app id, a button click passed to
 * AutoTrackerAgent is recorded as the first event, a click, and that the tracker keeps the id it
 * was given.
 */
package com.ixnevex.tmkit.dev.track2;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    // K13
    @Test
    public void clickIsRecorded() {
        Tracker.init(RuntimeEnvironment.getApplication(), "track-1");
        Button b = new Button(RuntimeEnvironment.getApplication());
        AutoTrackerAgent.onViewClick(b);
        String[] e = Tracker.getInstance().getEvents().get(0);
        assertEquals("click", e[0]);
        assertEquals("track-1", Tracker.getInstance().getAppId());
    }
}
