/*
 * Stand-in for the ad back end (a server that can't be had here): a small HTTP server on 127.0.0.1
 * answering the host, config and offer requests from backend-data.json beside it, offers filtered by
 * the request's pid and tags, downloads of the images in this folder, and statistic uploads, each
 * upload logged.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class StandInBackend {
    private final File folder;
    private final HttpServer server;

    /**
     * Starts on a free port, serving the data file and images of the given folder.
     */
    public StandInBackend(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(
                new File(folder, "backend-data.json").toPath()), StandardCharsets.UTF_8)
                .replace("{base}", url())).getAsJsonObject();
        JsonObject answer = new JsonObject();
        switch (path) {
            case "/host/list/v1":
                JsonArray hosts = new JsonArray();
                for (JsonElement name : data.getAsJsonArray("hosts")) {
                    JsonObject host = new JsonObject();
                    host.add("name", name);
                    host.addProperty("url", url());
                    hosts.add(host);
                }
                answer.add("hosts", hosts);
                answer.add("countryCode", data.get("countryCode"));
                answer.add("deviceNum", data.get("deviceNum"));
                break;
            case "/config/list/v1":
                answer.add("configs", data.get("configs"));
                answer.add("sn", data.get("sn"));
                break;
            case "/offer/list/v1":
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                answer.add("pid", request.get("pid"));
                answer.add("offers", offers(data.getAsJsonArray("offers"), request));
                break;
            case "/log/upload/v1":
                System.out.println("[backend] statistic upload from " + exchange.getRequestHeaders().getFirst("appKey")
                        + ": " + body.trim().split("\n").length + " events\n" + body.trim());
                break;
            default:
                File image = new File(folder, path.replaceFirst("^/images/", ""));
                if (path.startsWith("/images/") && image.isFile()) {
                    send(exchange, 200, Files.readAllBytes(image.toPath()), "image/png");
                } else {
                    send(exchange, 404, new byte[0], "text/plain");
                }
                return;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", 0);
        envelope.addProperty("msg", "ok");
        envelope.add("data", answer);
        send(exchange, 200, envelope.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    /**
     * The offers of the request's pid; with tags, only those sharing one of them.
     */
    private static JsonArray offers(JsonArray all, JsonObject request) {
        JsonArray tags = request.has("tags") && request.get("tags").isJsonArray()
                ? request.getAsJsonArray("tags") : new JsonArray();
        JsonArray result = new JsonArray();
        for (JsonElement element : all) {
            JsonObject offer = element.getAsJsonObject();
            if (!offer.get("pid").equals(request.get("pid"))) {
                continue;
            }
            boolean tagged = tags.size() == 0;
            for (JsonElement tag : tags) {
                tagged |= offer.getAsJsonArray("tags").contains(tag);
            }
            if (tagged) {
                result.add(offer);
            }
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
