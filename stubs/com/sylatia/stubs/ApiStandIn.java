// Stand-in for the SDK's own API and Amazon Pinpoint, which can't be reached here (see the class comment).
package com.sylatia.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK's own API and for Amazon Pinpoint, which can't be reached here: a small
 * HTTP server on 127.0.0.1 that serves, from a data file, the paths the SDK calls. It issues
 * temporary credentials on /sdk-credentials and accepts POST /events and PUT /endpoints only when
 * their AWS Signature V4 header names credentials it issued, with their session token and a date
 * before their expiry. On GET /images/{name} it serves the game images that the apps list, from
 * images/ on its classpath. The SDK reaches it through the CUSTOM environment.
 *
 * Alone: main(port [, data file]); with no data file it serves stand-in-data.json beside it.
 */
public class ApiStandIn {
    /**
     * Only the header's shape is checked: the Signature and the scope's date and region are never
     * compared with the request. Pinpoint, like other AWS services, recomputes the Signature V4
     * signature and rejects a mismatch.
     */
    private static final Pattern AUTHORIZATION = Pattern.compile(
            "AWS4-HMAC-SHA256 Credential=([^/]+)/\\d{8}/[^,]+, SignedHeaders=[^,]+, Signature=[0-9a-f]{64}");
    private static final DateTimeFormatter AMZ_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");
    private static final long CREDENTIALS_LIFETIME_MINUTES = 60;

    private final HttpServer server;
    private final JsonObject data;
    private final Gson gson = new Gson();
    /** Issued credentials by access key id: session token and expiry. */
    private final Map<String, Object[]> issued = new ConcurrentHashMap<>();
    /** Accepted Pinpoint calls, each as its path, a space and its body. */
    private final List<String> received = new CopyOnWriteArrayList<>();

    private ApiStandIn(int port, Reader data) throws IOException {
        this.data = JsonParser.parseReader(data).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Serves the given data on the port, or on a free one for 0.
     */
    public static ApiStandIn start(int port, Reader data) throws IOException {
        return new ApiStandIn(port, data);
    }

    public static ApiStandIn start(int port) throws IOException {
        return start(port, new InputStreamReader(
                ApiStandIn.class.getResourceAsStream("/stand-in-data.json"), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ApiStandIn standIn = args.length > 1
                ? start(port, java.nio.file.Files.newBufferedReader(java.nio.file.Paths.get(args[1])))
                : start(port);
        System.out.println("API and Pinpoint stand-in at " + standIn.getUrl());
    }

    /**
     * The base URL, without a trailing slash, to store as the custom environment.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> getReceived() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (method.equals("GET") && path.equals("/sdk-credentials")) {
            reply(exchange, 200, issueCredentials());
        } else if (method.equals("GET") && path.equals("/benefits")) {
            reply(exchange, 200, data.get("benefits"));
        } else if (method.equals("GET") && path.equals("/price")) {
            price(exchange, query);
        } else if (method.equals("GET") && parts.length == 5 && parts[1].equals("apps")) {
            app(exchange, parts[2], parts[3], parts[4]);
        } else if (method.equals("GET") && parts.length == 3 && parts[1].equals("images")) {
            image(exchange, parts[2]);
        } else if ((method.equals("POST") && path.equals("/events")) || (method.equals("PUT") && path.equals("/endpoints"))) {
            pinpoint(exchange, path);
        } else {
            reply(exchange, 404, null);
        }
    }

    private JsonObject issueCredentials() {
        String accessKeyId = "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
        String sessionToken = UUID.randomUUID().toString();
        Instant expiry = Instant.now().plus(CREDENTIALS_LIFETIME_MINUTES, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS);
        issued.put(accessKeyId, new Object[]{sessionToken, expiry});
        JsonObject credentials = new JsonObject();
        credentials.addProperty("id", UUID.randomUUID().toString());
        credentials.addProperty("access_key_id", accessKeyId);
        credentials.addProperty("secret_key", UUID.randomUUID().toString());
        credentials.addProperty("session_token", sessionToken);
        credentials.addProperty("expiry", expiry.toString());
        return credentials;
    }

    private void price(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject prices = data.getAsJsonObject("prices").getAsJsonObject(query.getOrDefault("iap_pid", ""));
        if (prices == null) {
            reply(exchange, 404, null);
            return;
        }
        String country = query.getOrDefault("country_sim", "");
        JsonElement price = prices.has(country) ? prices.get(country) : prices.get("default");
        JsonObject body = new JsonObject();
        body.add("price", price);
        reply(exchange, 200, body);
    }

    private void app(HttpExchange exchange, String packageId, String sdkKey, String what) throws IOException {
        for (JsonElement element : data.getAsJsonArray("apps")) {
            JsonObject app = element.getAsJsonObject();
            if (!app.get("package_id").getAsString().equals(packageId) || !app.get("sdk_key").getAsString().equals(sdkKey)) {
                continue;
            }
            if (what.equals("status")) {
                JsonObject status = new JsonObject();
                status.add("is_active", app.get("is_active"));
                reply(exchange, 200, status);
                return;
            } else if (what.equals("benefits")) {
                JsonArray images = new JsonArray();
                for (JsonElement path : app.getAsJsonArray("images")) {
                    JsonObject image = new JsonObject();
                    image.addProperty("img", getUrl() + path.getAsString());
                    images.add(image);
                }
                reply(exchange, 200, images);
                return;
            }
        }
        reply(exchange, 404, null);
    }

    private void image(HttpExchange exchange, String name) throws IOException {
        InputStream png = name.endsWith(".png") ? ApiStandIn.class.getResourceAsStream("/images/" + name) : null;
        if (png == null) {
            reply(exchange, 404, null);
            return;
        }
        try (png) {
            send(exchange, 200, "image/png", png.readAllBytes());
        }
    }

    private void pinpoint(HttpExchange exchange, String path) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher authorization = AUTHORIZATION.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        Object[] credentials = authorization.matches() ? issued.get(authorization.group(1)) : null;
        String token = exchange.getRequestHeaders().getFirst("X-Amz-Security-Token");
        String date = exchange.getRequestHeaders().getFirst("X-Amz-Date");
        // X-Amz-Date is only compared with the credentials' expiry. AWS also rejects a request
        // date too far from its own clock, which this stub never does.
        if (credentials == null || !credentials[0].equals(token) || date == null
                || !LocalDateTime.parse(date, AMZ_DATE).toInstant(ZoneOffset.UTC).isBefore((Instant) credentials[1])) {
            System.out.println("stand-in refused " + path);
            reply(exchange, 403, null);
            return;
        }
        System.out.println("stand-in accepted " + path + ": " + body);
        received.add(path + " " + body);
        reply(exchange, 202, null);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private void reply(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body != null ? gson.toJson(body).getBytes(StandardCharsets.UTF_8) : new byte[0];
        send(exchange, status, "application/json; charset=UTF-8", bytes);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
