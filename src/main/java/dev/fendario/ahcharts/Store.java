package dev.fendario.ahcharts;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import com.google.gson.Gson;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All data of the mod: watchlist, market cache, price history, trades and settings, kept in
 * config/ahcharts.json. Methods are synchronized, because uploads and server pulls run on other
 * threads.
 */
public final class Store {
    private static final Logger LOG = LoggerFactory.getLogger("ahcharts");
    private static final Gson GSON = new Gson();
    /** Prefix of market-cache keys, e.g. "market:minecraft:elytra". */
    private static final String MARKET = "market:";
    static final String COMMUNITY = "https://community-server.example";
    private static final long DAY = 86_400_000L;
    /** Items whose id is shared by kinds told apart by name only. */
    private static final Set<String> NAMED = Set.of("minecraft:spawner");

    // Market categories by id path (without namespace).
    private static final Set<String> INVEST = Set.of("spawner", "elytra", "beacon", "nether_star",
            "dragon_egg", "dragon_head", "netherite_block", "ancient_debris", "heavy_core");
    private static final Set<String> PVP = Set.of("totem_of_undying", "golden_apple", "enchanted_golden_apple",
            "end_crystal", "ender_pearl", "respawn_anchor", "obsidian", "mace", "bow", "crossbow", "trident",
            "shield", "cobweb", "wind_charge");
    private static final Set<String> POTIONS = Set.of("potion", "splash_potion", "lingering_potion", "tipped_arrow");
    private static final Set<String> META = Set.of("enchanted_book", "firework_rocket", "experience_bottle",
            "golden_carrot", "netherite_upgrade_smithing_template", "trial_key", "ominous_trial_key");

