/*
 * Stand-in for the fleet-tracking server, which commands real vehicles and cannot be had here.
 * A small HTTPS server on this machine that answers the app's endpoints from a data file of users,
 * vehicles, history points, pictures and meter trips (system property trackingserver.data, default
 * stubs/data.json), checks basic-auth credentials, records engine-cut commands and serves the
 * picture files from the pictures folder beside the data file.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrackingServer {
    public static final int PORT = Integer.getInteger("trackingserver.port", 18443);
    private static TrackingServer running;

    private final JSONObject data;
    private final File pictures;
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts the server once for this class loader and returns it.
     */
    public static synchronized TrackingServer start() throws Exception {
        if (running == null) {
            running = new TrackingServer(new File(System.getProperty("trackingserver.data", "stubs/data.json")));
        }
        return running;
    }

    private TrackingServer(File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        pictures = new File(dataFile.getAbsoluteFile().getParentFile(), "pictures");

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/localhost.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // One engine made now sets the JDK's TLS up before Android's provider is put first
        ssl.createSSLEngine();

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "tracking-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /**
     * The engine-cut commands accepted so far, as "login command imei".
     */
    public List<String> commands() {
        return commands;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/pictures/")) {
                File file = new File(pictures, new File(path).getName());
                if (!file.isFile()) {
                    send(exchange, 404, "image/png", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/mobile/login")) {
                JSONObject request = new JSONObject(body);
                JSONObject user = user(request.optString("login"), request.optString("password"));
                if (user == null) {
                    sendJson(exchange, 200, refusal("ชื่อผู้ใช้หรือรหัสผ่านไม่ถูกต้อง"));
                } else {
                    sendJson(exchange, 200, new JSONObject().put("code", 1).put("message", "เข้าสู่ระบบสำเร็จ")
                            .put("customer_id", user.getInt("customer_id"))
                            .put("server", "localhost").put("server_ip", "localhost:" + PORT));
                }
                return;
            }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JSONObject user = authenticated(exchange.getRequestHeaders().getFirst("Authorization"));
            if (user == null || (query.containsKey("login") && !query.get("login").equals(user.getString("login")))) {
                sendJson(exchange, 401, refusal("ไม่ได้รับอนุญาต"));
                return;
            }
            String login = user.getString("login");
            switch (path) {
                case "/mobile/current":
                    sendJson(exchange, 200, current(login, query.getOrDefault("kw", "")));
                    break;
                case "/mobile/lastpic":
                    sendJson(exchange, 200, perVehicle(login, query.get("imei"), "pictures", "rows"));
                    break;
                case "/mobile/history":
                    sendJson(exchange, 200, perVehicle(login, query.get("imei"), "history", "locations"));
                    break;
                case "/mobile/meter":
                    sendJson(exchange, 200, perVehicle(login, null, "meter", "rows"));
                    break;
                case "/mobile/engine-cut":
                case "/mobile/engine-cut-cancel":
                    sendJson(exchange, 200, engineCut(login, path.substring("/mobile/".length()), new JSONObject(body).optString("imei")));
                    break;
                default:
                    sendJson(exchange, 404, refusal("ไม่พบ " + path));
            }
        } catch (JSONException e) {
            send(exchange, 400, "text/plain; charset=utf-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject user(String login, String password) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("login").equals(login) && user.getString("password").equals(password)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject authenticated(String header) throws JSONException {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String[] pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        return pair.length == 2 ? user(pair[0], pair[1]) : null;
    }

    /**
     * The login's vehicles; null when the imei is given and is not one of them.
     */
    private List<JSONObject> vehicles(String login, String imei) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray vehicles = data.getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            JSONObject vehicle = vehicles.getJSONObject(i);
            if (vehicle.getString("login").equals(login) && (imei == null || vehicle.getString("imei").equals(imei))) {
                found.add(vehicle);
            }
        }
        return found.isEmpty() && imei != null ? null : found;
    }

    private JSONObject current(String login, String keyword) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject vehicle : vehicles(login, null)) {
            if (vehicle.getString("plate_no").contains(keyword) || vehicle.getString("imei").contains(keyword)) {
                JSONObject row = new JSONObject(vehicle.toString());
                row.remove("login");
                rows.put(row);
            }
        }
        return new JSONObject().put("code", 1).put("locations", rows).put("locations_count", rows.length());
    }

    /**
     * The rows of one data table (pictures, history, meter) that belong to the login's vehicles,
     * or to the one vehicle asked for, each with the vehicle's imei and plate number.
     */
    private JSONObject perVehicle(String login, String imei, String table, String key) throws JSONException {
        List<JSONObject> vehicles = vehicles(login, imei == null || imei.isEmpty() ? null : imei);
        if (vehicles == null) {
            return refusal("ไม่พบรถ IMEI " + imei + " ในบัญชีนี้");
        }
        JSONArray rows = new JSONArray();
        JSONArray all = data.getJSONArray(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.getJSONObject(i);
            for (JSONObject vehicle : vehicles) {
                if (vehicle.getString("imei").equals(row.getString("imei"))) {
                    rows.put(new JSONObject(row.toString()).put("plate_no", vehicle.getString("plate_no")));
                }
            }
        }
        return new JSONObject().put("code", 1).put(key, rows).put(key + "_count", rows.length());
    }

    private JSONObject engineCut(String login, String command, String imei) throws JSONException {
        List<JSONObject> vehicles = vehicles(login, imei);
        if (vehicles == null) {
            return refusal("ไม่พบรถ IMEI " + imei + " ในบัญชีนี้");
        }
        commands.add(login + " " + command + " " + imei);
        System.out.println("tracking server: " + command + " recorded for " + imei);
        return new JSONObject().put("code", 1).put("message", "ทะเบียน " + vehicles.get(0).getString("plate_no") + ":");
    }

    private static JSONObject refusal(String message) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", message).put("message", message);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
