package com.belvator.privacyadvisor.wizard.customhtppsclient;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * Gives the backend calls an HTTP client that also speaks https.
 */
public class CustomHttpsClient {

    /**
     * Returns a client with the given client's parameters whose https connections use the
     * platform's SSL socket factory, so server certificates and host names are checked.
     */
    public static HttpClient enableSSLonDefaultClientInstance(HttpClient client) {
        SchemeRegistry registry = new SchemeRegistry();
        // The ports are the defaults, used when a url names none.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // Only the given client's parameters carry over; the returned client is a new instance
        // with its own connection manager.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(client.getParams(), registry);
        return new DefaultHttpClient(manager, client.getParams());
    }
}