    /** One writer thread for the deferred saves. */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ahcharts-save");
        t.setDaemon(true);
        return t;
    });

    /** Sidebar figures of one item: last price, sell-back price, change over 24 h in percent. */
    public record Stat(double last, double sell, double change24h) {}

    /** What gets saved. Fields missing from an older file keep these defaults. */
    private static final class State {
        Map<String, Data.Ticker> tickers = new LinkedHashMap<>();
        Map<String, Data.Ticker> market = new LinkedHashMap<>();
        Map<String, List<Data.Sample>> prices = new HashMap<>();
        Map<String, List<Data.Sample>> sells = new HashMap<>();
        List<Data.Trade> trades = new ArrayList<>();
        Map<String, Data.View> views = new HashMap<>();
        Map<String, Boolean> indicators = new HashMap<>();
        List<String> ahTitles = new ArrayList<>(List.of("auction", "ah"));
        List<String> authors = new ArrayList<>();
        double maxUnitPrice = 10e9;
        int marketTopN = 100;
        double marketMinValue = 25_000;
        boolean anonymous, shareNoticeShown, showUploads;
        boolean serverEnabled = true, serverPull = true;
        String serverUrl = COMMUNITY, serverToken = "";
    }

    private State s = new State();
    private long version;
    private int lastTrolls;
    /** Nothing is written before load() ran, so a store that never read the file cannot overwrite it. */
    private boolean loaded;
    /** The file, fixed by load() so a later change of the config dir does not move it. */
    private Path path;
    private final TrollGuard guard = new TrollGuard();
    private final Object io = new Object();
    private final AtomicBoolean queued = new AtomicBoolean();

    /* ---------- keys ---------- */

    /**
     * The key of an item text: colour codes removed, small capitals as letters, lower case,
     * whitespace trimmed and collapsed. "  Diamond  §lSword" and "diamond sword" are one ticker.
     */
    public static String key(String text) {
        return Listing.norm(text).replaceAll("\\s+", " ");
    }

    /** True for a market-cache key, false for a watchlist key (and null). */
    public static boolean isMarket(String key) {
        return key != null && key.startsWith(MARKET);
    }

    private Data.Ticker find(String text) {
        String k = key(text);
        return isMarket(k) ? s.market.get(k) : s.tickers.get(k);
    }

    private static List<Data.Sample> samples(Map<String, List<Data.Sample>> m, String k) {
        return m.computeIfAbsent(k, x -> new ArrayList<>());
    }

    /* ---------- file ---------- */

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("ahcharts.json");
    }

    /** Reads the file; a missing file gives defaults, an unreadable one is kept as .broken. */
    public void load() {
        Path f = file();
        path = f;
        State st = null;
        if (Files.exists(f)) {
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                st = GSON.fromJson(r, State.class);
            } catch (IOException | RuntimeException e) {
                LOG.warn("[AH Charts] could not read {}", f, e);
                try {
                    Files.copy(f, f.resolveSibling(f.getFileName() + ".broken"), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ignored) {}
            }
        }
        synchronized (this) {
            s = st != null ? st : new State();
            loaded = true;
            version++;
        }
    }

    /** Writes the file now, on the calling thread. */
    public void saveNow() {
        synchronized (io) {
            String json;
            synchronized (this) {
                json = GSON.toJson(s);
            }
            Path f = path != null ? path : file();
            Path tmp = f.resolveSibling(f.getFileName() + ".tmp");
            try {
                Files.createDirectories(f.getParent());
                Files.writeString(tmp, json, StandardCharsets.UTF_8);
                try {
                    Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException e) {
                    Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                LOG.warn("[AH Charts] could not save {}", f, e);
            }
        }
    }

    /** Saves soon on the writer thread; changes made meanwhile go into the same write. */
    private void save() {
        if (loaded && queued.compareAndSet(false, true)) {
            IO.execute(() -> {
                queued.set(false);
                saveNow();
            });
        }
    }

    /** Data changed: new version for the chart, then save. */
    private void changed() {
        version++;
        save();
    }

    /** Changes whenever tickers, prices, trades or the market cache change. */
    public synchronized long version() {
        return version;
    }

    /* ---------- watchlist ---------- */

    /** Tracks free text, matched against listing names. False when it is already tracked. */
    public synchronized boolean addTicker(String text) {
        String k = key(text);
        if (k.isEmpty() || isMarket(k) || s.tickers.containsKey(k)) return false;
        Data.Ticker t = new Data.Ticker();
        t.name = k;
        t.label = text.trim();
        t.match = k;
        s.tickers.put(k, t);
        changed();
        return true;
    }

    public boolean addTicker(String key, String name, String id, boolean idOnly) {
        return addTicker(key, name, id, idOnly, null, null, null);
    }

    public boolean addTicker(String key, String name, String id, boolean idOnly, Map<String, Integer> req) {
        return addTicker(key, name, id, idOnly, req, null, null);
    }

    public boolean addTicker(String key, String name, String id, boolean idOnly, Map<String, Integer> req, String variant) {
        return addTicker(key, name, id, idOnly, req, variant, null);
    }

    /**
     * Tracks an item database entry. Required enchantments add " #suffix" to the key, a book
     * author adds " ✎ author". False when that key is already tracked.
     */
    public synchronized boolean addTicker(String key, String name, String id, boolean idOnly,
                                          Map<String, Integer> req, String variant, String author) {
        boolean ench = req != null && !req.isEmpty();
        boolean book = author != null && !author.isBlank();
        String k = key(key + (ench ? " #" + Enchants.suffix(req) : "") + (book ? " ✎ " + author : ""));
        if (k.isEmpty() || isMarket(k) || s.tickers.containsKey(k)) return false;
        Data.Ticker t = new Data.Ticker();
        t.name = k;
        t.label = name + (ench ? " (" + Enchants.describe(req) + ")" : "") + (book ? " ✎ " + author.trim() : "");
        t.itemId = id;
        t.idOnly = idOnly;
        t.match = key(key);
        t.req = ench ? new TreeMap<>(req) : null;
        t.variant = variant;
        t.author = book ? author.trim() : null;
        s.tickers.put(k, t);
        changed();
        return true;
    }

    public synchronized boolean hasTicker(String text) {
        return s.tickers.containsKey(key(text));
    }

    /** Removes a watchlist item with its history and view; trades stay. */
    public synchronized boolean removeTicker(String text) {
        String k = key(text);
        if (s.tickers.remove(k) == null) return false;
        s.prices.remove(k);
        s.sells.remove(k);
        s.views.remove(k);
        changed();
        return true;
    }

    /** Sets the item id a ticker matches; null = match by text. */
    public synchronized boolean setItemId(String text, String id) {
        Data.Ticker t = s.tickers.get(key(text));
        if (t == null) return false;
        t.itemId = id;
        changed();
        return true;
    }

    public synchronized List<String> tickerNames() {
        return new ArrayList<>(s.tickers.keySet());
    }

    /** The watchlist or market entry, null when unknown. */
    public synchronized Data.Ticker tickerInfo(String text) {
        return find(text);
    }

    public synchronized String label(String text) {
        Data.Ticker t = find(text);
        return t != null && t.label != null && !t.label.isBlank() ? t.label : key(text);
    }

    public synchronized String itemId(String text) {
        Data.Ticker t = find(text);
        return t == null ? null : t.itemId;
    }

    public synchronized String variant(String text) {
        Data.Ticker t = find(text);
        return t == null ? null : t.variant;
    }

    public synchronized Stat stat(String text) {
        Data.Ticker t = find(text);
        List<Data.Sample> p = s.prices.getOrDefault(key(text), List.of());
        return new Stat(t != null ? t.lastFloor : 0, t != null ? t.lastSell : 0,
                change24h(p, System.currentTimeMillis()));
    }

    /**
     * Percent change from the last price at least a day old (or the first price, for a shorter
     * history) to the newest price.
     */
    static double change24h(List<Data.Sample> list, long now) {
        Data.Sample first = null, ref = null, last = null;
        for (Data.Sample x : list) {
            if (x.p <= 0) continue;
            if (first == null || x.t < first.t) first = x;
            if (last == null || x.t > last.t) last = x;
            if (x.t <= now - DAY && (ref == null || x.t > ref.t)) ref = x;
        }
        if (ref == null) ref = first;
        return last == null ? 0 : (last.p - ref.p) / ref.p * 100;
    }

    /** Price history (a fresh list, unsorted). */
    public synchronized List<Data.Sample> series(String text) {
        return new ArrayList<>(s.prices.getOrDefault(key(text), List.of()));
    }

    /** Sell-back history (a fresh list, unsorted). */
    public synchronized List<Data.Sample> sellSeries(String text) {
        return new ArrayList<>(s.sells.getOrDefault(key(text), List.of()));
    }

    /** Remembered chart view; Auto timeframe and 9 px candles when none is stored. */
    public synchronized Data.View view(String text) {
        Data.View v = s.views.get(key(text));
        return v != null ? v : new Data.View(0, 9, false, 0, 0);
    }

    public synchronized void saveView(String text, Data.View v) {
        s.views.put(key(text), v);
        save();
    }

    /* ---------- scans ---------- */

    /** Does the menu title contain a word starting with one of the AH title words? */
    public synchronized boolean isAhTitle(String title) {
        String t = Listing.norm(title);
        for (String w : s.ahTitles)
            if (Pattern.compile("(^|[^\\p{L}\\p{N}])" + Pattern.quote(w)).matcher(t).find()) return true;
        return false;
    }

    public synchronized List<String> ahTitles() {
        return new ArrayList<>(s.ahTitles);
    }

    public synchronized void addAhTitle(String word) {
        String w = Listing.norm(word);
        if (w.isEmpty() || s.ahTitles.contains(w)) return;
        s.ahTitles.add(w);
        save();
    }

    /** Book authors seen on AH listings, sorted. */
    public synchronized List<String> authors() {
        return new ArrayList<>(s.authors);
    }

    /**
     * Records one AH page: for every tracked item the cheapest accepted unit price (floor) and the
     * number of accepted offers. Offers above maxUnitPrice and unconfirmed outliers are ignored
     * (see lastTrolls). Also fills the market cache, except from quick-buy pages, which show
     * only the offers picked for buying. Returns the updated watchlist keys.
     */
    public synchronized List<String> addScan(List<Listing> menu, long now, boolean quickBuy) {
        Set<Listing> ignored = Collections.newSetFromMap(new IdentityHashMap<>());
        List<String> updated = new ArrayList<>();
        for (Data.Ticker t : s.tickers.values()) {
            List<Listing> hits = new ArrayList<>();
            for (Listing l : menu) if (l.unitPrice() > 0 && matches(t, l)) hits.add(l);
            if (record(t, hits, now, ignored)) updated.add(t.name);
        }
        if (!quickBuy) {
            Map<String, List<Listing>> groups = new LinkedHashMap<>();
            for (Listing l : menu)
                if (l.unitPrice() > 0 && !l.id.isEmpty())
                    groups.computeIfAbsent(marketKey(l), k -> new ArrayList<>()).add(l);
            for (Map.Entry<String, List<Listing>> g : groups.entrySet()) {
                Data.Ticker m = s.market.get(g.getKey());
                boolean fresh = m == null;
                if (fresh) m = marketEntry(g.getKey(), g.getValue().get(0));
                if (record(m, g.getValue(), now, ignored) && fresh) s.market.put(m.name, m);
            }
            pruneMarket();
        }
        for (Listing l : menu)
            if (l.author != null && !l.author.isBlank() && !s.authors.contains(l.author.trim())) {
                s.authors.add(l.author.trim());
                s.authors.sort(String.CASE_INSENSITIVE_ORDER);
            }
        lastTrolls = ignored.size();
        changed();
        return updated;
    }

    /** How many offers the last addScan ignored as trolls. */
    public synchronized int lastTrolls() {
        return lastTrolls;
    }

    /** Same item id (if set), name text (if not id-only), potion type, author and enchantments. */
    static boolean matches(Data.Ticker t, Listing l) {
        if (t.itemId != null && !t.itemId.equals(l.id)) return false;
        if ((t.itemId == null || !t.idOnly) && (t.match == null || t.match.isEmpty() || !key(l.name).contains(t.match)))
            return false;
        if (t.variant != null && !t.variant.equals(l.variant)) return false;
        if (t.author != null && !t.author.equalsIgnoreCase(l.author)) return false;
        return Enchants.satisfies(l.enchants, t.req);
    }

    /** Adds the floor of the accepted offers in {@code hits} to the ticker; false when none. */
    private boolean record(Data.Ticker t, List<Listing> hits, long now, Set<Listing> ignored) {
        hits.sort(Comparator.comparingDouble(Listing::unitPrice));
        TrollGuard.Norm n = TrollGuard.learn(s.prices.getOrDefault(t.name, List.of()), now);
        double floor = 0;
        int count = 0;
        for (Listing l : hits) {
            double u = l.unitPrice();
            // Cheapest first: only the offer that would become the floor meets the outlier check.
            if (u > s.maxUnitPrice || (floor == 0 && !guard.take(t.name, n, u, l.seller + "|" + u, now))) {
                ignored.add(l);
                continue;
            }
            if (floor == 0) floor = u;
            count++;
        }
        if (floor <= 0) return false;
        samples(s.prices, t.name).add(new Data.Sample(now, floor, count));
        t.lastFloor = floor;
        t.lastListings = count;
        t.lastUpdate = now;
        return true;
    }

    /**
     * Records the sell-back price per unit (the highest seen) of every tracked item the listings
     * match, and of market entries already cached. Returns the updated watchlist keys.
     */
    public synchronized List<String> addSells(List<Listing> listings, long now) {
        List<String> updated = new ArrayList<>();
        for (Data.Ticker t : s.tickers.values()) {
            List<Listing> hits = new ArrayList<>();
            for (Listing l : listings) if (l.sell > 0 && matches(t, l)) hits.add(l);
            if (recordSell(t, hits, now)) updated.add(t.name);
        }
        Map<String, List<Listing>> groups = new LinkedHashMap<>();
        for (Listing l : listings)
            if (l.sell > 0 && s.market.containsKey(marketKey(l)))
                groups.computeIfAbsent(marketKey(l), k -> new ArrayList<>()).add(l);
        for (Map.Entry<String, List<Listing>> g : groups.entrySet())
            recordSell(s.market.get(g.getKey()), g.getValue(), now);
        if (!updated.isEmpty() || !groups.isEmpty()) changed();
        return updated;
    }

    private boolean recordSell(Data.Ticker t, List<Listing> hits, long now) {
        if (hits.isEmpty()) return false;
        double sell = 0;
        for (Listing l : hits) sell = Math.max(sell, l.sell);
        samples(s.sells, t.name).add(new Data.Sample(now, sell, hits.size()));
        t.lastSell = sell;
        return true;
    }

    /* ---------- troll filter ---------- */

    public synchronized double maxUnitPrice() {
        return s.maxUnitPrice;
    }

    public synchronized void setMaxUnitPrice(double v) {
        s.maxUnitPrice = v;
        save();
    }

    /** Usual price of the last 30 days and the troll limit, null while still learning. */
    public synchronized TrollGuard.Norm learnedPrice(String text) {
        return TrollGuard.learn(s.prices.getOrDefault(key(text), List.of()), System.currentTimeMillis());
    }

    /* ---------- market cache ---------- */

    /** Item id, plus potion type, plus the name for items told apart by name (spawners). */
    private static String marketKey(Listing l) {
        return MARKET + l.id + (l.variant != null ? "/" + l.variant : "") + (NAMED.contains(l.id) ? "/" + key(l.name) : "");
    }

    private static Data.Ticker marketEntry(String k, Listing l) {
        Data.Ticker m = new Data.Ticker();
        m.name = k;
        String v = l.variant == null ? "" : l.variant.substring(l.variant.indexOf(':') + 1);
        // Strong and long potions share the base name; the level goes behind it as in the item picker.
        m.label = l.name + (v.startsWith("strong_") ? " II" : v.startsWith("long_") ? " (long)" : "");
        m.itemId = l.id;
        m.idOnly = !NAMED.contains(l.id);
        m.match = key(l.name);
        m.variant = l.variant;
        return m;
    }

    /** "§6$ ", "§c⚔ ", "§d⚗ " or "§e★ " for the categories always kept, else null. */
    private static String category(String id, String variant) {
        if (id == null) return null;
        String p = id.substring(id.indexOf(':') + 1);
        if (INVEST.contains(p)) return "§6$ ";
        if (PVP.contains(p) || ((p.startsWith("netherite_") || p.startsWith("diamond_"))
                && p.matches(".*_(sword|axe|spear|helmet|chestplate|leggings|boots)"))) return "§c⚔ ";
        if (variant != null || POTIONS.contains(p)) return "§d⚗ ";
        if (META.contains(p) || p.endsWith("shulker_box")) return "§e★ ";
        return null;
    }

    /** Market keys, most valuable first. */
    public synchronized List<String> marketNames() {
        List<Data.Ticker> l = new ArrayList<>(s.market.values());
        l.sort(Comparator.comparingDouble((Data.Ticker m) -> -m.lastFloor));
        List<String> out = new ArrayList<>();
        for (Data.Ticker m : l) out.add(m.name);
        return out;
    }

    public synchronized int marketSize() {
        return s.market.size();
    }

    /** Category badge of a market entry, "§7▲ " for a top item, "" for anything else. */
    public synchronized String badge(String name) {
        Data.Ticker m = s.market.get(key(name));
        if (m == null) return "";
        String c = category(m.itemId, m.variant);
        return c != null ? c : "§7▲ ";
    }

    public synchronized int marketTopN() {
        return s.marketTopN;
    }

    public synchronized void setMarketTopN(int n) {
        s.marketTopN = n;
        save();
    }

    public synchronized double marketMinValue() {
        return s.marketMinValue;
    }

    public synchronized void setMarketMinValue(double v) {
        s.marketMinValue = v;
        save();
    }

    /** Removes what the current top N / minimum value no longer keep; returns how many. */
    public synchronized int clearMarketJunk() {
        int n = pruneMarket();
        if (n > 0) changed();
        return n;
    }

    /** Keeps every category item and the top N others worth at least the minimum each. */
    private int pruneMarket() {
        List<Data.Ticker> others = new ArrayList<>();
        for (Data.Ticker m : s.market.values()) if (category(m.itemId, m.variant) == null) others.add(m);
        others.sort(Comparator.comparingDouble((Data.Ticker m) -> -m.lastFloor));
        int kept = 0, removed = 0;
        for (Data.Ticker m : others) {
            if (kept < s.marketTopN && m.lastFloor >= s.marketMinValue) {
                kept++;
                continue;
            }
            dropMarket(m.name);
            removed++;
        }
        return removed;
    }

    private void dropMarket(String k) {
        s.market.remove(k);
        s.prices.remove(k);
        s.sells.remove(k);
        s.views.remove(k);
    }

    /**
     * Moves a market entry to the watchlist under the key of its name, with its history (merged
     * into an item already tracked under that key). Returns the new key, or null.
     */
    public synchronized String trackMarket(String name) {
        String mk = key(name);
        Data.Ticker m = s.market.get(mk);
        if (m == null) return null;
        String k = key(m.label);
        if (k.isEmpty() || isMarket(k)) return null;
        Data.Ticker t = s.tickers.get(k);
        if (t == null) {
            t = m;
            t.name = k;
            s.tickers.put(k, t);
        }
        merge(samples(s.prices, k), s.prices.getOrDefault(mk, List.of()));
        merge(samples(s.sells, k), s.sells.getOrDefault(mk, List.of()));
        dropMarket(mk);
        changed();
        return k;
    }

    /** Adds the samples whose time is not in {@code into} yet; returns how many. */
    private static int merge(List<Data.Sample> into, List<Data.Sample> from) {
        Set<Long> have = new HashSet<>();
        for (Data.Sample x : into) have.add(x.t);
        int n = 0;
        for (Data.Sample x : from) {
            if (x != null && have.add(x.t)) {
                into.add(x);
                n++;
            }
        }
        return n;
    }

    /* ---------- portfolio and prices ---------- */

    public synchronized List<Data.Trade> trades() {
        return new ArrayList<>(s.trades);
    }

    public synchronized void addTrade(Data.Trade t) {
        s.trades.add(t);
        changed();
    }

    /** A price typed by hand, stored under the key whether tracked or not. */
    public synchronized void addManualPrice(String item, double price, long now) {
        String k = key(item);
        if (k.isEmpty() || price <= 0) return;
        samples(s.prices, k).add(new Data.Sample(now, price, 0));
        Data.Ticker t = find(k);
        if (t != null && now >= t.lastUpdate) {
            t.lastFloor = price;
            t.lastUpdate = now;
        }
        changed();
    }

    /**
     * Tracks {@code name} as a demo item (id "demo", so no listing matches it) with a random walk
     * from {@code start} over the last 7 days, every 15 minutes. Replaces any item of that key.
     */
    public synchronized void addDemo(String name, double start) {
        String k = key(name);
        if (k.isEmpty() || isMarket(k)) return;
        double base = Math.max(1, start), p = base;
        long now = System.currentTimeMillis(), step = 15 * 60_000L;
        Random r = new Random();
        List<Data.Sample> list = new ArrayList<>();
        for (long t = now - 7 * DAY; t <= now; t += step) {
            // 1 % noise per step, pulled gently back towards the start price.
            p *= 1 + r.nextGaussian() * 0.01 + (base - p) / base * 0.002;
            list.add(new Data.Sample(t, Math.max(1, Math.round(p)), 3 + r.nextInt(20)));
        }
        Data.Ticker t = new Data.Ticker();
        t.name = k;
        t.label = name.trim();
        t.itemId = "demo";
        t.match = k;
        Data.Sample last = list.get(list.size() - 1);
        t.lastFloor = last.p;
        t.lastListings = last.n;
        t.lastUpdate = last.t;
        s.tickers.put(k, t);
        s.prices.put(k, list);
        s.sells.remove(k);
        changed();
    }

    /**
     * Adds the samples whose time is not yet in the item's series (server history); a newer
     * sample becomes the item's last price. Returns how many were new.
     */
    public synchronized int importSamples(String ticker, List<Data.Sample> samples) {
        String k = key(ticker);
        if (k.isEmpty() || samples == null) return 0;
        int n = merge(samples(s.prices, k), samples);
        if (n == 0) return 0;
        Data.Ticker t = find(k);
        if (t != null) {
            for (Data.Sample x : samples) {
                if (x != null && x.t > t.lastUpdate) {
                    t.lastFloor = x.p;
                    t.lastListings = x.n;
                    t.lastUpdate = x.t;
                }
            }
        }
        changed();
        return n;
    }

    /* ---------- settings ---------- */

    public synchronized boolean indicator(String id, boolean def) {
        return s.indicators.getOrDefault(id, def);
    }

    public synchronized void setIndicator(String id, boolean on) {
        s.indicators.put(id, on);
        save();
    }

    public synchronized boolean anonymous() {
        return s.anonymous;
    }

    public synchronized void setAnonymous(boolean on) {
        s.anonymous = on;
        save();
    }

    public synchronized boolean shareNoticeShown() {
        return s.shareNoticeShown;
    }

    public synchronized void setShareNoticeShown() {
        s.shareNoticeShown = true;
        save();
    }

    public synchronized boolean serverEnabled() {
        return s.serverEnabled;
    }

    public synchronized void setServerEnabled(boolean on) {
        s.serverEnabled = on;
        save();
    }

    public synchronized String serverUrl() {
        return s.serverUrl == null ? "" : s.serverUrl;
    }

    /** Sets the server and switches sending on. */
    public synchronized void setServerUrl(String url) {
        s.serverUrl = url == null ? "" : url.trim();
        s.serverEnabled = true;
        save();
    }

    public synchronized String serverToken() {
        return s.serverToken == null ? "" : s.serverToken;
    }

    public synchronized void setServerToken(String token) {
        s.serverToken = token == null ? "" : token.trim();
        save();
    }

    public synchronized boolean usingCommunity() {
        return COMMUNITY.equals(s.serverUrl);
    }

    /** Back to the community server, switched on; a token meant for another server is dropped. */
    public synchronized void useCommunity() {
        s.serverUrl = COMMUNITY;
        s.serverToken = "";
        s.serverEnabled = true;
        save();
    }

    public synchronized boolean serverPull() {
        return s.serverPull;
    }

    public synchronized void setServerPull(boolean on) {
        s.serverPull = on;
        save();
    }

    public synchronized boolean showUploads() {
        return s.showUploads;
    }

    public synchronized void setShowUploads(boolean on) {
        s.showUploads = on;
        save();
    }
}
