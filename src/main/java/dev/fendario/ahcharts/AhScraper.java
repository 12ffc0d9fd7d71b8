/*
 * Turns the open container screen into Listing objects each tick and records auction-house offers
 * once the menu has stayed unchanged for STABLE_TICKS ticks. A hash over the title and the menu
 * listings detects changes; pendingHash and stableTicks track stability, and doneHash keeps the
 * same contents from being recorded twice, except for a re-save every 30 s while an AH page stays
 * open. A recording adds the offers to the store, hands them to the uploader, stores sell-back
 * prices from the menu and the player's inventory, and sums up the result on the action bar.
 * armDebug makes the next recorded menu, even a non-AH one, get dumped to chat and the log.
 */
package dev.fendario.ahcharts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class AhScraper {

    /**
     * Ten consecutive ticks with an unchanged hash are needed before a menu is recorded.
     */
    private static final int STABLE_TICKS = 10;

    private final Store store;

    /**
     * pendingHash is the hash seen last tick, stableTicks counts ticks it stayed the same,
     * doneHash is the hash last recorded (0 means none).
     */
    private int pendingHash = 0;
    private int stableTicks = 0;
    private int doneHash = 0;

    /** merken, damit der nächste Tick die Diagnose abschicken kann */
    private boolean debugArmed = false;
    private long lastAhRecord = 0;
    private static final long REPEAT_MS = 30_000; // min 30 s between saves of the same AH page
    /**
     * Keys of the form "id|price|seller" from the last AH recording, used to spot the same page
     * being shown again.
     */
    private Set<String> lastOffers = new HashSet<>();

    public AhScraper(Store store) {
        this.store = store;
    }

    public void armDebug() {
        debugArmed = true;
        // Resetting doneHash lets a menu that is already open and unchanged qualify for recording
        // again, so it can be dumped.
        doneHash = 0; // aktuelles Menü nochmal dumpen
    }

    public void tick(Minecraft mc) {
        // Leaving container screens resets all counters, so reopening the same page counts as new.
        if (!(mc.gui.screen() instanceof AbstractContainerScreen<?> screen)) {
            pendingHash = 0;
            stableTicks = 0;
            doneHash = 0;
            return;
        }
        String title = screen.getTitle().getString();
        boolean isAh = store.isAhTitle(title);
        List<Listing> menu = new ArrayList<>();
        List<Listing> inv = new ArrayList<>();
        // read the menu slots; non-AH menus are only kept while debugging
        read(screen, true, menu, inv);
        // Inventory listings are kept in every case, so sell-back prices are still read from
        // non-AH menus.
        if (!isAh && !debugArmed) menu.clear();

        // Only the title and menu listings go into the hash, so changes in the player's inventory
        // do not restart the stability count.
        int hash = title.hashCode();
        for (Listing l : menu)
            hash = hash * 31 + (l.id + l.count + l.name + l.price + l.seller + l.enchants + l.variant + l.author).hashCode();

        // Any change restarts the count; the new contents must hold still for ten more ticks.
        if (hash != pendingHash) {
            pendingHash = hash;
            stableTicks = 0;
            return;
        }
        stableTicks++;
        // while the AH page stays open, re-save every REPEAT_MS (30 s)
        long now = System.currentTimeMillis();
        // A periodic re-save needs an AH page whose contents were already recorded, held at least
        // STABLE_TICKS, with 30 s passed since the last AH recording.
        boolean periodic = isAh && !menu.isEmpty() && hash == doneHash
                && stableTicks >= STABLE_TICKS && (now - lastAhRecord) >= REPEAT_MS;
        // Otherwise a menu is recorded only on the tick the count hits exactly STABLE_TICKS and
        // only if not yet recorded; the count keeps rising afterwards, so this fires once per
        // stable state.
        if (!periodic && (stableTicks != STABLE_TICKS || hash == doneHash)) return;
        doneHash = hash;

        // of the new scan, how many offers were already seen in the last recording?
        Set<String> offers = new HashSet<>();
        for (Listing l : menu) offers.add(l.id + "|" + l.price + "|" + l.seller);
        // Within 30 s of the last recording, a new page is skipped when at least 70 % of its
        // offers were in that recording: 10 offers with 7 known gives max(1, 7.0) = 7 and is
        // skipped. doneHash is already set, so the skipped contents are not tried again.
        if (isAh && !periodic && !lastOffers.isEmpty() && now - lastAhRecord < REPEAT_MS) {
            int same = 0;
            for (String o : offers) if (lastOffers.contains(o)) same++;
            if (same >= Math.max(1, offers.size() * 0.7)) return; // same page again → don't re-save
        }

        // The dump happens only on a fresh recording, not a periodic one, and debugging is
        // disarmed after a single dump.
        if (debugArmed && !periodic) {
            debugArmed = false;
            dump(title, isAh, menu, inv);
        }

        List<String> updated = new ArrayList<>();
        int trolls = 0;
        if (isAh && !menu.isEmpty()) {
            boolean quickBuy = Listing.norm(title).contains("quick"); // "quick buy" page
            updated.addAll(store.addScan(menu, now, quickBuy));
            // Read right after addScan, so the count shown is the one the store reports after this
            // scan.
            trolls = store.lastTrolls();
            lastAhRecord = now;
            lastOffers = offers;
            AhCharts.UPLOADER.submit("ah", title, menu, now);
        }
        // sell-back prices seen on the page or in the player's own inventory
        List<Listing> withSell = new ArrayList<>(menu);
        withSell.addAll(inv);
        for (String n : store.addSells(withSell, now)) if (!updated.contains(n)) updated.add(n);
        // A periodic save shows only a short notice and no list of names.
        if (periodic) {
            actionbar(mc, L.t("§7AH still open – prices saved again (every 30 s)",
                    "§7AH noch offen – Preise erneut gespeichert (alle 30 s)")
                    + (trolls > 0 ? L.t(" §8· " + trolls + " troll offers ignored", " §8· " + trolls + " Troll-Angebote ignoriert") : ""));
            return;
        }
        if (!updated.isEmpty()) {
            StringBuilder sb = new StringBuilder(L.t("§7Prices saved: ", "§7Preise gespeichert: "));
            // At most the first four updated names are shown; names without ticker info are left
            // out.
            for (int i = 0; i < updated.size() && i < 4; i++) {
                Data.Ticker tk = store.tickerInfo(updated.get(i));
                if (tk != null) {
                    if (i > 0) sb.append("§7, ");
                    sb.append("§f").append(store.label(updated.get(i)));
                    // on the AH page show the cheapest price you'd pay right now,
                    // so it's clear the mod read the AH and not just your inventory price
                    if (isAh && tk.lastUpdate == now) {
                        sb.append(" §eAH ").append(Fmt.money(tk.lastFloor));
                    }
                }
            }
            if (trolls > 0) sb.append(L.t(" §8· " + trolls + " troll offers ignored", " §8· " + trolls + " Troll-Angebote ignoriert"));
            actionbar(mc, sb.toString());
        } else if (trolls > 0) {
            actionbar(mc, L.t("§8" + trolls + " troll offers ignored", "§8" + trolls + " Troll-Angebote ignoriert"));
        }
    }

    /**
     * Price and seller are parsed only for slots outside the player's inventory, while the
     * sell-back price is parsed for every slot; with readMenu false, foreign slots are skipped
     * entirely.
     */
    private static void read(AbstractContainerScreen<?> screen, boolean readMenu, List<Listing> menu, List<Listing> inv) {
        for (Slot slot : screen.getMenu().slots) {
            if (!slot.hasItem()) continue;
            boolean own = slot.container instanceof Inventory;
            if (!own && !readMenu) continue;  // fremdes Menü: Slot überspringen (billig)
            ItemStack st = slot.getItem();
            Listing l = new Listing();
            // slot from the player's own inventory
            l.inventory = own;
            l.source = "ah";
            l.id = BuiltInRegistries.ITEM.getKey(st.getItem()).toString();
            l.count = st.getCount();
            l.name = st.getHoverName().getString();
            ItemLore lore = st.get(DataComponents.LORE);
            if (lore != null) for (Component c : lore.lines()) l.lore.add(c.getString());
            List<String> norm = new ArrayList<>();
            // Parsers receive normalised lore lines, while l.lore keeps the original text for the
            // debug output.
            for (String s : l.lore) norm.add(Listing.norm(s));
            if (!own) {
                l.price = Listing.parsePrice(norm);
                l.seller = Listing.parseSeller(norm);
            }
            l.sell = Listing.parseSell(norm, l.count);
            // Regular and stored enchantments share one map; if both list the same enchantment,
            // the higher level wins.
            readEnchants(st.get(DataComponents.ENCHANTMENTS), l);
            readEnchants(st.get(DataComponents.STORED_ENCHANTMENTS), l);

            // book author as signature
            WrittenBookContent book = st.get(DataComponents.WRITTEN_BOOK_CONTENT);
            if (book != null && book.author() != null && !book.author().isBlank())
                l.author = book.author();
            // potion type as variant tag (e.g. "minecraft:strong_healing")
            PotionContents pc = st.get(DataComponents.POTION_CONTENTS);
            if (pc != null) {
                var p = pc.potion();
                if (p.isPresent()) l.variant = p.get().getRegisteredName();
            }

            if (!own && readMenu) menu.add(l);
            else if (own) inv.add(l);
        }
    }

    private static void readEnchants(ItemEnchantments ench, Listing l) {
        if (ench == null || ench.isEmpty()) return;
        for (Holder<Enchantment> h : ench.keySet())
            l.enchants.merge(h.getRegisteredName(), ench.getLevel(h), Math::max);
    }

    /**
     * Logs every menu listing, shows the first three with their details in chat, and suggests the
     * ahtitle command when a menu not seen as AH has a price on its first item.
     */
    private static void dump(String title, boolean isAh, List<Listing> menu, List<Listing> inv) {
        AhCharts.chat(L.t("§eDebug: title §f\"", "§eDebug: Titel §f\"") + title + "\"§e → "
                + (isAh ? L.t("§adetected as AH", "§aals AH erkannt") : L.t("§cnot detected as AH", "§cnicht als AH erkannt")));
        AhCharts.LOG.info("[AH Charts] DEBUG title: {}", title);
        int shown = 0;
        for (Listing l : menu) {
            AhCharts.LOG.info("[AH Charts] DEBUG AH {} x{} '{}' price={} seller={} variant={} enchants={} lore={}",
                    l.id, l.count, l.name, l.price, l.seller, l.variant, l.enchants, l.lore);
            if (shown++ < 3) {
                AhCharts.chat("§b[AH] §f" + l.count + "x " + l.name + " §8(" + l.id + ")§7 → " + L.t("price ", "Preis ")
                        + (l.price > 0 ? "§a" + Fmt.money(l.price) : L.t("§cnot found", "§cnicht gefunden")));
                if (l.variant != null) AhCharts.chat("§8  ⚗ §d" + l.variant);
                if (l.author != null) AhCharts.chat("§8  ✎ §d" + l.author);
                if (!l.enchants.isEmpty()) AhCharts.chat("§8  ✦ §d" + Enchants.describe(l.enchants));
                for (String s : l.lore) AhCharts.chat("§8  | §7" + s);
            }
        }
        AhCharts.chat("§e" + menu.size() + L.t(" AH items. Everything is also in logs/latest.log (search: DEBUG).", " AH-Items. Alles steht auch in logs/latest.log (Suche: DEBUG)."));
        if (!isAh && !menu.isEmpty() && menu.get(0).price > 0) {
            AhCharts.chat(L.t("§eIf this was the AH: §f/ahc ahtitle <word from title>",
                    "§eFalls das das AH war: §f/ahc ahtitle <Wort aus dem Titel>"));
        }
    }

    private static void actionbar(Minecraft mc, String msg) {
        // Replaces the current action-bar text; nothing is shown when there is no GUI.
        if (mc.gui != null) mc.gui.hud.setOverlayMessage(Component.literal(msg), false);
    }
}
