/*
 * Runs uploads and pulls against a local community server on a free loopback port, guarded by a
 * token. One store uploads AH scans and a second store pulls them, then the test checks converted
 * prices, counters and repeat pulls. The other test checks that a wrong token and an unreachable
 * server are each counted as failures, and that switching sending and sync off stops any new
 * requests.
 */
package dev.fendario.ahcharts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import communityserver.CommunityServer;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Uploads and pulls against the local community server stand-in (loopback only). */
@Timeout(60)
class ServerTest {
    static Path dir;   // under target/: the store's writer thread may still save after a test
    static HttpServer server;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        // Temporary folder kept under target, as the existing comment on dir explains.
        dir = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "server-test");
        // Port 0 lets the server pick a free port; "s3cret" is the token it expects.
        server = CommunityServer.start(0, "s3cret");
        url = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    static Store store(String name, String url, String token) throws Exception {
        // Each named store gets its own config folder, set before the store is created and loaded.
        System.setProperty("fabric.configDir", Files.createDirectories(dir.resolve(name)).toString());
        Store s = new Store();
        s.load();
        s.setServerUrl(url);
        if (token != null) s.setServerToken(token);
        s.setServerEnabled(true);
        s.addTicker("diamond", "Diamond", "minecraft:diamond", true, null, null);
        return s;
    }

    static String diamondKey(Store s) {
        return s.tickerNames().stream().filter(t -> "minecraft:diamond".equals(s.itemId(t))).findFirst().orElseThrow();
    }

    static Listing offer(String id, int count, double price) {
        Listing l = new Listing();
        l.id = id;
        l.name = "Diamond";
        l.count = count;
        l.price = price;
        l.seller = "bob";
        return l;
    }

    /**
     * Polls every 20 ms for up to 20 seconds, then asserts, so a hang fails with "timed out".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(done.getAsBoolean(), "timed out");
    }

    @Test
    void uploadedScansArePulledIntoAnotherStore() throws Exception {
        Store a = store("a", url, "s3cret");
        Uploader up = new Uploader(a);
        // The dirt offer has price 0 and is skipped, so two scans with diamonds are sent.
        up.submit("ah", "Auction House", List.of(offer("minecraft:diamond", 2, 200), offer("minecraft:diamond", 1, 150),
                offer("minecraft:dirt", 1, 0)), 1_000L);
        up.submit("ah", "Auction House", List.of(offer("minecraft:diamond", 1, 120)), 2_000L);
        await(() -> up.queued() == 0);
        assertEquals(2, up.sent());
        assertEquals(0, up.failed());
        assertEquals(2, up.recent().size());

        Store b = store("b", url, "s3cret");
        b.setServerPull(true);
        ServerSync sync = new ServerSync(b, Runnable::run);
        int n = sync.pullAll();
        assertTrue(n >= 1);
        await(() -> sync.pulls() == n);
        assertEquals(0, sync.errors());
        assertEquals(2, sync.imported());
        String key = diamondKey(b);
        // Two diamonds for 200 come back as a unit price of 100 at time 1000. The later scan
        // supplies the floor of 120 and its single listing.
        assertTrue(b.series(key).stream().anyMatch(s -> s.t == 1_000L && s.p == 100 && s.n == 2));
        assertEquals(120, b.tickerInfo(key).lastFloor);
        assertEquals(1, b.tickerInfo(key).lastListings);

        // the same points again are not new; without force the gap holds
        assertTrue(sync.request(key, true, false));
        await(() -> sync.pulls() == n + 1);
        // The repeated pull finds no new points, so the imported count stays at 2.
        assertEquals(2, sync.imported());
        assertFalse(sync.request(key, false, false));
    }

    @Test
    void badTokenAndDownServerAreCounted() throws Exception {
        // The wrong token makes both the test request and the pull fail, with the upload status
        // showing 401.
        Store c = store("c", url, "wrong");
        c.setServerPull(true);
        Uploader up = new Uploader(c);
        ServerSync sync = new ServerSync(c, Runnable::run);
        up.sendTest();
        assertTrue(sync.request(diamondKey(c), false, false));
        await(() -> up.queued() == 0 && sync.pulls() == 1);
        assertEquals(1, up.failed());
        assertEquals(0, up.sent());
        assertTrue(up.lastStatus().contains("401"));
        assertEquals(1, sync.errors());

        int port;
        // Opening and closing a socket on port 0 yields a port with nothing listening, so requests
        // to it fail.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Store d = store("d", "http://localhost:" + port, null);
        Uploader down = new Uploader(d);
        ServerSync ds = new ServerSync(d, Runnable::run);
        down.submit("ah", "AH", List.of(offer("minecraft:diamond", 1, 50)), 3_000L);
        int m = ds.pullAll();
        assertTrue(m >= 1);
        await(() -> down.queued() == 0 && ds.pulls() == m);
        assertEquals(1, down.failed());
        // Every pull against the missing server counts as an error.
        assertEquals(m, ds.errors());

        // sending off: scans are not queued; sync off: no automatic requests
        d.setServerEnabled(false);
        d.setServerPull(false);
        down.submit("ah", "AH", List.of(offer("minecraft:diamond", 1, 50)), 4_000L);
        assertEquals(0, down.queued());
        // Still 1 from the earlier failure: the scan sent after disabling was neither queued nor
        // counted.
        assertEquals(1, down.failed() + down.sent());
        assertFalse(ds.request("x", false, false));
    }
}
