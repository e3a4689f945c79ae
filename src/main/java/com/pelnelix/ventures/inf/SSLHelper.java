/*
 * Builds an SSL socket factory that trusts exactly the X.509 certificates stored as .cer files at
 * the top level of the app's assets. Each certificate goes into the trust store under its file
 * name as alias. A read, parse or setup failure prints the stack trace and returns null, which is
 * also the result when no certificate is found, so a null return covers both cases.
 */
package com.pelnelix.ventures.inf;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The app's own server certificate: with needSSL, https clients trust the certificates shipped as
 * assets/*.cer (besides nothing else). getSSLSocketFactory gives null when there are none.
 */
public class SSLHelper {

    public static boolean needSSL = false;

    public static SSLSocketFactory getSSLSocketFactory(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // list("") names only the top level of the assets folder, so .cer files in subfolders
            // are never picked up.
            String[] assets = context.getAssets().list("");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and a null password creates an empty store; without a
            // load call, setCertificateEntry would throw because the store is uninitialised.
            keyStore.load(null, null);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            int count = 0;
            if (assets != null) {
                for (String name : assets) {
                    if (!name.endsWith(".cer")) {
                        continue;
                    }
                    // A file that fails to open or parse throws past the loop to the outer catch,
                    // so one bad .cer makes the whole method return null rather than being
                    // skipped.
                    try (InputStream in = context.getAssets().open(name)) {
                        Certificate cert = factory.generateCertificate(in);
                        keyStore.setCertificateEntry(name, cert);
                        count++;
                    }
                }
            }
            // Returning null here means an empty trust store is never turned into a factory.
            if (count == 0) {
                return null;
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the provider choose its default.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
