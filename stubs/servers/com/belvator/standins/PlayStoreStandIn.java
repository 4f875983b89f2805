/*
 * Stand-in for the Play Store's app pages (https://play.google.com/store/apps/details?id=...).
 * Serves one page per app listed in stubs/playstore-apps.tsv (package, name, installs, version,
 * date, size, Android; tab-separated, read from the working directory, the project root), with the
 * itemprop elements the app's page readers select. An unknown id gets the store's not-found answer.
 */
package com.belvator.standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

final class PlayStoreStandIn {

    static final String DATA_FILE = "stubs/playstore-apps.tsv";

    private PlayStoreStandIn() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        String id = null;
        String query = exchange.getRequestURI().getRawQuery();
        // Only id is read, and the last one wins; other parameters such as hl change nothing here,
        // while the real store uses hl for the page's language.
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("id=")) {
                id = URLDecoder.decode(pair.substring(3), "UTF-8");
            }
        }
        for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            String[] app = line.split("\t");
            if (!line.startsWith("#") && app.length == 7 && app[0].equals(id)) {
                StandIns.reply(exchange, 200, "text/html; charset=utf-8", page(app));
                return;
            }
        }
        StandIns.reply(exchange, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>Not Found</title>"
                + "</head><body><div id=\"error-section\">We're sorry, the requested URL was not found on this server."
                + "</div></body></html>");
    }

    private static String page(String[] app) {
        return "<!DOCTYPE html><html><head><title>" + html(app[1]) + " - Android Apps on Google Play</title></head><body>"
                + "<div itemscope itemtype=\"http://schema.org/MobileApplication\">"
                + "<h1 class=\"document-title\"><span itemprop=\"name\">" + html(app[1]) + "</span></h1>"
                + meta("Updated", "datePublished", app[4])
                + meta("Size", "fileSize", app[5])
                + meta("Installs", "numDownloads", app[2])
                + meta("Current Version", "softwareVersion", app[3])
                + meta("Requires Android", "operatingSystems", app[6])
                + "</div></body></html>";
    }

    private static String meta(String title, String itemprop, String value) {
        return "<div class=\"meta-info\"><div class=\"title\">" + title + "</div><div class=\"content\" itemprop=\""
                + itemprop + "\">" + html(value) + "</div></div>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
