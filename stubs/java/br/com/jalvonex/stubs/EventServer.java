// Stand-in for the event's web server: serves the app's API posts, the RSS news feed and the
// placeholder images from the data files under stubs/resources/stubs (read from the class path).
package br.com.jalvonex.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class EventServer {

    private static final String DATA_DIR = "stubs/";
    private static final String DEFAULT_LANGUAGE = "pt";
    private static final String FEED_PATH = "/news/rss/rss-week.asp";
    private static final String IMAGES_PATH = "/images/";
    private static final Pattern LANGUAGE = Pattern.compile("[a-z]{2,3}");
    private static final Pattern IMAGE_NAME = Pattern.compile("[A-Za-z0-9_-]+\\.png");

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final ExecutorService executor;

    // Read once per instance from the data files.
    private final JsonArray users;
    private final JsonObject news;

    // Changed by the requests; guarded by "this".
    private final Map<String, Integer> deviceIds = new HashMap<>();
    private final Map<String, Map<String, String>> deviceInfo = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final List<int[]> sessions = new ArrayList<>();
    private int nextDeviceId = 1;

    private EventServer() throws IOException {
        users = JsonParser.parseString(readText("users.json")).getAsJsonArray();
        news = JsonParser.parseString(readText("news.json")).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "event-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a fresh server on 127.0.0.1 and a free port. */
    public static EventServer start() {
        try {
            EventServer eventServer = new EventServer();
            eventServer.server.start();
            return eventServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The push token stored for a device, or null. */
    public synchronized String getPushToken(String uniqueIdentifier) {
        return pushTokens.get(uniqueIdentifier);
    }

    /** How many user sessions have been saved. */
    public synchronized int getSessionCount() {
        return sessions.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (path == null) {
                path = "";
            }
            if (method.equals("POST") && path.startsWith("/api/")) {
                Map<String, String> params = readForm(exchange);
                JsonObject answer = api(path.substring("/api/".length()), params);
                if (answer == null) {
                    notFound(exchange);
                } else {
                    send(exchange, 200, "application/json; charset=utf-8",
                            gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else if (method.equals("GET") && path.equals(FEED_PATH)) {
                send(exchange, 200, "text/xml; charset=utf-8", buildFeed().getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith(IMAGES_PATH)) {
                String name = path.substring(IMAGES_PATH.length());
                byte[] image = IMAGE_NAME.matcher(name).matches() ? readBytes("images/" + name) : null;
                if (image == null) {
                    notFound(exchange);
                } else {
                    send(exchange, 200, "image/png", image);
                }
            } else {
                notFound(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // Returns the answer for an API call, or null when the path is unknown.
    private JsonObject api(String call, Map<String, String> params) {
        switch (call) {
            case "custom_abm/load_database":
                return loadDatabase(params.get("language"));
            case "application_user/login":
                return login(params.get("login"), params.get("password"));
            case "application_user/check_status":
                return checkStatus(params.get("login"));
            case "device/register_device":
                return registerDevice(params);
            case "device/register_push_token":
                return registerPushToken(params.get("unique_identifier"), params.get("push_token"));
            case "application_user_session/save_application_user_session":
                return saveSession(params.get("user_id"), params.get("device_id"));
            default:
                return null;
        }
    }

    private JsonObject loadDatabase(String language) {
        if (language == null || language.isEmpty()) {
            return failure("language is required");
        }
        String text = null;
        if (language != null && LANGUAGE.matcher(language).matches()) {
            text = readTextOrNull("load_database_" + language + ".json");
        }
        if (text == null) {
            text = readText("load_database_" + DEFAULT_LANGUAGE + ".json");
        }
        return result(1, JsonParser.parseString(text));
    }

    private JsonObject login(String login, String passwordMd5) {
        JsonObject user = findUser(login);
        if (user == null || passwordMd5 == null
                || !user.get("password_md5").getAsString().equals(passwordMd5)) {
            return failure("invalid login or password");
        }
        JsonObject response = new JsonObject();
        response.addProperty("application_user_id", user.get("application_user_id").getAsInt());
        response.addProperty("name", user.get("name").getAsString());
        response.addProperty("login", user.get("login").getAsString());
        return result(1, response);
    }

    private JsonObject checkStatus(String login) {
        JsonObject user = findUser(login);
        if (user == null || !user.get("active").getAsBoolean()) {
            return failure("user not found or inactive");
        }
        return result(1, null);
    }

    private synchronized JsonObject registerDevice(Map<String, String> params) {
        String uniqueIdentifier = params.get("unique_identifier");
        if (uniqueIdentifier == null || uniqueIdentifier.isEmpty()) {
            return failure("unique_identifier is required");
        }
        Integer deviceId = deviceIds.get(uniqueIdentifier);
        if (deviceId == null) {
            deviceId = nextDeviceId++;
            deviceIds.put(uniqueIdentifier, deviceId);
        }
        Map<String, String> info = new HashMap<>();
        for (String key : new String[] {"name", "model_name", "system_name", "system_version", "device_type_id"}) {
            info.put(key, params.get(key));
        }
        deviceInfo.put(uniqueIdentifier, info);
        JsonObject response = new JsonObject();
        response.addProperty("device_id", deviceId);
        return result(1, response);
    }

    private synchronized JsonObject registerPushToken(String uniqueIdentifier, String pushToken) {
        if (uniqueIdentifier == null || !deviceIds.containsKey(uniqueIdentifier)) {
            return failure("device not registered");
        }
        if (pushToken == null || pushToken.isEmpty()) {
            return failure("push_token is required");
        }
        pushTokens.put(uniqueIdentifier, pushToken);
        return result(1, null);
    }

    private synchronized JsonObject saveSession(String userId, String deviceId) {
        int user = parseInt(userId);
        int device = parseInt(deviceId);
        boolean known = false;
        for (JsonElement element : users) {
            if (element.getAsJsonObject().get("application_user_id").getAsInt() == user) {
                known = true;
            }
        }
        if (!known) {
            return failure("unknown user");
        }
        sessions.add(new int[] {user, device});
        return result(1, null);
    }

    private JsonObject findUser(String login) {
        if (login == null) {
            return null;
        }
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("login").getAsString().equals(login)) {
                return user;
            }
        }
        return null;
    }

    private String buildFeed() {
        JsonObject channel = news.getAsJsonObject("channel");
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<rss version=\"2.0\">\n<channel>\n");
        for (String key : new String[] {"title", "link", "description"}) {
            element(xml, "  ", key, channel.get(key).getAsString());
        }
        for (JsonElement entry : news.getAsJsonArray("items")) {
            JsonObject item = entry.getAsJsonObject();
            xml.append("  <item>\n");
            for (String key : new String[] {"title", "link", "description", "author", "pubDate"}) {
                element(xml, "    ", key, item.get(key).getAsString());
            }
            xml.append("  </item>\n");
        }
        xml.append("</channel>\n</rss>\n");
        return xml.toString();
    }

    private static void element(StringBuilder xml, String indent, String name, String text) {
        xml.append(indent).append('<').append(name).append('>')
                .append(escapeXml(text))
                .append("</").append(name).append(">\n");
    }

    private static String escapeXml(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private JsonObject result(int result, JsonElement response) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        if (response != null) {
            answer.add("response", response);
        }
        return answer;
    }

    private JsonObject failure(String message) {
        JsonObject answer = result(0, null);
        answer.addProperty("message", message);
        return answer;
    }

    private static int parseInt(String value) {
        try {
            return value == null ? -1 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // Form fields of the body, plus any in the query string.
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        addPairs(params, exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            addPairs(params, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void addPairs(Map<String, String> params, String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readText(String name) {
        String text = readTextOrNull(name);
        if (text == null) {
            throw new IllegalStateException("missing data file " + DATA_DIR + name + " on the class path");
        }
        return text;
    }

    private static String readTextOrNull(String name) {
        byte[] bytes = readBytes(name);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    // A data file from the class path, or null when there is none.
    private static byte[] readBytes(String name) {
        ClassLoader loader = EventServer.class.getClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(DATA_DIR + name);
        if (in == null && Thread.currentThread().getContextClassLoader() != null) {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(DATA_DIR + name);
        }
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            return stream.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
