package dev.fendario.ahcharts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One parsed auction-house listing: everything we could read off the GUI for a
 * single slot.
 */
public final class Listing {
    public String id = "";          // namespaced item id
    public String name = "";        // display name
    public int count = 1;
    public double price;            // total price for the whole stack
    public String seller = "";
    public List<String> lore = new ArrayList<>();
    public Map<String, Integer> enchants = new HashMap<>();
    public String variant;
    public String author;           // written books
    public double sell;             // NPC sell-back value per item
    public boolean inventory;
    public String source = "";

    public double unitPrice() {
        return price / Math.max(1, count);
    }

    // Paired by index: SMALL[i] -> ASCII[i].
    private static final String SMALL = "ᴀʙᴄᴅᴇꜰɢʜɪᴊᴋʟᴍɴᴏᴘǫʀꜱѕᴛᴜᴠᴡʏᴢ";
    private static final String ASCII = "abcdefghijklmnopqrsstuvwyz";

    /**
     * Normalizes a lore line: applies a pattern-based strip, maps characters
     * through the SMALL/ASCII lookup table, then lowercases and trims.
     */
    public static String norm(String s) {
        if (s == null) return "";
        s = s.replaceAll("§.", "");
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int k = SMALL.indexOf(c);
            sb.append(k >= 0 ? ASCII.charAt(k) : c);
        }
        return sb.toString().toLowerCase(Locale.ROOT).trim();
    }

    private static final Pattern DOLLAR = Pattern.compile("\\$\\s*([0-9][0-9,]*(?:\\.[0-9]+)?)\\s*([kmbt])?\\b");
    private static final Pattern NUMBER = Pattern.compile("([0-9][0-9,]*(?:\\.[0-9]+)?)\\s*([kmbt])?\\b");

    /**
     * Pull the purchase price out of lore, ignoring the NPC sell-back line.
     */
    public static double parsePrice(List<String> loreNorm) {
        for (String l : loreNorm) {
            if (isSellLine(l)) continue;
            if (l.contains("price") || l.contains("preis") || l.contains("cost")) {
                double v = first(DOLLAR, l);
                if (v <= 0) { // fall back to bare number after the colon
                    int idx = l.indexOf(':');
                    v = first(NUMBER, idx >= 0 ? l.substring(idx + 1) : l);
                }
                if (v > 0) return v;
            }
        }
        // Last resort: the first $ amount on any line that is not a sell line.
        for (String l : loreNorm) {
            if (isSellLine(l)) continue;
            double v = first(DOLLAR, l);
            if (v > 0) return v;
        }
        return 0;
    }

    private static double first(Pattern p, String l) {
        Matcher m = p.matcher(l);
        if (!m.find()) return 0;
        String num = m.group(1).replaceAll(",", "");
        String suf = m.group(2) == null ? "" : m.group(2);
        try {
            return Fmt.parsePrice(num + suf);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean isSellLine(String l) {
        return l.contains("sell") || l.contains("worth") || l.contains("verkauf") || l.contains("wert");
    }

    /** NPC sell-back value per item, normalizing a stack total down to per-item. */
    public static double parseSell(List<String> loreNorm, int count) {
        for (String l : loreNorm) {
            if (!isSellLine(l)) continue;
            if (l.contains("seller") || l.contains("verkäufer")) continue;
            double v = first(DOLLAR, l);
            if (v <= 0) {
                int idx = l.indexOf(':');
                v = first(NUMBER, idx >= 0 ? l.substring(idx + 1) : l);
            }
            if (v <= 0) continue;
            boolean total = l.contains("stack") || l.contains("total") || l.contains("gesamt");
            return total ? v / Math.max(1, count) : v;
        }
        return 0;
    }

    /** Seller name: the text after the colon on the seller line. */
    public static String parseSeller(List<String> loreNorm) {
        for (String l : loreNorm) {
            if (l.contains("seller") || l.contains("verkäufer")) {
                int idx = l.indexOf(':');
                return (idx >= 0 ? l.substring(idx + 1) : l).trim();
            }
        }
        return "";
    }
}
