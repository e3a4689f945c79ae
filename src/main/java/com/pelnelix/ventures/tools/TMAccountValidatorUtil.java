/*
 * Checks that a string is a mobile number of the expected form; null gives false instead of an
 * exception.
 */
package com.pelnelix.ventures.tools;

import java.util.regex.Pattern;

public class TMAccountValidatorUtil {

    /** Mainland mobile number: 11 digits starting with 1 and 3-9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
