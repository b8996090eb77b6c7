/*
 * Stand-in for the FCount config server and its log server, which can't be had: an HTTPS server on 127.0.0.1 (FCount
 * posts only to https) with a certificate made by keytool when it starts, which trust() makes this JVM accept.
 * POST /sdk/project_config answers the project config (the log server is this one); POST /proxima keeps each batch
 * (gunzipped) with its auth headers and answers 200, or 500 while refusing is set.
 */
package com.netease.h75na.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class FCountServer {
    private static final char[] PASSWORD = "h75na-test".toCharArray();
    public final List<String> batches = new CopyOnWriteArrayList<>();
    public final List<String> authUsers = new CopyOnWriteArrayList<>();
    public volatile boolean refusing = false;
    public volatile int configRequests = 0;
    public volatile int refusals = 0;
    private HttpsServer https;
    private KeyStore keyStore;

    /** Starts the server and returns its base URL */
    public String start() throws Exception {
        File dir = Files.createTempDirectory("fcount-server").toFile();
        File store = new File(dir, "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "server", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        final String base = "https://127.0.0.1:" + https.getAddress().getPort();
        https.createContext("/sdk/project_config", exchange -> {
            configRequests++;
            exchange.getRequestBody().readAllBytes();
            answer(exchange, 200, "{\"status\":\"ok\",\"data\":{\"proxima_url\":\"" + base + "/proxima\",\"proxima_auth_user\":\"h75na\","
                    + "\"proxima_auth_token\":\"token\",\"project_name\":\"h75na\",\"project_secret\":\"secret\"}}");
        });
        https.createContext("/proxima", exchange -> {
            byte[] body = new GZIPInputStream(exchange.getRequestBody()).readAllBytes();
            if (refusing) {
                refusals++;
                answer(exchange, 500, "refused");
                return;
            }
            batches.add(new String(body, StandardCharsets.UTF_8));
            authUsers.add(exchange.getRequestHeaders().getFirst("X-Auth-User"));
            answer(exchange, 200, "ok");
        });
        https.start();
        return base;
    }

    /** makes this JVM's https connections accept the server's certificate */
    public void trust() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() {
        if (https != null) https.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
