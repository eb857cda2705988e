// Stand-in for the app's two web APIs, which can't be had here: links.example (https) and
// api.example (http). It serves both from one JSON data file, read afresh at each start, and keeps
// the changes the app makes (views, add, edit, delete) in memory.
package rewards;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RewardsServer {

    private static final int PAGE_SIZE = 5;

    private final JSONArray rewards;
    private HttpServer http;
    private HttpsServer https;

    public RewardsServer(String dataFile) throws IOException, JSONException {
        rewards = new JSONArray(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    /** Serves http on httpPort and https on httpsPort, with the key in a PKCS12 key store. */
    public void start(int httpPort, int httpsPort, String keyStore, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", this::handle);
        https.createContext("/", this::handle);
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** The entry with this id, or null. */
    public synchronized JSONObject entry(String id) {
        for (int i = 0; i < rewards.length(); i++) {
            if (rewards.optJSONObject(i).optString("id").equals(id)) return rewards.optJSONObject(i);
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int status = 200;
        Object answer;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/apis/get_rewards/":
                    JSONArray all = list(params);
                    JSONArray page = new JSONArray();
                    int from = (Integer.parseInt(params.get("page")) - 1) * PAGE_SIZE;
                    for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, all.length()); i++) {
                        page.put(all.get(i));
                    }
                    answer = page;
                    break;
                case "/crazycoinrewards/api/get_rewards/":
                    answer = list(params);
                    break;
                case "/crazycoinrewards/apis/update_views/":
                    JSONObject viewed = found(params);
                    answer = viewed.put("view", viewed.getInt("view") + 1);
                    break;
                case "/crazycoinrewards/apis/add_reward/":
                    int id = 0;
                    for (int i = 0; i < rewards.length(); i++) {
                        id = Math.max(id, rewards.getJSONObject(i).getInt("id"));
                    }
                    answer = new JSONObject().put("id", String.valueOf(id + 1))
                            .put("title", required(params, "title")).put("url", required(params, "link"))
                            .put("view", 0).put("created", LocalDate.now().toString())
                            .put("status", "1")
                            .put("time", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")))
                            .put("is_code", Integer.parseInt(params.getOrDefault("is_code", "0")))
                            .put("game_id", required(params, "game_id"));
                    rewards.put(answer);
                    break;
                case "/crazycoinrewards/apis/update_reward/":
                    JSONObject entry = found(params);
                    if (params.containsKey("link")) entry.put("url", params.get("link"));
                    if (params.containsKey("title")) entry.put("title", params.get("title"));
                    answer = entry;
                    break;
                case "/crazycoinrewards/apis/delete_reward/":
                    answer = found(params);
                    for (int i = 0; i < rewards.length(); i++) {
                        if (rewards.get(i) == answer) rewards.remove(i);
                    }
                    break;
                default:
                    status = 404;
                    answer = new JSONObject().put("error", "no such API");
            }
        } catch (IllegalArgumentException | JSONException e) {
            status = 400;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // That game's entries in file order; is_code=1 keeps only the codes.
    private JSONArray list(Map<String, String> params) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < rewards.length(); i++) {
            JSONObject entry = rewards.getJSONObject(i);
            if (entry.getString("game_id").equals(required(params, "game_id"))
                    && (!"1".equals(params.get("is_code")) || entry.getInt("is_code") == 1)) {
                list.put(entry);
            }
        }
        return list;
    }

    private JSONObject found(Map<String, String> params) throws JSONException {
        JSONObject entry = entry(required(params, "id"));
        if (entry == null) throw new IllegalArgumentException("no link with id " + params.get("id"));
        return entry;
    }

    private static String required(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null) throw new IllegalArgumentException(name + " is missing");
        return value;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
