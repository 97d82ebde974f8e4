/*
 * Loads data.tsv once at start, skipping blank and # lines, then answers every request on
 * localhost with JSON built from those rows; an unknown path or project id gives a 404 with an
 * error body.
 */
package api;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the catalogue's JSON API server, which can't be had here. JDK only; it answers from
 * the tab-separated data.tsv beside it: /categories, /projects?category= (newest first; "" gives
 * the most recent), /projects/{id} (404 when unknown) and /search?name= (the projects whose name
 * holds it, newest first). From the project folder: java stubs/server/api/ApiServer.java [port]
 */
public class ApiServer {
    private static final int RECENT = 5;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, "stubs/server/api/data.tsv");
        System.out.println("Serving the catalogue; Ctrl+C stops it");
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String answer = answer(rows, exchange.getRequestURI());
            byte[] body = (answer == null ? "{\"error\":\"not found\"}" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /**
     * Rows: "ads", 0 or 1; "category", id, name; "project", id, name, category id, date, details
     * as JSON.
     */
    static String answer(List<String[]> rows, URI uri) {
        String path = uri.getPath();
        Map<String, String> query = new HashMap<>();
        for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        // Dates compare as strings, so newest first holds only for dates written in a sortable
        // form such as year-month-day.
        List<String[]> projects = rows(rows, "project").sorted((a, b) -> b[4].compareTo(a[4])).collect(Collectors.toList());
        if (path.equals("/categories")) {
            return "{\"categories\":[" + rows(rows, "category").map(ApiServer::entry).collect(Collectors.joining(","))
                    + "],\"showAds\":" + rows(rows, "ads").findFirst().get()[1] + "}";
        } else if (path.equals("/projects")) {
            String category = query.getOrDefault("category", "");
            // With no category the newest RECENT (5) projects of all categories come back; with
            // one, every project in it.
            return results(projects.stream().filter(row -> category.isEmpty() || row[3].equals(category))
                    .limit(category.isEmpty() ? RECENT : Long.MAX_VALUE));
        } else if (path.equals("/search")) {
            String name = query.getOrDefault("name", "").toLowerCase();
            return results(projects.stream().filter(row -> row[2].toLowerCase().contains(name)));
        } else if (path.startsWith("/projects/")) {
            String id = path.substring("/projects/".length());
            return projects.stream().filter(row -> row[1].equals(id))
                    .map(row -> "{\"id\":" + quote(row[1]) + ",\"details\":" + row[5] + "}").findFirst().orElse(null);
        }
        return null;
    }

    private static Stream<String[]> rows(List<String[]> rows, String kind) {
        return rows.stream().filter(row -> row[0].equals(kind));
    }

    private static String results(Stream<String[]> projects) {
        return "{\"results\":[" + projects.map(ApiServer::entry).collect(Collectors.joining(",")) + "]}";
    }

    private static String entry(String[] row) {
        return "{\"id\":" + quote(row[1]) + ",\"name\":" + quote(row[2]) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
