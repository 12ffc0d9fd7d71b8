/*
 * Holds a fixed table of enchantment ids, each with the highest level the picker offers, and
 * answers questions about them. forItem maps an item id's path to candidate enchantments by suffix
 * or exact name. conflicts and conflictsWith test the mutual-exclusion groups. name, withLevel,
 * roman, suffix and describe turn ids and levels into text, and satisfies compares an item's
 * enchantments with a required set. Table keys carry the minecraft namespace, while the groups and
 * the per-item lists use bare paths.
 */
package dev.fendario.ahcharts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.network.chat.Component;

/**
 * Everything about enchantments in one place: which enchantments an item can
 * carry, display names, Roman levels and the ticker suffix. Names are resolved
 * from the game's own translations, with a title-cased fallback.
 */
public final class Enchants {
    private Enchants() {}

    /** A selectable enchantment; max is the highest level the picker offers. */
    public record Ench(String id, int max) {}

    /**
     * Filled once by the static block; insertion order makes all() and the book list follow the
     * table order.
     */
    private static final Map<String, Ench> ALL = new LinkedHashMap<>();
    private static final String[] ARMOR = {"protection", "fire_protection",
            "blast_protection", "projectile_protection", "thorns"};
    private static final String[] TOOL = {"efficiency", "fortune", "silk_touch"};
    private static final String[] MELEE = {"sharpness", "smite", "bane_of_arthropods",
            "knockback", "fire_aspect", "looting"};

    // Groups of enchantments that cannot be combined on the same item.
    private static final String[][] EXCLUSIVE = {
            {"protection", "fire_protection", "blast_protection", "projectile_protection"},
            {"sharpness", "smite", "bane_of_arthropods", "impaling", "density", "breach"},
            {"depth_strider", "frost_walker"},
            {"silk_touch", "fortune"},
            {"infinity", "mending"},
            {"multishot", "piercing"},
            {"riptide", "loyalty"},
            {"riptide", "channeling"}
    };

    static {
        // [id, max level]
        String[][] list = {
                {"protection", "4"}, {"fire_protection", "4"}, {"blast_protection", "4"},
                {"projectile_protection", "4"}, {"feather_falling", "4"}, {"respiration", "3"},
                {"aqua_affinity", "1"}, {"thorns", "3"}, {"depth_strider", "3"},
                {"frost_walker", "2"}, {"soul_speed", "3"}, {"swift_sneak", "3"},
                {"sharpness", "5"}, {"smite", "5"}, {"bane_of_arthropods", "5"}, {"knockback", "2"},
                {"fire_aspect", "2"}, {"looting", "3"}, {"sweeping_edge", "3"},
                {"efficiency", "5"}, {"silk_touch", "1"}, {"fortune", "3"},
                {"power", "5"}, {"punch", "2"}, {"flame", "1"}, {"infinity", "1"},
                {"luck_of_the_sea", "3"}, {"lure", "3"},
                {"loyalty", "3"}, {"impaling", "5"}, {"riptide", "3"}, {"channeling", "1"},
                {"multishot", "1"}, {"quick_charge", "3"}, {"piercing", "4"},
                {"density", "5"}, {"breach", "4"}, {"wind_burst", "3"}, {"lunge", "3"},
                {"unbreaking", "3"}, {"mending", "1"},
                {"binding_curse", "1"}, {"vanishing_curse", "1"}
        };
        // Both key and id get the minecraft prefix, so get, withLevel and suffix find an entry
        // only for a namespaced id.
        for (String[] e : list) ALL.put("minecraft:" + e[0], new Ench("minecraft:" + e[0], Integer.parseInt(e[1])));
    }

    public static Ench get(String id) {
        // Null for an id that is not in the table.
        return ALL.get(id);
    }

