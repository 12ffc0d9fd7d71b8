/*
 * Client entry point that builds the shared Store and the scraper, uploader and sync objects
 * around it, registers the J key and the "ahc" and "ahcharts" commands, and drives the mod from
 * one end-of-tick handler. The Store is loaded first because every other object takes it in its
 * constructor, and it is saved again when the client stops. On each tick the handler runs the
 * scraper, then the one-time sharing notice, the once-per-session catalog upload, the heartbeat,
 * the open-key check and finally any screen queued through openLater.
 */
package dev.fendario.ahcharts;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AhCharts implements ClientModInitializer {

    public static final Logger LOG = LoggerFactory.getLogger("ahcharts");
    public static Store STORE;
    public static AhScraper SCRAPER;
    public static Uploader UPLOADER;
    public static ServerSync SYNC;

    public static final String VERSION = FabricLoader.getInstance()
            .getModContainer("ahcharts")
            .map(c -> c.getMetadata().getVersion().getFriendlyString())
            .orElse("?");


    /**
     * Yields null when the store is not built yet, when anonymous mode is on, or when no user is
     * available; any exception from the client also ends as null, so callers must accept null.
     */
    public static String playerName() {
        if (STORE == null || STORE.anonymous()) return null;
        try {
            Minecraft mc = Minecraft.getInstance();
            return (mc != null && mc.getUser() != null) ? mc.getUser().getName() : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Set by openLater and read by the tick handler, which counts pendingDelay down and shows the
     * screen when it reaches zero.
     */
    private static Screen pendingScreen;
    private static int pendingDelay;
    /**
     * Makes a scraper failure go to the log and chat only once per run; later failures on
     * following ticks are swallowed without a message.
     */
    private static boolean scrapeErrorLogged = false;

    private static KeyMapping openKey;

    @Override
    public void onInitializeClient() {
        STORE = new Store();
        STORE.load();
        SCRAPER = new AhScraper(STORE);
        UPLOADER = new Uploader(STORE);
        SYNC = new ServerSync(STORE);

        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("ahcharts", "main"));
        openKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.ahcharts.open", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, category));

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            Commands.register(dispatcher, "ahc");
            Commands.register(dispatcher, "ahcharts");
        });

        // Scraper exceptions are caught here so a broken menu read cannot stop the notice,
        // catalog, heartbeat and key handling that follow in the same tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            try {
                SCRAPER.tick(client);
            } catch (Throwable t) {
                if (!scrapeErrorLogged) {
                    scrapeErrorLogged = true;
                    LOG.warn("[AH Charts] Fehler beim Lesen des AH-Menüs", t);
                    chat(L.t("§cError reading the AH menu: ", "§cFehler beim Lesen des AH-Menüs: ") + t + " (logs/latest.log)");
                }
            }
            // community-server sharing notice (shown once)
            if (client.player != null && !STORE.shareNoticeShown() && STORE.serverEnabled()) {
                // The flag is set before the message is sent, so the notice cannot repeat on the
                // next tick.
                STORE.setShareNoticeShown();
                chat(L.t("§7AH Charts shares the AH prices you see and your Minecraft name (leaderboard) with the community server and loads everyone's prices into your charts. §fPress J§7 to open. §f/ahc server anonymous on§7 hides your name, §f/ahc server off§7 stops sharing.",
                        "§7AH Charts teilt die AH-Preise, die du siehst, und deinen Minecraft-Namen (Leaderboard) mit dem Community-Server und lädt die Preise aller in deine Charts. §fTaste J§7 öffnet die Mod. §f/ahc server anonymous on§7 versteckt deinen Namen, §f/ahc server off§7 beendet das Teilen."));
            }
            // send the item/potion catalog once per session
            if (client.player != null && !catalogSent && STORE.serverEnabled()) {
                // Marked as sent before the registries are read, so a failure is logged once and
                // not retried every tick.
                catalogSent = true;
                try {
                    List<String> items = new ArrayList<>();
                    List<String> potions = new ArrayList<>();
                    for (Item i : BuiltInRegistries.ITEM) {
                        items.add(BuiltInRegistries.ITEM.getKey(i).toString());
                    }
                    for (Potion p : BuiltInRegistries.POTION) {
                        potions.add(BuiltInRegistries.POTION.getKey(p).toString());
                    }
                    UPLOADER.sendCatalog(items, potions);
                } catch (Throwable t) {
                    LOG.warn("[AH Charts] could not read the item list", t);
                }
            }
            // community-server heartbeat, at most every 5 minutes while in a world
            if (client.player != null && System.currentTimeMillis() - lastHeartbeat > 300_000L) {
                lastHeartbeat = System.currentTimeMillis();
                UPLOADER.heartbeat();
            }
            // The loop drains every queued press, but a chart screen opens only when no other
            // screen is showing.
            while (openKey.consumeClick()) {
                if (client.gui.screen() == null) client.gui.setScreen(new ChartScreen(null));
            }
            // The pre-decrement means that with pendingDelay 2 the screen opens on the second tick
            // after openLater: first tick 2→1, second tick 1→0.
            if (pendingScreen != null && --pendingDelay <= 0) {
                Screen s = pendingScreen;
                // Cleared before setScreen, so a new openLater call made while the screen opens is
                // kept and not wiped out.
                pendingScreen = null;
                client.gui.setScreen(s);
            }
        });

        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> STORE.saveNow());

        LOG.info("[AH Charts] geladen, {} Ticker", STORE.tickerNames().size());
    }

    private static long lastHeartbeat = 0;
    private static boolean catalogSent = false;

    /**
     * Defers opening by two ticks; a second call before then replaces the queued screen and
     * restarts the count.
     */
    public static void openLater(Screen screen) {
        pendingScreen = screen;
        pendingDelay = 2;
    }

    public static void chat(String msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        // Posted to the client thread with execute, so chat can be called from any thread;
        // messages are dropped if there is no client or GUI.
        mc.execute(() -> {
            if (mc.gui != null)
                mc.gui.hud.getChat().addClientSystemMessage(Component.literal("§6[AH] §r" + msg));
        });
    }
}
