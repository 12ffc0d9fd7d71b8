/*
 * Turns AH pages, a test request, the game's item and potion ids and keep-alive pings into JSON
 * POST requests to the configured server. Each public sender first checks ready, builds the body
 * on the calling thread with base, and hands a serialized copy to enqueue. Enqueue bounds the
 * backlog and passes the work to one daemon thread. There run sends the request, reads the answer
 * and updates the status, counters, recent log and chat or action bar. The queued, sent and failed
 * counters and lastStatus are shared between the calling thread and the worker, and the recent log
 * is guarded by its own lock.
 */
package dev.fendario.ahcharts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Sends AH scans, the test packet, the item catalog and heartbeats to the optional server. All
 * requests run in order on one background thread; the game thread only builds the JSON.
 */
public final class Uploader {

    /**
     * Whole-request timeout for each send; the connect timeout on the client below is separate at
     * 5 seconds.
     */
    static final Duration TIMEOUT = Duration.ofSeconds(10);
    /**
     * Compared with queued, which counts tasks both waiting and running.
     */
    private static final int MAX_QUEUE = 50;   // scans waiting beyond this are dropped
    private static final int RECENT = 10;      // lines kept for /ahc server log
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final Store store;
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    /**
     * One thread runs tasks one at a time in the order they were enqueued; daemon so a pending
     * upload never holds the JVM open at exit.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ahcharts-upload");
        t.setDaemon(true);
        return t;
    });

    /**
     * Raised in enqueue and lowered once the task has finished or was refused, so zero means
     * nothing is waiting or running.
     */
    private final AtomicInteger queued = new AtomicInteger();
    private final AtomicInteger sent = new AtomicInteger();
    private final AtomicInteger failed = new AtomicInteger();
    /**
     * Volatile because the worker writes it while other threads read it.
     */
    private volatile String lastStatus = "-";
    /**
     * Newest line first; every access synchronizes on the deque itself.
     */
    private final Deque<String> recent = new ArrayDeque<>();

    public Uploader(Store store) {
        this.store = store;
    }

