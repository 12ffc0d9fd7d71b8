package dev.fendario.ahcharts;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;

/**
 * Loads other players' price history for tracked items from the optional server into the store.
 * Requests run on one background thread; the samples are added on the client thread.
 */
public final class ServerSync {

    private static final long REQUEST_GAP = 60_000;   // same item again at most once a minute
    private static final long REFRESH = 300_000;      // auto-refresh of the open chart: 5 minutes
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final Store store;
    private final Executor client;
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ahcharts-sync");
        t.setDaemon(true);
        return t;
    });

    private final Map<String, Long> lastRequest = new ConcurrentHashMap<>();
    private final Set<String> inFlight = ConcurrentHashMap.newKeySet();
    private final AtomicInteger pulls = new AtomicInteger();
    private final AtomicInteger imported = new AtomicInteger();
    private final AtomicInteger errors = new AtomicInteger();
    private volatile String lastStatus = "-";

    public ServerSync(Store store) {
        this(store, ServerSync::onClientThread);
    }

    /** client: where samples are added to the store (the game thread; tests pass a direct one). */
    ServerSync(Store store, Executor client) {
        this.store = store;
        this.client = client;
    }

    /**
     * Loads one item's history. Without force it needs the pull setting on and waits
     * REQUEST_GAP between requests for the same item; announce reports the result in chat.
     * Returns whether a request was started.
     */
    public boolean request(String ticker, boolean force, boolean announce) {
        if (ticker == null || store.serverUrl() == null || store.serverUrl().isBlank()) return false;
        if (!force && !store.serverPull()) return false;
        long now = System.currentTimeMillis();
        Long last = lastRequest.get(ticker);
        if (!force && last != null && now - last < REQUEST_GAP) return false;
        String id = store.itemId(ticker);
        if (id != null && id.startsWith("demo")) return false;   // test data, not on the server
        if (!inFlight.add(ticker)) return false;
        lastRequest.put(ticker, now);
        String query = query(id, store.variant(ticker), store.label(ticker));
        String url = store.serverUrl();
        String token = store.serverToken();
        try {
            worker.execute(() -> fetch(ticker, url, token, query, announce));
        } catch (RuntimeException e) {
            inFlight.remove(ticker);
            return false;
        }
        return true;
    }

    /** Called every frame by the chart: refreshes the shown item every REFRESH at most. */
    public void maybe(String ticker) {
        Long last = lastRequest.get(ticker);
        if (last != null && System.currentTimeMillis() - last < REFRESH) return;
        request(ticker, false, false);
    }

    /** Loads every tracked item; returns how many requests were started. */
    public int pullAll() {
        int n = 0;
        for (String t : new ArrayList<>(store.tickerNames())) if (request(t, true, false)) n++;
        if (n > 0) {
            // a last job on the same thread reports the total once all requests are done
            int before = imported.get(), errBefore = errors.get();
            worker.execute(() -> client.execute(() -> Uploader.say(L.t("§aLoaded from server: §f", "§aVom Server geladen: §f")
                    + (imported.get() - before) + L.t("§a new points", "§a neue Punkte")
                    + (errors.get() > errBefore ? L.t(" §c(" + (errors.get() - errBefore) + " errors)", " §c(" + (errors.get() - errBefore) + " Fehler)") : ""))));
        }
        return n;
    }

    public int pulls() { return pulls.get(); }
    public int imported() { return imported.get(); }
    public int errors() { return errors.get(); }
    public String lastStatus() { return lastStatus; }

    // ---- internals ----

    /** item id (and potion variant) when known, else the name for text-tracked items. */
    private static String query(String id, String variant, String label) {
        StringBuilder q = new StringBuilder("/api/history?");
        if (id != null && !id.isBlank()) {
            q.append("item=").append(enc(id));
            if (variant != null && !variant.isBlank()) q.append("&variant=").append(enc(variant));
        } else {
            q.append("name=").append(enc(label == null ? "" : label));
        }
        return q.toString();
    }

    private void fetch(String ticker, String url, String token, String query, boolean announce) {
        String time = LocalTime.now().format(HMS);
        try {
            HttpResponse<String> r = http.send(Uploader.request(url, token, query).GET().build(),
                    HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (r.statusCode() / 100 != 2) throw new IllegalStateException("HTTP " + r.statusCode());
            List<Data.Sample> samples = new ArrayList<>();
            JsonObject o = JsonParser.parseString(r.body()).getAsJsonObject();
            for (JsonElement e : o.getAsJsonArray("samples")) {
                JsonObject s = e.getAsJsonObject();
                double p = s.get("p").getAsDouble();
                if (p > 0) samples.add(new Data.Sample(s.get("t").getAsLong(), p, s.has("n") ? s.get("n").getAsInt() : 1));
            }
            client.execute(() -> {
                int k = samples.isEmpty() ? 0 : store.importSamples(ticker, samples);
                imported.addAndGet(k);
                lastStatus = ticker + ": " + k + L.t(" new of ", " neu von ") + samples.size() + " §8(" + time + ")";
                if (announce) Uploader.say(L.t("§7Server: §f", "§7Server: §f") + lastStatus);
            });
        } catch (Exception e) {
            errors.incrementAndGet();
            String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            lastStatus = ticker + ": " + L.t("error: ", "Fehler: ") + msg + " §8(" + time + ")";
            if (announce) Uploader.say("§c" + lastStatus);
        } finally {
            inFlight.remove(ticker);
            pulls.incrementAndGet();
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Runs on the game thread when there is a game, else right here. */
    private static void onClientThread(Runnable r) {
        Minecraft mc = null;
        try {
            mc = Minecraft.getInstance();
        } catch (Throwable ignored) {
        }
        if (mc != null) mc.execute(r);
        else r.run();
    }
}
