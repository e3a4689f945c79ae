/*
 * Builds file names from the time, to the second, and 8 hex digits of a random UUID, so two names
 * made in one second still differ.
 */
package com.pelnelix.ventures.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class TMText {

    /**
     * A new upload file name, "yyyyMMddHHmmss_<random>.png"; callers swap ".png" for other types.
     */
    public static String getFileName() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + "_"
                + UUID.randomUUID().toString().replace("-", "").substring(0, 8) + ".png";
    }
}
