/*
 * Stand-in: the carrier's number service (http://msisdn.example:8080/msisdnService/retrieveData).
 * The carrier names the caller's phone number (MSISDN) when the request comes over its mobile
 * data; here there is no SIM and no carrier network, so it identifies no number: status "1", which
 * the app's checks read as no number.
 */
package com.belvator.standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class MsisdnStandIn {

    private MsisdnStandIn() {
    }

    static void handle(HttpExchange exchange, String body) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/msisdnService/retrieveData")) {
            StandIns.reply(exchange, 404, "text/plain", "Not found");
            return;
        }
        StandIns.reply(exchange, 200, "application/json", "{\"status\":\"1\"}");
    }
}
