/*
 * Hostname verifier that accepts a host only if the native check in the unisec library passes and
 * the platform's default HTTPS verifier then accepts the session too.
 */
package com.netease.ntunisdk.uas.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class UniVerifier implements HostnameVerifier{

    static {
        System.loadLibrary("unisec");
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return nativeVerify(hostname)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    private native boolean nativeVerify(String hostname);

}
