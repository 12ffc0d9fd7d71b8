package dev.fendario.ahcharts;

/**
 * Learning buy/sell strategy over the chart's indicators. Walk-forward, like
 * {@link Indicators#buyPressure}: the score at candle i uses weights learned
 * only from outcomes already closed at i, so every signal is out of sample.
 *
 * Each indicator becomes a feature in [-1, 1] (0 = no information). Its weight
 * is the fading average of feature times the standardized return over the next
 * {@link #H} candles, i.e. how well it has predicted so far (negative weights
 * flip indicators that worked the other way round). The weighted sum gives a
 * score in [-1, 1]; crossing +/- {@link #TH} opens or closes a long position,
 * and that position is backtested against simply holding.
 */
public final class Strategy {
    private Strategy() {}

    public enum Action { BUY, SELL, HOLD, WAIT }

    /** signal: +1 buy, -1 sell, 0 none per candle; returns are fractions (0.1 = +10 %). */
    public record Result(int[] signal, Action now, double confidence, int learnedFrom,
            double strategyReturn, double holdReturn, int trades, double winRate) {}

    /** Forward horizon of the learning target, in candles. */
    static final int H = 3;
    /** Learned outcomes needed before any signal is given. */
    static final int MIN_LEARN = 10;
    /** Score threshold for entries and exits. */
    static final double TH = 0.2;
    private static final int F = 9;
    private static final double LAMBDA = 0.97; // forgetting: memory of roughly 33 outcomes

    private static double at(double[] a, int i) {
        return a != null && i < a.length ? a[i] : 0;
    }

    /** Feature row at candle i from values at or before i only; x[0] is the drift term. */
    private static double[] features(int i, double[] cl, double[] vo, double[] sellAt, double[] pr,
            double[] rsi, double[] e9, double[] e21, double[][] bb, double[][] macd, double sigma) {
        double[] x = new double[F];
        double c = cl[i];
        x[0] = 1;
        if (i > 0 && cl[i - 1] > 0) x[1] = Math.tanh(Math.log(c / cl[i - 1]) / sigma); // last move
        if (pr != null && i < pr.length) x[2] = (pr[i] - 50) / 50; // buy pressure
        if (rsi != null && i < rsi.length) x[3] = (rsi[i] - 50) / 50;
        if (at(e9, i) > 0 && at(e21, i) > 0) x[4] = Math.tanh((e9[i] - e21[i]) / e21[i] / (sigma * 2)); // EMA cross
        double up = at(bb[1], i), lo = at(bb[2], i), mid = at(bb[0], i);
        if (up > lo && mid > 0) x[5] = Math.max(-1, Math.min(1, (c - mid) / (up - lo) * 2)); // place in the bands
        if (i >= 26 && c > 0) x[6] = Math.tanh(at(macd[2], i) / c / sigma); // MACD histogram
        if (i >= 5 && at(vo, i) > 0 && at(vo, i - 5) > 0) x[7] = Math.tanh(Math.log(vo[i] / vo[i - 5]));
        double s = at(sellAt, i);
        if (s > 0 && c > 0) x[8] = Math.tanh((c - s) / c * 2 - 1); // premium over sell-back
        return x;
    }

    private static double score(double[] w, double[] x) {
        double s = 0, norm = 1e-9;
        for (int k = 0; k < F; k++) { s += w[k] * x[k]; norm += Math.abs(w[k]); }
        return s / norm;
    }

    public static Result run(long[] tm, double[] cl, double[] vo, double[] sellAt, double[] pressure,
            double[] rsi, double[] ema9, double[] ema21, double[][] bb, double[][] macd) {
        int n = Math.min(tm.length, cl.length);
        int[] sig = new int[n];
        double[][] xs = new double[n][];
        double[] score = new double[n];
        double[] w = new double[F];
        double sumSq = 0;
        int cnt = 0, learned = 0, hits = 0, evaluated = 0;
        // Backtest state: long-only, the AH has no shorting.
        boolean lng = false;
        double entry = 0, equity = 1, holdFrom = 0;
        int trades = 0, wins = 0, entered = -1;
        for (int i = 0; i < n; i++) {
            if (i > 0 && cl[i - 1] > 0 && cl[i] > 0) {
                double lr = Math.log(cl[i] / cl[i - 1]);
                sumSq += lr * lr;
                cnt++;
            }
            double sigma = cnt > 1 ? Math.max(1e-4, Math.sqrt(sumSq / cnt)) : 0.01;
            // Learn from the candle whose H-step outcome closed at i, before scoring i.
            int j = i - H;
            if (j >= 0 && cl[j] > 0 && cl[i] > 0) {
                double y = Math.max(-3, Math.min(3, Math.log(cl[i] / cl[j]) / (sigma * Math.sqrt(H))));
                if (learned >= MIN_LEARN && Math.abs(y) > 0.05) {
                    evaluated++;
                    if (Math.signum(score[j]) == Math.signum(y)) hits++;
                }
                for (int k = 0; k < F; k++) w[k] = LAMBDA * w[k] + (1 - LAMBDA) * xs[j][k] * y;
                learned++;
            }
            xs[i] = features(i, cl, vo, sellAt, pressure, rsi, ema9, ema21, bb, macd, sigma);
            score[i] = score(w, xs[i]);
            if (learned < MIN_LEARN) continue;
            if (holdFrom == 0) holdFrom = cl[i];
            if (!lng && score[i] > TH) {
                sig[i] = 1; lng = true; entry = cl[i]; entered = i; trades++;
            } else if (lng && score[i] < -TH) {
                sig[i] = -1; lng = false;
                equity *= cl[i] / entry;
                if (cl[i] > entry) wins++;
            }
        }
        if (learned < MIN_LEARN || n == 0)
            return new Result(sig, Action.WAIT, 0, learned, 0, 0, 0, 0);
        double last = cl[n - 1], s = score[n - 1];
        if (lng) { // the open trade is marked at the last close
            equity *= last / entry;
            if (last > entry) wins++;
        }
        Action now = s > TH ? (lng && entered < n - 1 ? Action.HOLD : Action.BUY)
                : s < -TH ? Action.SELL : lng ? Action.HOLD : Action.WAIT;
        double hit = evaluated > 0 ? (double) hits / evaluated : 0.5;
        return new Result(sig, now, Math.min(1, Math.abs(s)) * hit, learned, equity - 1,
                holdFrom > 0 ? last / holdFrom - 1 : 0, trades, trades > 0 ? (double) wins / trades : 0);
    }
}
