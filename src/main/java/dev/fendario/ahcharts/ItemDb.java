package dev.fendario.ahcharts;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * The game's items and potions with their names in the game language and in
 * English, searchable by either name or by id, typos allowed. Built on first use.
 */
public final class ItemDb {
    private ItemDb() {}

    /** One trackable item. {@code key} is the English name, the watchlist key text. */
    public static final class Entry {
        public final String key, name, id, variant;
        /** False when the id is shared by kinds told apart by name only (spawners). */
        public final boolean idOnly;
        public final ItemStack stack;
        private final String[][] words;

        Entry(String key, String name, String id, boolean idOnly, String variant, ItemStack stack) {
            this.key = key;
            this.name = name;
            this.id = id;
            this.idOnly = idOnly;
            this.variant = variant;
            this.stack = stack;
            words = new String[][] {words(name), words(key), words(id), words(variant == null ? "" : variant)};
        }
    }

    private static List<Entry> all;

    private static synchronized List<Entry> all() {
        if (all != null) return all;
        Map<String, String> en = english();
        List<Entry> out = new ArrayList<>();
        for (Item it : BuiltInRegistries.ITEM) {
            if (it == Items.AIR) continue;
            String id = BuiltInRegistries.ITEM.getKey(it).toString(), k = it.getDescriptionId();
            String name = Component.translatable(k).getString();
            out.add(new Entry(en.getOrDefault(k, name), name, id, !id.equals("minecraft:spawner"), null, new ItemStack(it)));
        }
        for (Potion p : BuiltInRegistries.POTION) {
            String variant = BuiltInRegistries.POTION.getKey(p).toString(), path = variant.substring(variant.indexOf(':') + 1);
            // Strong and long potions share the base potion's name, so the level goes behind it.
            boolean strong = path.startsWith("strong_"), lng = path.startsWith("long_");
            String k = "item.minecraft.potion.effect." + path.replaceFirst("^(strong|long)_", "");
            String name = Component.translatable(k).getString();
            ItemStack st = new ItemStack(Items.POTION);
            st.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.of(BuiltInRegistries.POTION.wrapAsHolder(p))));
            out.add(new Entry(en.getOrDefault(k, name) + (strong ? " II" : lng ? " (long)" : ""),
                    name + (strong ? " II" : lng ? L.t(" (long)", " (lang)") : ""), "minecraft:potion", true, variant, st));
        }
        return all = out;
    }

    /** English names straight from the game's own language file. */
    private static Map<String, String> english() {
        try (InputStream in = ItemDb.class.getResourceAsStream("/assets/minecraft/lang/en_us.json")) {
            if (in == null) return Map.of();
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
        } catch (IOException e) {
            return Map.of();
        }
    }

    /** The best match for {@code text}, or null when it names no item. */
    public static Entry best(String text) {
        List<Entry> r = search(text, 1);
        return r.isEmpty() ? null : r.get(0);
    }

    /** Up to {@code n} matches, best first. */
    public static List<Entry> search(String text, int n) {
        String[] q = words(text);
        List<Map.Entry<Entry, Double>> hits = new ArrayList<>();
        if (q.length == 0) return List.of();
        for (Entry e : all()) {
            double s = 0;
            for (String[] w : e.words) s = Math.max(s, fit(q, w));
            if (s > 0) hits.add(Map.entry(e, s));
        }
        // Ties go to the shorter name: "diamond" finds Diamond before Diamond Block.
        hits.sort(Comparator.<Map.Entry<Entry, Double>>comparingDouble(h -> -h.getValue())
                .thenComparingInt(h -> h.getKey().name.length()));
        List<Entry> out = new ArrayList<>();
        for (int i = 0; i < hits.size() && i < n; i++) out.add(hits.get(i).getKey());
        return out;
    }

    /** Lower-case words; "minecraft:diamond_sword" gives minecraft, diamond, sword. */
    private static String[] words(String s) {
        String t = s.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
        return t.isEmpty() ? new String[0] : t.split(" ");
    }

    /**
     * 0 when any query word fits none of the words, else the summed word fits over the longer
     * of both word counts, so extra words on either side lower the score.
     */
    private static double fit(String[] q, String[] w) {
        double sum = 0;
        for (String a : q) {
            double b = 0;
            for (String c : w) b = Math.max(b, word(a, c));
            if (b == 0) return 0;
            sum += b;
        }
        return sum / Math.max(q.length, w.length);
    }

    /** 1 same word, less for a prefix (still typing) or a typo: one edit from 4 letters, two from 7. */
    private static double word(String a, String c) {
        if (a.equals(c)) return 1;
        if (c.startsWith(a)) return 0.6 + 0.3 * a.length() / c.length();
        int allow = a.length() < 4 ? 0 : a.length() < 7 ? 1 : 2;
        if (allow == 0 || Math.abs(a.length() - c.length()) > allow) return 0;
        int d = dist(a, c);
        return d <= allow ? 0.85 - 0.1 * d : 0;
    }

    /** Levenshtein distance. */
    private static int dist(String a, String b) {
        int[] p = new int[b.length() + 1], q = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) p[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            q[0] = i;
            for (int j = 1; j <= b.length(); j++)
                q[j] = Math.min(Math.min(q[j - 1], p[j]) + 1, p[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            int[] t = p; p = q; q = t;
        }
        return p[b.length()];
    }
}
