package com.pelnotra.tune.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the Last.fm web service (ws.audioscrobbler.com/2.0/) in tests and tries: an HTTP
 * server on 127.0.0.1 answering artist.getinfo in Last.fm's JSON shape for the artists of its
 * data file, and with Last.fm's error 6 for any other artist. Artist names match ignoring case,
 * as on Last.fm.
 */
public class LastFmServer {

    /**
     * The data file, relative to the project root (the working directory of Maven's test runs):
     * a JSON array of artist objects as Last.fm's answer holds them (name, image, bio).
     */
    public static final String DATA_FILE = "stubs/host/lastfm-artists.json";

    private final Map<String, JsonObject> artists = new HashMap<>();
    private HttpServer server;

    /**
     * Reads the artists of DATA_FILE.
     */
    public LastFmServer() throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            JsonArray list = JsonParser.parseReader(reader).getAsJsonArray();
            for (JsonElement element : list) {
                JsonObject artist = element.getAsJsonObject();
                artists.put(artist.get("name").getAsString().toLowerCase(Locale.ROOT), artist);
            }
        }
    }

    /**
     * Starts serving on a free port and returns the base address, e.g. "http://127.0.0.1:PORT/".
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(queryParameters(exchange.getRequestURI().getRawQuery()))
                        .toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                // Last.fm answers its errors with status 200 too; the JSON tells them apart.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject answer(Map<String, String> parameters) {
        if (!"artist.getinfo".equalsIgnoreCase(parameters.get("method"))) {
            return error(3, "Invalid Method - No method with that name in this package");
        }
        String name = parameters.get("artist");
        JsonObject artist = name == null ? null : artists.get(name.toLowerCase(Locale.ROOT));
        if (artist == null) {
            return error(6, "The artist you supplied could not be found");
        }
        JsonObject answer = new JsonObject();
        answer.add("artist", artist);
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", code);
        error.addProperty("message", message);
        error.add("links", new JsonArray());
        return error;
    }

    private static Map<String, String> queryParameters(String rawQuery) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery == null) {
            return parameters;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return parameters;
    }
}
