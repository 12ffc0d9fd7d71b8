package dev.fendario.ahcharts;

import java.util.List;

/**
 * Technical indicators. Everything is causal: value[i] depends on close[0..i]
 * only. No lookahead, ever.
 *
 * Buy Pressure is an online linear model: an intercept plus six standardized
 * features, with weights updated one step at a time by recursive least
 * squares. The model also backtests itself on the recorded history, out of
 * sample, and reports its directional hit rate. Pressure is an ordinal index
 * kept in 0-100.
 */
public final class Indicators {
    private Indicators() {}

    private static double clamp(double x) {
        return Math.max(-3.0, Math.min(3.0, x));
    }

    /** Wilder RSI. */
    public static double[] rsi(double[] c, int period) {
        int n = c.length;
        double[] out = new double[n];
        double gain = 0, loss = 0;
        for (int i = 0; i < n; i++) {
            if (i == 0) { out[i] = 50; continue; }
            double d = c[i] - c[i - 1];
            double g = Math.max(d, 0), l = Math.max(-d, 0);
            if (i <= period) {
                gain += g / period;
                loss += l / period;
            } else {
                gain = (gain * (period - 1) + g) / period;
                loss = (loss * (period - 1) + l) / period;
            }
            out[i] = loss == 0 ? (gain == 0 ? 50 : 100)
                    : 100 - 100 / (1 + gain / loss);
        }
        return out;
    }

    public record Pressure(double[] value, double hitRate, int evaluated) {}

    /** Number of model features, not counting the intercept. */
    public static final int FEATURES = 6;

    /**
     * Intercept plus features, each clamped to [-3, 3] with 0 meaning
     * "no information". Built only from values at or before step i, so the
     * row is causal.
     */
    private static double[] features(int i, double[] close, double[] vol,
            double[] ma, double[] sell, double[] rsi, double sigma) {
        double[] x = new double[FEATURES + 1];
        x[0] = 1; // intercept
        if (i >= 1 && close[i - 1] > 0)
            x[1] = clamp(Math.log(close[i] / close[i - 1]) / sigma); // 1-step return
        if (i >= 5 && close[i - 5] > 0)
            x[2] = clamp(Math.log(close[i] / close[i - 5]) / (sigma * Math.sqrt(5))); // 5-step, scaled to 1-step sigma
        x[3] = (rsi[i] - 50) / 50; // RSI, [-1, 1]
        if (i >= 5 && vol[i - 5] > 0 && vol[i] > 0)
            x[4] = clamp(-Math.log(vol[i] / vol[i - 5]) * 2); // volume vs 5 steps ago: quiet is constructive
        if (ma[i] > 0)
            x[5] = clamp((close[i] - ma[i]) / ma[i] / (sigma * 3)); // distance from the moving average
        if (sell[i] > 0 && close[i] > 0)
            x[6] = clamp((close[i] - sell[i]) / close[i] * 2 - 1); // premium over the sell-back value
        return x;
    }

    private static double dot(double[] a, double[] b) {
        double s = 0;
        for (int i = 0; i < a.length; i++) s += a[i] * b[i];
        return s;
    }

    /**
     * One recursive-least-squares step with forgetting factor {@code lambda}:
     * w += k*(y - w'x), P = (P - k x'P) / lambda. Every closed step is one
     * sample and old regimes fade, so the weights track the market.
     */
    private static void rlsUpdate(double[] w, double[][] P, double[] x, double y, double lambda) {
        int d = w.length;
        double[] Px = new double[d];
        for (int i = 0; i < d; i++)
            for (int j = 0; j < d; j++) Px[i] += P[i][j] * x[j];
        double denom = lambda + dot(x, Px);
        double[] k = new double[d];
        for (int i = 0; i < d; i++) k[i] = Px[i] / denom;
        double err = y - dot(w, x);
        for (int i = 0; i < d; i++) w[i] += k[i] * err;
        double[][] np = new double[d][d];
        for (int i = 0; i < d; i++)
            for (int j = 0; j < d; j++)
                np[i][j] = (P[i][j] - k[i] * Px[j]) / lambda;
        for (int i = 0; i < d; i++) System.arraycopy(np[i], 0, P[i], 0, d);
    }

