/*
 * Drives Store only through its public methods and checks the results: how ticker names become
 * keys, how a scan's listings are matched to tickers, how outlier offers are filtered, the market
 * cache, manual, imported and sell prices, demo data, and saving and loading. Each test makes its
 * own Store. Only the last test points the fabric.configDir property at a temporary folder, and
 * that property stays set for the rest of the JVM.
 */
package dev.fendario.ahcharts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoreTest {
    @TempDir Path dir;
    /**
     * Read once when the class loads, so every test measures its scan times in milliseconds from
     * the same base.
     */
    static final long NOW = System.currentTimeMillis();

    /**
     * Sets only id, name, price and seller; count, enchants, variant, author and sell keep
     * Listing's defaults unless a test sets them afterwards.
     */
    static Listing offer(String id, String name, double unit, String seller) {
        Listing l = new Listing();
        l.id = id;
        l.name = name;
        l.price = unit;
        l.seller = seller;
        return l;
    }

    static final String SWORD = "minecraft:diamond_sword";

    @Test
    void watchlistKeysAndRemoval() {
        Store s = new Store();
        assertTrue(s.addTicker("Diamond Sword", "Diamond Sword", SWORD, true));
        // False because this text reduces to the same key as Diamond Sword: case, extra spaces and
        // the §l formatting code are ignored.
        assertFalse(s.addTicker("  diamond  §lSWORD "));
        assertTrue(s.hasTicker("DIAMOND sword"));
        // Gives the ticker a series, so the removal below has samples to drop.
        s.addScan(List.of(offer(SWORD, "Diamond Sword", 300, "a")), NOW, false);
        assertTrue(s.setItemId("diamond sword", null));
        assertNull(s.itemId("diamond sword"));
        assertTrue(s.removeTicker("Diamond Sword"));
        assertTrue(s.series("diamond sword").isEmpty());
        assertFalse(s.removeTicker("diamond sword"));
    }

    @Test
    void scanMatchesByIdTextEnchantmentVariantAndAuthor() {
        Store s = new Store();
        s.addTicker("Diamond Sword", "Diamond Sword", SWORD, true);
        s.addTicker("Diamond Sword", "Diamond Sword", SWORD, true, Map.of("minecraft:sharpness", 5));
        s.addTicker("dragon head");
        s.addTicker("Potion of Swiftness II", "Potion of Swiftness II", "minecraft:potion", true, null, "minecraft:strong_swiftness");
        s.addTicker("Written Book", "Written Book", "minecraft:written_book", true, null, null, "Notch");
        Listing sharp = offer(SWORD, "Diamond Sword", 1000, "a");
        sharp.count = 2;
        sharp.enchants.put("minecraft:sharpness", 5);
        Listing strong = offer("minecraft:potion", "Potion of Swiftness", 50, "a");
        strong.variant = "minecraft:strong_swiftness";
        Listing weak = offer("minecraft:potion", "Potion of Swiftness", 10, "a");
        weak.variant = "minecraft:swiftness";
        Listing notch = offer("minecraft:written_book", "Book", 5, "a");
        notch.author = "Notch";
        Listing bob = offer("minecraft:written_book", "Book", 1, "a");
        bob.author = "Bob";
        // Each of the five tickers matches at least one of these seven listings, and the returned
        // list has five entries.
        List<String> up = s.addScan(List.of(offer(SWORD, "Diamond Sword", 300, "b"), sharp, strong, weak, notch, bob,
                offer("minecraft:player_head", "§6Dragon Head", 7, "c")), NOW, false);
        assertEquals(5, up.size());
        // The plain ticker takes both sword listings, so lastListings is 2 and the floor is
        // min(300, 1000 / 2) = 300; price is for the whole stack and is divided by count.
        assertEquals(300, s.tickerInfo("diamond sword").lastFloor);
        assertEquals(2, s.tickerInfo("diamond sword").lastListings);
        Data.Ticker sh = s.tickerInfo("diamond sword #sharpness5");
        // Only the listing with sharpness 5 matches here: 1000 for a stack of 2 gives 500 each.
        assertEquals(500, sh.lastFloor);
        assertEquals(1, sh.lastListings);
        // Matched by text: the §6 code in the listing name is dropped before comparing with this
        // name-only ticker.
        assertEquals(7, s.tickerInfo("dragon head").lastFloor);
        // The variant must match, so the weak potion at 10 is left out and the floor is 50.
        assertEquals(50, s.tickerInfo("potion of swiftness ii").lastFloor);
        // The author must match, so Bob's book at 1 is ignored.
        assertEquals(5, s.tickerInfo(Store.key("Written Book ✎ Notch")).lastFloor);
        // Authors seen in the scan, whether or not a ticker follows them.
        assertEquals(List.of("Bob", "Notch"), s.authors());
    }

    @Test
    void trollFilterMaxPriceAndConfirmedOutliers() {
        Store s = new Store();
        s.addTicker("Diamond", "Diamond", "minecraft:diamond", true);
        s.setMaxUnitPrice(1e6);
        // Four scans one minute apart, from five to two minutes before NOW, are not yet enough to
        // learn a norm.
        for (int i = 5; i > 1; i--) s.addScan(List.of(offer("minecraft:diamond", "Diamond", 100, "a")), NOW - i * 60_000, false);
        assertNull(s.learnedPrice("diamond"));
        s.addScan(List.of(offer("minecraft:diamond", "Diamond", 100, "a")), NOW - 60_000, false);
        // The fifth scan at 100 yields a norm with values 100 and 300.
        assertEquals(new TrollGuard.Norm(100, 300), s.learnedPrice("diamond"));

        // 2e6 is above the 1e6 cap and troll's 20 is far under the learned 100, so both are
        // dropped and 110 sets the floor.
        s.addScan(List.of(offer("minecraft:diamond", "Diamond", 2e6, "x"), offer("minecraft:diamond", "Diamond", 20, "troll"),
                offer("minecraft:diamond", "Diamond", 110, "b")), NOW, false);
        assertEquals(110, s.tickerInfo("diamond").lastFloor);
        assertEquals(2, s.lastTrolls());
        // the same offer again is no confirmation, a second seller is
        s.addScan(List.of(offer("minecraft:diamond", "Diamond", 20, "troll"), offer("minecraft:diamond", "Diamond", 110, "b")), NOW + 1, false);
        assertEquals(110, s.tickerInfo("diamond").lastFloor);
        // Amy's 25 is now taken as the floor while troll's 20 is still rejected, so one troll is
        // counted.
        s.addScan(List.of(offer("minecraft:diamond", "Diamond", 20, "troll"), offer("minecraft:diamond", "Diamond", 25, "amy")), NOW + 2, false);
        assertEquals(25, s.tickerInfo("diamond").lastFloor);
        assertEquals(1, s.lastTrolls());
    }

    @Test
    void marketCacheKeepsCategoriesAndTopItems() {
        Store s = new Store();
        s.setMarketTopN(1);
        s.setMarketMinValue(1000);
        // No ticker exists; the settings above allow one top item and a minimum value of 1000 in
        // the market cache.
        s.addScan(List.of(offer("minecraft:elytra", "Elytra", 5000, "a"), offer("minecraft:dirt", "Dirt", 10, "a"),
                offer("minecraft:iron_ingot", "Iron Ingot", 2000, "a"), offer("minecraft:gold_block", "Gold Block", 3000, "a")), NOW, false);
        s.addScan(List.of(offer("minecraft:stone", "Stone", 9000, "a")), NOW, true);
        List<String> names = s.marketNames();
        assertEquals(2, s.marketSize());
        assertTrue(Store.isMarket(names.get(0)));
        // The two entries carry different badges, and a name with no market entry gets an empty
        // one.
        assertEquals("§6$ ", s.badge(names.get(0)));
        assertEquals("§7▲ ", s.badge(names.get(1)));
        assertEquals("", s.badge("elytra"));
        s.setMarketTopN(0);
        // With the top-N limit lowered to 0, one entry is cleared.
        assertEquals(1, s.clearMarketJunk());
        // Tracking the first entry turns it into the watchlist ticker elytra with its one sample
        // and leaves the market empty.
        assertEquals("elytra", s.trackMarket(names.get(0)));
        assertEquals(1, s.series("elytra").size());
        assertEquals(0, s.marketSize());
        assertNull(s.trackMarket("no such entry"));
    }

    @Test
    void manualPricesDemoImportsAndSells() {
        Store s = new Store();
        s.addTicker("dragon head");
        s.addManualPrice("Dragon Head", 1e6, NOW);
        assertEquals(1e6, s.stat("dragon head").last());
        // Two of the three samples are taken, and the newest, at NOW + 10, sets the floor to 2e6.
        assertEquals(2, s.importSamples("dragon head", List.of(new Data.Sample(NOW, 5, 1),
                new Data.Sample(NOW + 10, 2e6, 1), new Data.Sample(NOW - 10, 9e5, 1))));
        assertEquals(2e6, s.tickerInfo("dragon head").lastFloor);
        Listing l = offer("minecraft:player_head", "Dragon Head", 0, "");
        l.sell = 40;
        assertEquals(List.of("dragon head"), s.addSells(List.of(l), NOW));
        assertEquals(40, s.tickerInfo("dragon head").lastSell);
        assertEquals(1, s.sellSeries("dragon head").size());
        s.addDemo("Demo", 1000);
        // The demo series has over 600 samples, and its item id is its own key.
        assertTrue(s.series("demo").size() > 600);
        assertEquals("demo", s.itemId("demo"));
    }

    @Test
    void everythingSurvivesARestart() {
        System.setProperty("fabric.configDir", dir.toString());
        Store a = new Store();
        a.load();
        a.addTicker("Diamond", "Diamond", "minecraft:diamond", true);
        a.addScan(List.of(offer("minecraft:diamond", "Diamond", 120, "a"), offer("minecraft:elytra", "Elytra", 9e5, "a")), NOW, false);
        a.addTrade(new Data.Trade("diamond", NOW, true, 2, 250_000));
        a.setMaxUnitPrice(5e9);
        a.addAhTitle("Auktion");
        a.setIndicator("rsi", false);
        a.saveView("diamond", new Data.View(3, 15, true, 1, 2));
        a.setServerUrl("http://localhost:1");
        a.saveNow();

        Store b = new Store();
        b.load();
        assertEquals(120, b.tickerInfo("diamond").lastFloor);
        assertEquals(1, b.series("diamond").size());
        assertEquals(250_000, b.trades().get(0).unitPrice);
        assertEquals(5e9, b.maxUnitPrice());
        // The stored title Auktion matches this window title, while Chest does not.
        assertTrue(b.isAhTitle("Auktionshaus (1/3)"));
        assertFalse(b.isAhTitle("Chest"));
        // The saved false wins over the default true passed here.
        assertFalse(b.indicator("rsi", true));
        assertEquals(15, b.view("diamond").candleW);
        assertEquals(1, b.marketSize());
        assertEquals("http://localhost:1", b.serverUrl());
        assertTrue(b.serverEnabled());
    }
}
