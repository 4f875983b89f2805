/*
 * Stand-in: the licence and account backend (api.example, api.backend.example, backend.example,
 * mdm.license-server.example, mdm.vendor.example). It holds no devices, accounts, licence keys or
 * purchases, so it refuses every request, each in the form its caller in the app reads:
 * - the new API (BelvatorBackendAPI over Retrofit, and the GatewayHandler form posts) by path, with
 *   {"response":"0","error_code":...}: 11310 for a device it does not know (the status check reads
 *   it as an inactive device, the migration check as "not migrated"), 11706 for a licence key,
 *   11702 for an account's email, 11721 for a trial, 11603 for a phone number. The existing-install
 *   check reads only answers that succeed, so it gets an HTTP error status instead.
 * - the old API, form posts to /v2/, by their smart_transaction field, with {"response":"0"} and
 *   the err_code or error_message that caller reads; its status check gets the answer that caller
 *   reads as an inactive device ("info":"8000").
 */
package com.belvator.standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

final class BackendStandIn {

    private BackendStandIn() {
    }

    static void handle(HttpExchange exchange, String body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/v2/")) {
            handleOld(exchange, form(body).get("smart_transaction"));
            return;
        }
        switch (path) {
            case "/migrate_device":
            case "/device/check_product_status":
                refuse(exchange, 200, "\"error_code\":\"11310\"");
                break;
            case "/device/check_existing_install":
                refuse(exchange, 404, "\"error_code\":\"11310\"");
                break;
            case "/license/check_license_key":
            case "/auth/product_login":
                refuse(exchange, 200, "\"error_code\":\"11706\"");
                break;
            case "/auth/free_product_login":
            case "/customer/forgot_account_password":
                refuse(exchange, 200, "\"error_code\":\"11702\"");
                break;
            case "/auth/trial_product_login":
                refuse(exchange, 200, "\"error_code\":\"11721\"");
                break;
            case "/h3g/check_existing_h3g_install":
                refuse(exchange, 200, "\"error_code\":\"11603\"");
                break;
            case "/license/convert_full_account_billing":
            case "/license/refund_android_product":
                refuse(exchange, 200, null);
                break;
            default:
                refuse(exchange, 404, null);
        }
    }

    private static void handleOld(HttpExchange exchange, String transaction) throws IOException {
        switch (transaction == null ? "" : transaction) {
            case "checkexistinginstall":
                refuse(exchange, 200, "\"error_message\":\"No installation was found for this device.\"");
                break;
            case "checklicensekey":
            case "productlogin":
                refuse(exchange, 200, "\"err_code\":\"100\"");
                break;
            case "trialproductlogin":
                refuse(exchange, 200, "\"err_code\":\"115\"");
                break;
            case "checkproductstatus":
                StandIns.reply(exchange, 200, "application/json", "{\"response\":\"1\",\"info\":\"8000\"}");
                break;
            case "refundandroidproduct":
                // info 1: the refund is not done and not to be retried
                refuse(exchange, 200, "\"info\":\"1\"");
                break;
            default:
                refuse(exchange, 200, null);
        }
    }

    private static void refuse(HttpExchange exchange, int status, String fields) throws IOException {
        StandIns.reply(exchange, status, "application/json",
                "{\"response\":\"0\"" + (fields == null ? "" : "," + fields) + "}");
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