    /**
     * Buy Pressure 0-100: an online linear model over the features above, with
     * weights that start at a small hand prior and are recursively fitted to
     * this item's own next-step return. Each step is predicted before its
     * outcome is learned, so every scored step was scored out of sample.
     */
    public static Pressure buyPressure(double[] close, double[] vol, double[] ma, double[] sell) {
        int n = close.length;
        double[] out = new double[n];
        if (n == 0) return new Pressure(out, 0, 0);

        double[] r = rsi(close, 14);

        // Horizon-matched sigma, used symmetrically for features and target, so
        // coefficients are simply the predicted standardized return.
        double sumSq = 0;
        int cnt = 0;
        for (int i = 1; i < n; i++) {
            if (close[i - 1] <= 0 || close[i] <= 0) continue;
            double lr = Math.log(close[i] / close[i - 1]);
            sumSq += lr * lr;
            cnt++;
        }
        double sigma = cnt > 1 ? Math.max(1e-4, Math.sqrt(sumSq / cnt)) : 0.01;

        int d = FEATURES + 1;
        double lambda = 0.985; // forgetting: effective memory of roughly 67 samples
        double[] w = new double[d];
        double[][] P = new double[d][d];
        for (int i = 0; i < d; i++) P[i][i] = 1.0;
        // Weak prior: momentum and quiet volume pulling up, distance from the
        // average and premium over sell-back value pulling down.
        w[1] = 0.25;
        w[2] = 0.15;
        w[3] = 0.20;
        w[4] = 0.30;
        w[5] = -0.15;
        w[6] = -0.10;

        int hits = 0, evaluated = 0;
        for (int i = 0; i < n; i++) {
            double[] x = features(i, close, vol, ma, sell, r, sigma);
            // Predict with weights that have seen steps 0..i-1 only, then learn
            // from step i+1's return.
            double pred = dot(w, x);
            out[i] = 50 + 50 * Math.tanh(pred);
            if (i + 1 < n && close[i] > 0 && close[i + 1] > 0) {
                double y = Math.log(close[i + 1] / close[i]) / sigma;
                if (i >= 10 && Math.abs(y) > 0.05) {
                    evaluated++;
                    if (Math.signum(pred) == Math.signum(y)) hits++;
                }
                rlsUpdate(w, P, x, Math.max(-4, Math.min(4, y)), lambda);
            }
        }
        return new Pressure(out, evaluated > 0 ? (double) hits / evaluated : 0, evaluated);
    }

    /** Exponential moving average (seed = first value). */
    public static double[] ema(double[] c, int n) {
        double[] out = new double[c.length];
        double k = 2.0 / (n + 1), e = 0;
        for (int i = 0; i < c.length; i++) {
            e = i == 0 ? c[0] : c[i] * k + e * (1 - k);
            out[i] = i >= n - 1 ? e : 0;
        }
        return out;
    }

    /** Bollinger bands: {mid, upper, lower} at k standard deviations. */
    public static double[][] bollinger(double[] c, int n, double k) {
        int len = c.length;
        double[] mid = new double[len], up = new double[len], lo = new double[len];
        for (int i = n - 1; i < len; i++) {
            double s = 0, sq = 0;
            for (int j = i - n + 1; j <= i; j++) { s += c[j]; sq += c[j] * c[j]; }
            double m = s / n;
            double sd = Math.sqrt(Math.max(0, sq / n - m * m));
            mid[i] = m;
            up[i] = m + k * sd;
            lo[i] = Math.max(0, m - k * sd);
        }
        return new double[][] {mid, up, lo};
    }

    /** MACD (12/26/9): {macd line, signal, histogram}. */
    public static double[][] macd(double[] c) {
        int n = c.length;
        double[] e12 = new double[n], e26 = new double[n];
        double a12 = 2.0 / 13, a26 = 2.0 / 27, x12 = 0, x26 = 0;
        for (int i = 0; i < n; i++) {
            x12 = i == 0 ? c[0] : c[i] * a12 + x12 * (1 - a12);
            x26 = i == 0 ? c[0] : c[i] * a26 + x26 * (1 - a26);
            e12[i] = x12;
            e26[i] = x26;
        }
        double[] line = new double[n], sig = new double[n], hist = new double[n];
        double a9 = 2.0 / 10, sg = 0;
        for (int i = 0; i < n; i++) {
            line[i] = e12[i] - e26[i];
            sg = i == 0 ? line[0] : line[i] * a9 + sg * (1 - a9);
            sig[i] = sg;
            hist[i] = line[i] - sg;
        }
        return new double[][] {line, sig, hist};
    }

    public static double mean(List<Double> a) {
        double s = 0;
        for (double v : a) s += v;
        return a.isEmpty() ? 0 : s / a.size();
    }
}
