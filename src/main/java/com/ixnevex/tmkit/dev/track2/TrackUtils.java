/*
 * Makes a random UUID as 32 hex characters, without dashes.
 */
package com.ixnevex.tmkit.dev.track2;

import java.util.UUID;

public class TrackUtils {

    public static String createUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
