/*
 * Turns prices typed by the user into doubles, and amounts, signed changes, percentages and
 * timestamps into short display strings. parsePrice and money share the K, M, B and T steps of a
 * thousand, so a non-negative value printed by money parses back as that value rounded to money's
 * decimals. time uses one of two patterns, depending on what L.de() returns.
 */
package dev.fendario.ahcharts;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Number and time formatting. */
public final class Fmt {
    private Fmt() {}

    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("dd.MM. HH:mm");
    private static final DateTimeFormatter DT_EN = DateTimeFormatter.ofPattern("MMM d HH:mm", Locale.ENGLISH);

    /**
     * Parses a price: plain ("480" / "499,99"), with thousands commas, and with
     * K / M / B / T multipliers.
     * Throws NumberFormatException when the input is not a non-negative number.
     */
    public static double parsePrice(String raw) {
        // Spaces at the ends, dollar signs and underscores are removed and letters are
        // lower-cased, so "$1_000" and " 2K " are accepted.
        String s = raw.trim().toLowerCase(Locale.ROOT).replace("$", "").replace("_", "");
        if (s.isEmpty()) throw new NumberFormatException("leer");
        double mult = 1;
        char last = s.charAt(s.length() - 1);
        switch (last) {
            case 'k' -> mult = 1e3;
            case 'm' -> mult = 1e6;
            case 'b' -> mult = 1e9;
            case 't' -> mult = 1e12;
        }
        if (mult != 1) s = s.substring(0, s.length() - 1);
        // With both a comma and a dot, commas are thousands separators ("1,234.5"). Without a
        // suffix, a strict thousands pattern also drops its commas ("1,234,567"). Otherwise a
        // comma is a decimal point, so "499,99" gives 499.99 and "1,234k" gives 1.234 * 1000 =
        // 1234.
        if (s.contains(",") && s.contains(".")) s = s.replace(",", "");
        else if (s.matches("\\d{1,3}(,\\d{3})+") && mult == 1) s = s.replace(",", "");
        else s = s.replace(',', '.');
        // Unparseable text makes parseDouble throw the same NumberFormatException the contract
        // names.
        double v = Double.parseDouble(s) * mult;
        // A negative, NaN or infinite result is rejected with the raw input as the message.
        if (v < 0 || Double.isNaN(v) || Double.isInfinite(v)) throw new NumberFormatException(raw);
        return v;
    }

    /**
     * The suffix follows the magnitude, e.g. 1234567 gives 1.23M, 999 gives 999 and 12.34 gives
     * 12.3.
     */
    public static String money(double v) {
        double a = Math.abs(v);
        String sign = v < 0 ? "-" : "";
        if (a >= 1e12) return sign + trim(a / 1e12) + "T";
        if (a >= 1e9) return sign + trim(a / 1e9) + "B";
        if (a >= 1e6) return sign + trim(a / 1e6) + "M";
        if (a >= 1e3) return sign + trim(a / 1e3) + "K";
        if (a == Math.rint(a)) return sign + (long) a;
        return sign + String.format(Locale.ROOT, "%.1f", a);
    }

    public static String signed(double v) {
        // Zero also gets a plus; negatives keep the minus from money.
        return (v >= 0 ? "+" : "") + money(v);
    }

    public static String pct(double v) {
        // The + flag always prints a sign, e.g. 3.456 gives +3.5%.
        return String.format(Locale.ROOT, "%+.1f%%", v);
    }

    private static String trim(double v) {
        // Two decimals below 100 and one from 100 up, then trailing zeros and a bare dot are cut,
        // e.g. 2.50 becomes 2.5 and 150.0 becomes 150.
        String s = String.format(Locale.ROOT, v >= 100 ? "%.1f" : "%.2f", v);
        if (s.contains(".")) s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        return s;
    }

    public static String time(long ms) {
        // Uses the system default time zone.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(L.de() ? DT : DT_EN);
    }

    public static String ago(long ms) {
        // Zero or negative means the event never happened.
        if (ms <= 0) return L.t("never", "nie");
        long s = (System.currentTimeMillis() - ms) / 1000;
        // Units are whole and truncated, e.g. 5400 seconds gives 1h; a timestamp in the future
        // gives negative seconds.
        String v = s < 60 ? s + "s" : s < 3600 ? (s / 60) + "m" : s < 86400 ? (s / 3600) + "h" : (s / 86400) + "d";
        return L.t(v + " ago", "vor " + v);
    }
}
