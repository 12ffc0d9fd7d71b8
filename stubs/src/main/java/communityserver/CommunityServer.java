// A small local stand-in for the community price server, used for runs and tests only.
// It is not part of the mod and is not packed into its jar. Data is kept in memory.
package communityserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Protocol (JSON, UTF-8; with a token set every request needs "Authorization: Bearer TOKEN",
 * else 401):
 * POST /api/scan      {t, player?, source, title, listings:[{id, name, count, price, unit, seller?, variant?, author?, enchants?}]}
 * POST /api/test      {t, player?}                 -> {ok, message}
 * POST /api/heartbeat {t, player?}                 -> {ok, players}
 * POST /api/catalog   {t, player?, items, potions} -> {ok, items, potions}
 * GET  /api/history?item=ID[&variant=V] or ?name=TEXT -> {samples:[{t, p, n}]}
 *      one sample per uploaded scan: p = lowest unit price of the matching offers, n = their count
 */
public final class CommunityServer {

    private record Offer(String id, String variant, String name, double unit) {}
    private record Scan(long t, String player, List<Offer> offers) {}

    private final List<Scan> scans = new ArrayList<>();
    private final Set<String> players = new HashSet<>();
    private final Set<String> items = new HashSet<>(), potions = new HashSet<>();
    private final String token;

    private CommunityServer(String token) {
        this.token = token == null || token.isBlank() ? null : token.trim();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        HttpServer s = start(port, System.getProperty("token"));
        System.out.println("[server] community server stand-in on http://localhost:" + s.getAddress().getPort()
                + (System.getProperty("token") != null ? " (token required)" : ""));
    }

    /** Starts on the loopback address; port 0 picks a free one. token may be null. */
    public static HttpServer start(int port, String token) throws IOException {
        CommunityServer cs = new CommunityServer(token);
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/api/", cs::handle);
        s.start();
        return s;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = ex.getRequestMethod().equals("POST");
            if (token != null && !("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                reply(ex, 401, error("bad or missing token"));
                return;
            }
            JsonObject in = post ? JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject() : null;
            JsonObject out = new JsonObject();
            synchronized (this) {
                if (in != null && in.has("player")) players.add(in.get("player").getAsString());
                switch ((post ? "POST " : ex.getRequestMethod() + " ") + path) {
                    case "POST /api/scan" -> out.addProperty("stored", scan(in));
                    case "POST /api/test" -> out.addProperty("message", "test received from "
                            + (in.has("player") ? in.get("player").getAsString() : "anonymous") + ", " + scans.size() + " scans stored");
                    case "POST /api/heartbeat" -> out.addProperty("players", players.size());
                    case "POST /api/catalog" -> {
                        in.getAsJsonArray("items").forEach(e -> items.add(e.getAsString()));
                        in.getAsJsonArray("potions").forEach(e -> potions.add(e.getAsString()));
                        out.addProperty("items", items.size());
                        out.addProperty("potions", potions.size());
                    }
                    case "GET /api/history" -> out.add("samples", history(query(ex.getRequestURI().getRawQuery())));
                    default -> {
                        reply(ex, 404, error("unknown: " + ex.getRequestMethod() + " " + path));
                        return;
                    }
                }
            }
            out.addProperty("ok", true);
            System.out.println("[server] " + ex.getRequestMethod() + " " + path + " 200");
            reply(ex, 200, out);
        } catch (RuntimeException e) {
            reply(ex, 400, error("bad request: " + e));
        }
    }

    private int scan(JsonObject in) {
        List<Offer> offers = new ArrayList<>();
        for (JsonElement e : in.getAsJsonArray("listings")) {
            JsonObject l = e.getAsJsonObject();
            double unit = l.has("unit") ? l.get("unit").getAsDouble()
                    : l.get("price").getAsDouble() / Math.max(1, l.has("count") ? l.get("count").getAsInt() : 1);
            if (unit <= 0) continue;
            offers.add(new Offer(l.get("id").getAsString(), str(l, "variant"), str(l, "name"), unit));
        }
        long t = in.has("t") ? in.get("t").getAsLong() : System.currentTimeMillis();
        scans.add(new Scan(t, str(in, "player"), offers));
        return offers.size();
    }

    /** Per scan time: lowest unit price and number of matching offers. */
    private JsonArray history(Map<String, String> q) {
        String item = q.get("item"), variant = q.get("variant"), name = q.get("name");
        String nm = name == null ? null : name.toLowerCase(Locale.ROOT).replaceAll("§.", "").trim();
        TreeMap<Long, double[]> byT = new TreeMap<>();
        for (Scan s : scans) {
            for (Offer o : s.offers()) {
                boolean match = item != null ? item.equals(o.id()) && (variant == null || variant.equals(o.variant()))
                        : nm != null && !nm.isEmpty() && o.name() != null
                          && o.name().toLowerCase(Locale.ROOT).replaceAll("§.", "").contains(nm);
                if (!match) continue;
                double[] pn = byT.computeIfAbsent(s.t(), k -> new double[] {Double.MAX_VALUE, 0});
                pn[0] = Math.min(pn[0], o.unit());
                pn[1]++;
            }
        }
        JsonArray arr = new JsonArray();
        byT.forEach((t, pn) -> {
            JsonObject o = new JsonObject();
            o.addProperty("t", t);
            o.addProperty("p", pn[0]);
            o.addProperty("n", (int) pn[1]);
            arr.add(o);
        });
        return arr;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static JsonObject error(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error", msg);
        return o;
    }

    private static void reply(HttpExchange ex, int code, JsonObject body) throws IOException {
        if (code != 200) System.out.println("[server] " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + code);
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
