/*
 * Stand-in: starts the replacements of the outside servers the app talks to, in the test JVM.
 * Every host the code names resolves to the address that stubs/hosts gives (-Djdk.net.hosts.file);
 * plain http is served on ports 80 and 8080, https on 443 with the certificate made at build time
 * (the same file is the JVM's trust store). Requests go to BackendStandIn (licence and account
 * backend), PlayStoreStandIn (store pages) and MsisdnStandIn (the carrier's number service).
 */
package com.belvator.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {

    private static boolean started;

    /** Every request served, as "METHOD host path?query body", for tests to look at. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        InetAddress address = InetAddress.getByName("api.example");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            HttpServer http8080 = HttpServer.create(new InetSocketAddress(address, 8080), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[] {http, http8080, https}) {
                server.createContext("/", StandIns::dispatch);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
        } catch (BindException e) {
            // Another sandbox of this JVM already serves them; the stand-ins keep no state.
        }
        started = true;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String body = read(exchange);
            String path = exchange.getRequestURI().getPath();
            REQUESTS.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                    + " " + exchange.getRequestURI() + " " + body);
            if (path.startsWith("/store/apps/details")) {
                PlayStoreStandIn.handle(exchange);
            } else if (path.startsWith("/msisdnService")) {
                MsisdnStandIn.handle(exchange, body);
            } else {
                BackendStandIn.handle(exchange, body);
            }
        } finally {
            exchange.close();
        }
    }

    private static String read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
