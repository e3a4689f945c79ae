package org.quavetor.app;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's InetAddresses.isNumericAddress answers true for any name ("localhost" too), so the
 * OSS SDK takes the server replacement's host name for an IP address and sends no Host header.
 * As on a device: only IPv4 and IPv6 literals are numeric.
 */
@Implements(InetAddresses.class)
public class ShadowInetAddresses {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("\\d{1,3}(\\.\\d{1,3}){3}") || address.matches("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");
    }
}