    /** Which enchantments can this item carry? Derived from the item id's path. */
    public static List<Ench> forItem(String itemId) {
        // Only the text after the first colon is used, so the namespace is ignored; with no colon
        // indexOf gives -1 and the whole id is kept. A null id becomes an empty path, which
        // matches no branch and yields an empty list.
        String p = itemId == null ? "" : itemId.substring(itemId.indexOf(':') + 1);
        List<String> ids = new ArrayList<>();
        // Cleared only for heads and pumpkins, which get just the two curses.
        boolean common = true;

        // A book or enchanted book accepts every table entry.
        if (p.equals("enchanted_book") || p.equals("book")) {
            return new ArrayList<>(ALL.values());
        } else if (p.endsWith("_helmet")) {
            add(ids, ARMOR); add(ids, "respiration", "aqua_affinity", "binding_curse");
        } else if (p.endsWith("_chestplate")) {
            add(ids, ARMOR); add(ids, "binding_curse");
        } else if (p.endsWith("_leggings")) {
            add(ids, ARMOR); add(ids, "swift_sneak", "binding_curse");
        } else if (p.endsWith("_boots")) {
            add(ids, ARMOR); add(ids, "feather_falling", "depth_strider", "frost_walker", "soul_speed", "binding_curse");
        } else if (p.endsWith("_sword")) {
            add(ids, MELEE); add(ids, "sweeping_edge");
        } else if (p.endsWith("_spear")) {
            add(ids, MELEE); add(ids, "lunge");
        } else if (p.endsWith("_axe")) {
            add(ids, "sharpness", "smite", "bane_of_arthropods"); add(ids, TOOL);
        } else if (p.endsWith("_pickaxe") || p.endsWith("_shovel") || p.endsWith("_hoe")) {
            add(ids, TOOL);
        } else if (p.equals("bow")) {
            add(ids, "power", "punch", "flame", "infinity");
        } else if (p.equals("crossbow")) {
            add(ids, "multishot", "piercing", "quick_charge");
        } else if (p.equals("trident")) {
            add(ids, "loyalty", "riptide", "channeling", "impaling");
        } else if (p.equals("mace")) {
            add(ids, "density", "breach", "wind_burst", "smite", "bane_of_arthropods", "fire_aspect");
        } else if (p.equals("fishing_rod")) {
            add(ids, "luck_of_the_sea", "lure");
        } else if (p.equals("shears")) {
            add(ids, "efficiency");
        } else if (p.equals("elytra")) {
            add(ids, "binding_curse");
        } else if (p.equals("shield") || p.equals("flint_and_steel") || p.equals("brush")
                || p.equals("carrot_on_a_stick") || p.equals("warped_fungus_on_a_stick")) {
            // Only the common enchantments below.
        } else if (p.endsWith("_head") || p.endsWith("_skull") || p.equals("carved_pumpkin")) {
            add(ids, "binding_curse", "vanishing_curse"); common = false;
        } else {
            // Unknown items give an empty list, which EnchantScreen replaces with all().
            return new ArrayList<>(); // Not an enchantable item.
        }

        // Unbreaking/mending/vanishing fit basically anything damageable.
        if (common) add(ids, "unbreaking", "mending", "vanishing_curse");

        // Turns paths into table entries in the order they were added, dropping paths that are not
        // in the table; records compare by value, so contains skips a repeated id.
        List<Ench> out = new ArrayList<>();
        for (String id : ids) {
            Ench e = ALL.get("minecraft:" + id);
            if (e != null && !out.contains(e)) out.add(e);
        }
        return out;
    }

    /** Can two enchantments be put on the same item at the same time? */
    public static boolean conflicts(String a, String b) {
        // An enchantment never conflicts with itself, so a ticked row can be changed without
        // clashing with its own entry.
        if (a == null || b == null || a.equals(b)) return false;
        // Namespaces are stripped because the groups hold bare paths; e.g. minecraft:sharpness and
        // minecraft:smite both fall in the second group.
        String pa = a.substring(a.indexOf(':') + 1);
        String pb = b.substring(b.indexOf(':') + 1);
        for (String[] set : EXCLUSIVE) {
            boolean ha = false, hb = false;
            for (String x : set) {
                if (x.equals(pa)) ha = true;
                if (x.equals(pb)) hb = true;
            }
            // A pair conflicts only when both are in the same group. riptide sits in two groups,
            // so it clashes with loyalty and with channeling, while those two still combine.
            if (ha && hb) return true;
        }
        return false;
    }

