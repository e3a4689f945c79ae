/*
 * Checks HTTPS host names by asking the platform's default verifier first and, if it refuses,
 * accepting a host equal to BASE_URL's host, ignoring case.
 */
package com.pelnelix.ventures.devkit.network;

import android.net.Uri;

import com.pelnelix.ventures.config.TMServerConfig;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts what the platform accepts, and the app's own server (BASE_URL's host), whose certificate
 * SSLHelper trusts.
 */
public class TmHostNameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // BASE_URL is parsed on every call; if it has no host, getHost gives null,
        // equalsIgnoreCase returns false, and only the default check counts.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
                || hostname.equalsIgnoreCase(Uri.parse(TMServerConfig.BASE_URL).getHost());
    }
}
