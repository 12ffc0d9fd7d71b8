package dev.fendario.ahcharts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Learns each item's usual price from its last 30 days of prices and holds back offers 3× off
 * it until a second, different offer confirms the new level.
 */
public final class TrollGuard {

    /** The usual price and the price above which an offer counts as a troll. */
    public record Norm(double usual, double limit) {}

    static final long WINDOW_MS = 30L * 24 * 3_600_000L;
    /** Prices needed in the window before a usual price is known. */
    static final int MIN_SAMPLES = 5;
    static final double FACTOR = 3;
    /** How long an outlier waits for its confirmation. */
    static final long CONFIRM_MS = 24 * 3_600_000L;

    private record Pending(String offer, boolean high, long t) {}

    /** Outliers held back per key, waiting for a second offer. */
    private final Map<String, List<Pending>> pending = new HashMap<>();

    /** Median price of the last 30 days before {@code now}, or null while still learning. */
    public static Norm learn(List<Data.Sample> samples, long now) {
        List<Double> p = new ArrayList<>();
        for (Data.Sample s : samples)
            if (s.p > 0 && s.t > now - WINDOW_MS && s.t <= now) p.add(s.p);
        if (p.size() < MIN_SAMPLES) return null;
        p.sort(null);
        int m = p.size() / 2;
        double usual = p.size() % 2 == 1 ? p.get(m) : (p.get(m - 1) + p.get(m)) / 2;
        return new Norm(usual, usual * FACTOR);
    }

    /**
     * Is an offer at {@code unit} taken for {@code key}? Prices within 3× of the usual one always
     * are. An outlier is taken only when another offer ({@code offer} = seller and price) was
     * off in the same direction within the last day; the same offer seen again does not count.
     */
    public boolean take(String key, Norm n, double unit, String offer, long now) {
        if (n == null || (unit <= n.limit() && unit >= n.usual() / FACTOR)) return true;
        boolean high = unit > n.limit();
        List<Pending> list = pending.computeIfAbsent(key, k -> new ArrayList<>());
        list.removeIf(p -> now - p.t() > CONFIRM_MS);
        boolean seen = false;
        for (Pending p : list) {
            if (p.high() != high) continue;
            if (!p.offer().equals(offer)) return true;
            seen = true;
        }
        if (!seen) list.add(new Pending(offer, high, now));
        return false;
    }
}
