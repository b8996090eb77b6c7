/*
 * Sends one GET or JSON POST over TLS and returns the response body as a string, or an empty
 * string on any failure. HttpRequest builds a trust store from the PEM strings in CERTIFICATE and
 * accepts only hosts listed in VERIFY_HOST_NAME_ARRAY. It keeps cookies per host in the static
 * cookieStore, which all calls share. Failed attempts are retried a fixed number of times, with a
 * pause after each one.
 */
package com.netease.ybuax;

import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpTools {

    /**
     * Maps a host name to the cookie list last received from it; it lasts for the life of the
     * process and every HttpRequest call reads and writes it.
     */
    public static final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

    /**
     * Total attempts per request, counting the first one.
     */
    private static final int retrymax_num = 10;
    private static final int retry_interval_ms = 500;

    /**
     * Exact host names the hostname verifier accepts; any other host, including subdomains of
     * these, makes the connection fail.
     */
    private static String[] VERIFY_HOST_NAME_ARRAY = new String[]{
            "gateway.example","gateway-backup.example"
    };

    /**
     * PEM certificates used as the only trust anchors; a server chain must lead to one of them for
     * a connection to succeed.
     */
    public static final String[] CERTIFICATE = {
            "-----BEGIN CERTIFICATE-----\n" +
                    "MIIDrzCCApegAwIBAgIQCDvgVpBCRrGhdWrJWZHHSjANBgkqhkiG9w0BAQUFADBh\n" +
                    "MQswCQYDVQQGEwJVUzEVMBMGA1UEChMMRGlnaUNlcnQgSW5jMRkwFwYDVQQLExB3\n" +
                    "d3cuZGlnaWNlcnQuY29tMSAwHgYDVQQDExdEaWdpQ2VydCBHbG9iYWwgUm9vdCBD\n" +
                    "QTAeFw0wNjExMTAwMDAwMDBaFw0zMTExMTAwMDAwMDBaMGExCzAJBgNVBAYTAlVT\n" +
                    "MRUwEwYDVQQKEwxEaWdpQ2VydCBJbmMxGTAXBgNVBAsTEHd3dy5kaWdpY2VydC5j\n" +
                    "b20xIDAeBgNVBAMTF0RpZ2lDZXJ0IEdsb2JhbCBSb290IENBMIIBIjANBgkqhkiG\n" +
                    "9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4jvhEXLeqKTTo1eqUKKPC3eQyaKl7hLOllsB\n" +
                    "CSDMAZOnTjC3U/dDxGkAV53ijSLdhwZAAIEJzs4bg7/fzTtxRuLWZscFs3YnFo97\n" +
                    "nh6Vfe63SKMI2tavegw5BmV/Sl0fvBf4q77uKNd0f3p4mVmFaG5cIzJLv07A6Fpt\n" +
                    "43C/dxC//AH2hdmoRBBYMql1GNXRor5H4idq9Joz+EkIYIvUX7Q6hL+hqkpMfT7P\n" +
                    "T19sdl6gSzeRntwi5m3OFBqOasv+zbMUZBfHWymeMr/y7vrTC0LUq7dBMtoM1O/4\n" +
                    "gdW7jVg/tRvoSSiicNoxBN33shbyTApOB6jtSj1etX+jkMOvJwIDAQABo2MwYTAO\n" +
                    "BgNVHQ8BAf8EBAMCAYYwDwYDVR0TAQH/BAUwAwEB/zAdBgNVHQ4EFgQUA95QNVbR\n" +
                    "TLtm8KPiGxvDl7I90VUwHwYDVR0jBBgwFoAUA95QNVbRTLtm8KPiGxvDl7I90VUw\n" +
                    "DQYJKoZIhvcNAQEFBQADggEBAMucN6pIExIK+t1EnE9SsPTfrgT1eXkIoyQY/Esr\n" +
                    "hMAtudXH/vTBH1jLuG2cenTnmCmrEbXjcKChzUyImZOMkXDiqw8cvpOp/2PV5Adg\n" +
                    "06O/nVsJ8dWO41P0jmP6P6fbtGbfYmbW0W5BjfIttep3Sp+dWOIrWcBAI+0tKIJF\n" +
                    "PnlUkiaY4IBIqDfv8NZ5YBberOgOzW6sRBc4L0na4UU+Krk2U886UAb3LujEV0ls\n" +
                    "YSEY1QSteDwsOoBrp+uvFRTp2InBuThs4pFsiv9kuXclVzDAGySj4dzp30d8tbQk\n" +
                    "CAUw7C29C79Fv1C5qfPrmAESrciIxpg0X40KPMbp1ZWVbd4=\n" +
                    "-----END CERTIFICATE-----\n",
            "-----BEGIN CERTIFICATE-----\n" +
                    "MIIEDzCCAvegAwIBAgIBADANBgkqhkiG9w0BAQUFADBoMQswCQYDVQQGEwJVUzEl\n" +
                    "MCMGA1UEChMcU3RhcmZpZWxkIFRlY2hub2xvZ2llcywgSW5jLjEyMDAGA1UECxMp\n" +
                    "U3RhcmZpZWxkIENsYXNzIDIgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwHhcNMDQw\n" +
                    "NjI5MTczOTE2WhcNMzQwNjI5MTczOTE2WjBoMQswCQYDVQQGEwJVUzElMCMGA1UE\n" +
                    "ChMcU3RhcmZpZWxkIFRlY2hub2xvZ2llcywgSW5jLjEyMDAGA1UECxMpU3RhcmZp\n" +
                    "ZWxkIENsYXNzIDIgQ2VydGlmaWNhdGlvbiBBdXRob3JpdHkwggEgMA0GCSqGSIb3\n" +
                    "DQEBAQUAA4IBDQAwggEIAoIBAQC3Msj+6XGmBIWtDBFk385N78gDGIc/oav7PKaf\n" +
                    "8MOh2tTYbitTkPskpD6E8J7oX+zlJ0T1KKY/e97gKvDIr1MvnsoFAZMej2YcOadN\n" +
                    "+lq2cwQlZut3f+dZxkqZJRRU6ybH838Z1TBwj6+wRir/resp7defqgSHo9T5iaU0\n" +
                    "X9tDkYI22WY8sbi5gv2cOj4QyDvvBmVmepsZGD3/cVE8MC5fvj13c7JdBmzDI1aa\n" +
                    "K4UmkhynArPkPw2vCHmCuDY96pzTNbO8acr1zJ3o/WSNF4Azbl5KXZnJHoe0nRrA\n" +
                    "1W4TNSNe35tfPe/W93bC6j67eA0cQmdrBNj41tpvi/JEoAGrAgEDo4HFMIHCMB0G\n" +
                    "A1UdDgQWBBS/X7fRzt0fhvRbVazc1xDCDqmI5zCBkgYDVR0jBIGKMIGHgBS/X7fR\n" +
                    "zt0fhvRbVazc1xDCDqmI56FspGowaDELMAkGA1UEBhMCVVMxJTAjBgNVBAoTHFN0\n" +
                    "YXJmaWVsZCBUZWNobm9sb2dpZXMsIEluYy4xMjAwBgNVBAsTKVN0YXJmaWVsZCBD\n" +
                    "bGFzcyAyIENlcnRpZmljYXRpb24gQXV0aG9yaXR5ggEAMAwGA1UdEwQFMAMBAf8w\n" +
                    "DQYJKoZIhvcNAQEFBQADggEBAAWdP4id0ckaVaGsafPzWdqbAYcaT1epoXkJKtv3\n" +
                    "L7IezMdeatiDh6GX70k1PncGQVhiv45YuApnP+yz3SFmH8lU+nLMPUxA2IGvd56D\n" +
                    "eruix/U0F47ZEUD0/CwqTRV/p2JdLiXTAAsgGh1o+Re49L2L7ShZ3U0WixeDyLJl\n" +
                    "xy16paq8U4Zt3VekyvggQQto8PT7dL5WXXp59fkdheMtlb71cZBDzI0fmgAKhynp\n" +
                    "VSJYACPq4xJDKVtHCN2MQWplBqjlIapBtJUhlbl90TSrE9atvNziPTnNvT51cKEY\n" +
                    "WQPJIrSPnNVeKtelttQKbfi3QBFGmh95DmK/D5fs4C8fF5Q=\n" +
                    "-----END CERTIFICATE-----\n",
    };

    /**
     * A type of 0 sends a GET to url and ignores sndstr; any other value POSTs sndstr as JSON. A
     * new client is built on every call, so only cookies carry over between calls. Returns the
     * body of the first 2xx response, or an empty string if setup or every attempt fails, so an
     * empty successful body looks the same as a failure.
     */
    public static String HttpRequest(String sndstr,String url,int type) throws IOException {

        HostnameVerifier hostnameVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Rejects null or empty host names before the list lookup.
                if (TextUtils.isEmpty(hostname))
                    return false;
                // List.contains compares exactly and case-sensitively, so there is no wildcard or
                // suffix matching.
                return Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(hostname);
            }
        };

        SSLSocketFactory sslSocketFactory;
        X509TrustManager trustManager;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input creates an empty store, which must be done before entries
            // can be set.
            keyStore.load(null, null);

            // Each PEM string becomes a trusted entry named alias plus its index, giving alias0
            // and alias1 for the two entries; a malformed string throws and ends the method with
            // an empty result.
            for (int i = 0; i < CERTIFICATE.length; i++) {
                Certificate certificate = cf.generateCertificate(new ByteArrayInputStream(CERTIFICATE[i].getBytes()));
                keyStore.setCertificateEntry("alias" + i, certificate);
            }
            String kmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(kmfAlgorithm);
            // Trust decisions come only from this store, not from the system certificate store.
            trustManagerFactory.init(keyStore);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The store holds only certificate entries, so the key managers have no private key to
            // present.
            keyManagerFactory.init(keyStore, "pwd".toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory needs a single X509TrustManager that matches the one
            // inside the SSL context; any other result aborts with an empty string.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                Log.d("wnydebug","trustManagers error");
                return "";
            }
            trustManager = (X509TrustManager)trustManagers[0];
        }
        catch (Exception e) {
            Log.d("wnydebug",e.getMessage());
            return "";
        }

        // okhttp client

        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(3, TimeUnit.MINUTES)
                .sslSocketFactory(sslSocketFactory, trustManager)
                .hostnameVerifier(hostnameVerifier)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                        // Replaces the cookies stored for that host with those from the latest
                        // response rather than merging them.
                        cookieStore.put(httpUrl.host(), list);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        List<Cookie> cookies = cookieStore.get(httpUrl.host());
                        // Hosts with no stored cookies get an empty list rather than null.
                        return cookies != null ? cookies : new ArrayList<>();
                    }
                })
                .build();

        Call call = null;
        Request request = null;
        // Only the value 0 selects GET; negative and all other values fall through to POST.
        if(type==0)
        {
            request = new Request.Builder()
                    .url(url)
                    .build();
        }
        else
        {
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            // The body is sent exactly as given in sndstr and encoded as UTF-8, following the
            // media type's charset.
            RequestBody requestBody = RequestBody.create(mediaType, sndstr);
            request = new Request.Builder()
                    .post(requestBody)
                    .url(url)
                    .build();
        }
        // This template call is never run itself; each attempt runs a clone of it.
        call = client.newCall(request);

        for (int i = 0; i < retrymax_num; ++i) {
            try {
                // An OkHttp Call can be executed only once, so every retry needs a fresh clone.
                Call call_clone = call.clone();
                Response response = call_clone.execute();
                String result;

                if (response.isSuccessful()) {

                    // Reads the whole body into memory before returning it.
                    result = response.body().string();

                    // Closing releases the connection; the body has already been copied into
                    // result.
                    response.close();

                    return result;
                } else {
                    // Non-2xx responses are logged with their code and body, then retried like
                    // network errors.
                    int responseCode = response.code();

                    result = response.body().string();

                    response.close();
                    Log.d("wnydebug", "responseis not Successful : " + url +" code : " + responseCode + "  " + result);
                }
            } catch (Exception e) {
                // Timeouts, connection errors and certificate or host name rejections all end up
                // here and are retried.
                Log.d("wnydebug", "network Exception : " + url + "  " + e.toString());
            }
            // The pause also runs after the last failed attempt, so a request that fails every
            // time spends 10 × 500 ms = 5 s in pauses alone, plus up to three minutes for each
            // connect, read and write phase of each attempt.
            try {
                TimeUnit.MILLISECONDS.sleep(retry_interval_ms);
            } catch (Exception e) {
            }
        }

        // Reached only when all retrymax_num attempts fail.
        return "";
    }



}