    /** One AH page: the offers seen (listings with a price), sent only while sending is on. */
    public void submit(String source, String title, List<Listing> menu, long now) {
        // Needs both a server URL and sending switched on.
        if (!ready(true)) return;
        JsonArray arr = new JsonArray();
        for (Listing l : menu) {
            // Skips inventory entries, offers without a positive price and items without an id;
            // for example an offer at price 0 never reaches the body.
            if (l.inventory || l.price <= 0 || l.id == null || l.id.isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", l.id);
            o.addProperty("name", l.name);
            o.addProperty("count", l.count);
            o.addProperty("price", l.price);
            o.addProperty("unit", l.unitPrice());
            if (l.seller != null && !l.seller.isEmpty()) o.addProperty("seller", l.seller);
            if (l.variant != null) o.addProperty("variant", l.variant);
            if (l.author != null) o.addProperty("author", l.author);
            if (!l.enchants.isEmpty()) {
                JsonObject e = new JsonObject();
                for (Map.Entry<String, Integer> en : l.enchants.entrySet()) e.addProperty(en.getKey(), en.getValue());
                o.add("enchants", e);
            }
            arr.add(o);
        }
        // A page with no usable offers sends nothing and changes no counter.
        if (arr.isEmpty()) return;
        JsonObject body = base(now);
        body.addProperty("source", source);
        body.addProperty("title", title);
        body.add("listings", arr);
        int n = arr.size();
        // This label, with the offer count and page title, becomes the what text used in the
        // status line, log and action bar.
        enqueue("/api/scan", body, true, n + L.t(" offers", " Angebote") + " §8(" + title + "§8)");
    }

    /** Test packet: needs only a URL, not the enabled flag. The answer goes to chat. */
    public void sendTest() {
        // Needs only a URL, so the server can be tried before sending is switched on.
        if (!ready(false)) return;
        JsonObject body = base(System.currentTimeMillis());
        body.addProperty("test", true);
        enqueue("/api/test", body, true, L.t("test packet", "Testpaket"));
    }

    /** Item and potion ids of the game, once per session. */
    public void sendCatalog(List<String> items, List<String> potions) {
        if (!ready(true)) return;
        JsonObject body = base(System.currentTimeMillis());
        JsonArray i = new JsonArray(), p = new JsonArray();
        items.forEach(i::add);
        potions.forEach(p::add);
        body.add("items", i);
        body.add("potions", p);
        enqueue("/api/catalog", body, true, L.t("item list (", "Itemliste (") + items.size() + ")");
    }

    /** Keep-alive while in a world; not counted and not logged. */
    public void heartbeat() {
        if (!ready(true)) return;
        // Not counted, so run sets lastStatus but skips the counters, the log and all messages.
        enqueue("/api/heartbeat", base(System.currentTimeMillis()), false, "heartbeat");
    }

    public List<String> recent() {
        synchronized (recent) {
            // Copied under the lock so callers can read the list while the worker keeps adding to
            // it.
            return new ArrayList<>(recent);
        }
    }

    public int sent() { return sent.get(); }
    public int failed() { return failed.get(); }
    public int queued() { return queued.get(); }
    public String lastStatus() { return lastStatus; }

    // ---- internals ----

    private boolean ready(boolean needEnabled) {
        // A null or blank URL means there is no server and nothing is sent.
        if (store.serverUrl() == null || store.serverUrl().isBlank()) return false;
        return !needEnabled || store.serverEnabled();
    }

    /** Common fields: time, mod version and the player's name unless anonymous. */
    private JsonObject base(long now) {
        JsonObject o = new JsonObject();
        o.addProperty("t", now);
        // Anonymous mode leaves the player field out, and so does a null from player().
        String name = store.anonymous() ? null : player();
        if (name != null) o.addProperty("player", name);
        return o;
    }

    private void enqueue(String path, JsonObject body, boolean counted, String what) {
        // When the backlog is full the request is dropped at once; counted kinds add a failure and
        // every kind updates lastStatus.
        if (queued.get() >= MAX_QUEUE) {
            if (counted) failed.incrementAndGet();
            lastStatus = L.t("queue full, dropped ", "Warteschlange voll, verworfen: ") + what;
            return;
        }
        // Raised before the task is submitted so the count is never short while the task runs.
        queued.incrementAndGet();
        // URL, token and JSON are fixed now on the calling thread, so later setting changes don't
        // alter requests already queued.
        String url = store.serverUrl();
        String token = store.serverToken();
        String json = body.toString();
        try {
            worker.execute(() -> {
                try {
                    run(url, token, path, json, counted, what);
                } finally {
                    queued.decrementAndGet();
                }
            });
        } catch (RuntimeException e) {
            // If the executor refuses the task it will never run, so the earlier increment is
            // undone here.
            queued.decrementAndGet();
        }
    }

    private void run(String url, String token, String path, String json, boolean counted, String what) {
        // Wall-clock time of the attempt, used in the status line and the log.
        String time = LocalTime.now().format(HMS);
        boolean test = path.equals("/api/test");
        String status;
        boolean ok;
        String answer = null;
        try {
            HttpResponse<String> r = http.send(request(url, token, path)
                    .POST(HttpRequest.BodyPublishers.ofString(json, StandardCharsets.UTF_8)).build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            // Any 2xx counts as success: 201 / 100 = 2 passes, while 401 / 100 = 4 fails.
            ok = r.statusCode() / 100 == 2;
            status = "HTTP " + r.statusCode();
            // Stays null when the body isn't a JSON object carrying a message or error field.
            answer = message(r.body());
        } catch (Exception e) {
            ok = false;
            // A timeout or refused connection is a failure described by its message, or by the
            // exception's class name when there is none.
            status = L.t("error: ", "Fehler: ") + (e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
        }
        // Set for every request, heartbeats included, before the counted check.
        lastStatus = status + " §8(" + what + "§8, " + time + ")";
        if (!counted) return;
        (ok ? sent : failed).incrementAndGet();
        synchronized (recent) {
            // Newest entry first; the loop below keeps the log at RECENT lines by dropping the
            // oldest.
            recent.addFirst("§7" + time + " §f" + what + " " + (ok ? "§a" : "§c") + status);
            while (recent.size() > RECENT) recent.removeLast();
        }
        // The test result always goes to chat; other counted uploads show in the action bar only
        // when showUploads is on.
        if (test) {
            say(ok ? L.t("§aServer answered: §f", "§aServer antwortet: §f") + (answer != null ? answer : status)
                    : L.t("§cTest failed: §f", "§cTest fehlgeschlagen: §f") + status + (answer != null ? " §7(" + answer + ")" : ""));
        } else if (store.showUploads()) {
            actionbar(ok ? L.t("§7↑ Sent to server: §f", "§7↑ An Server geschickt: §f") + what
                    : L.t("§c↑ Upload failed: §f", "§c↑ Upload fehlgeschlagen: §f") + status);
        }
    }

    /** Request to base URL + path, with the token as Bearer header when one is set. */
    static HttpRequest.Builder request(String url, String token, String path) {
        String b = url.trim();
        while (b.endsWith("/")) b = b.substring(0, b.length() - 1);
        HttpRequest.Builder rb = HttpRequest.newBuilder(URI.create(b + path))
                .timeout(TIMEOUT)
                .header("Content-Type", "application/json");
        // A null or blank token sends no Authorization header; otherwise it is trimmed.
        if (token != null && !token.isBlank()) rb.header("Authorization", "Bearer " + token.trim());
        return rb;
    }

    /** The "message" or "error" field of a JSON answer, if any. */
    private static String message(String body) {
        try {
            // A non-JSON body, a non-object or a non-string field throws, and the catch turns that
            // into null.
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            if (o.has("message")) return o.get("message").getAsString();
            if (o.has("error")) return o.get("error").getAsString();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Any Throwable gives null, so without a game the player field is simply left out.
     */
    private static String player() {
        try {
            return AhCharts.playerName();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Chat output for test results; a failure to post is ignored.
     */
    static void say(String msg) {
        try {
            AhCharts.chat(msg);
        } catch (Throwable ignored) {
            // no game around (tests)
        }
    }

    /** Action bar, set on the client thread like AhScraper does. */
    private static void actionbar(String msg) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null) return;
            // The overlay is set through mc.execute because run is called on the upload thread.
            mc.execute(() -> {
                if (mc.gui != null) mc.gui.hud.setOverlayMessage(Component.literal(msg), false);
            });
        } catch (Throwable ignored) {
            // no game around (tests)
        }
    }
}