    /** Every enchantment in [selected] that cannot be combined with [id]. */
    public static List<String> conflictsWith(String id, Map<String, Integer> selected) {
        List<String> out = new ArrayList<>();
        // Follows the map's iteration order; EnchantScreen names the first entry.
        for (String s : selected.keySet()) if (conflicts(id, s)) out.add(s);
        return out;
    }

    public static List<Ench> all() {
        // A fresh list each call, so callers can change it without touching the table.
        return new ArrayList<>(ALL.values());
    }

    private static void add(List<String> ids, String... s) {
        for (String x : s) ids.add(x);
    }

    public static String name(String id) {
        // An id without a colon is taken as minecraft; e.g. minecraft:fire_aspect gives the key
        // enchantment.minecraft.fire_aspect.
        String ns = id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft";
        String path = id.substring(id.indexOf(':') + 1);
        try {
            String s = Component.translatable("enchantment." + ns + "." + path).getString();
            // A translatable component with no translation returns its key, so a result that still
            // starts with the key prefix means untranslated.
            if (!s.startsWith("enchantment.")) return s; // untranslated -> fallback
        } catch (Throwable ignored) {}
        // Fallback title-cases the path, e.g. bane_of_arthropods becomes Bane Of Arthropods.
        return title(path.replace('_', ' '));
    }

    /** Enchant name plus Roman level, e.g. "Protection IV". */
    public static String withLevel(String id, int lvl) {
        Ench e = ALL.get(id);
        // An id missing from the table still gets a level, since e is null.
        if (e != null && e.max() == 1) return name(id); // no level shown for single-level enchants
        return name(id) + " " + roman(lvl);
    }

    public static String roman(int n) {
        String[] r = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        // Values 0 to 10 use the table, with 0 giving an empty string; anything else is printed as
        // digits, e.g. 12 gives "12".
        return n >= 0 && n < r.length ? r[n] : String.valueOf(n);
    }

    /**
     * Suffix for a ticker name: the enchant paths in sorted order, joined by '+',
     * each followed by its level unless the enchant has only one level.
     */
    public static String suffix(Map<String, Integer> req) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts by id, so the same set gives the same suffix in any pick order; e.g.
        // {unbreaking 3, sharpness 5} gives sharpness5+unbreaking3, and {silk_touch 1} gives just
        // silk_touch.
        for (Map.Entry<String, Integer> e : new TreeMap<>(req).entrySet()) {
            if (sb.length() > 0) sb.append('+');
            sb.append(e.getKey().replace("minecraft:", ""));
            Ench en = ALL.get(e.getKey());
            if (en == null || en.max() > 1) sb.append(e.getValue());
        }
        return sb.toString();
    }

    public static String describe(Map<String, Integer> req) {
        StringBuilder sb = new StringBuilder();
        // Same sorted order as suffix, joined by commas; single-level enchantments appear without
        // a numeral.
        for (Map.Entry<String, Integer> e : new TreeMap<>(req).entrySet()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(withLevel(e.getKey(), e.getValue()));
        }
        return sb.toString();
    }

    /**
     * Does an enchantment set ([have], id->level) satisfy the required set
     * ([req], min level per enchantment)? A level above the required one
     * satisfies it; a missing enchantment or a lower level does not.
     */
    public static boolean satisfies(Map<String, Integer> have, Map<String, Integer> req) {
        // A null or empty requirement matches anything, even a null have.
        if (req == null || req.isEmpty()) return true;
        if (have == null) return false;
        for (Map.Entry<String, Integer> e : req.entrySet()) {
            Integer lvl = have.get(e.getKey());
            // At least the required level passes, e.g. required Sharpness 4 with Sharpness 5
            // passes, with 3 fails.
            if (lvl == null || lvl < e.getValue()) return false;
        }
        return true;
    }

    private static String title(String s) {
        StringBuilder sb = new StringBuilder();
        // Empty pieces from repeated spaces are skipped, so no double spaces appear.
        for (String w : s.split(" ")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }
}
