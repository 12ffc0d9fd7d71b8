/*
 * Builds synthetic hourly price series and runs Strategy.run on them with indicators from
 * Indicators. It checks the action, returns and confidence for a rising, a falling and a too-short
 * series.
 */
package dev.fendario.ahcharts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.Test;

class StrategyTest {
    /** Runs the strategy the way ChartScreen does, on closes with a slow wobble. */
    private static Strategy.Result run(int n, double step) {
        double[] cl = new double[n], vo = new double[n];
        long[] tm = new long[n];
        for (int i = 0; i < n; i++) {
            // Compound growth of step per hour with a 1% sine wobble: at i = 0 the close is 1000,
            // and volumes cycle 5, 6, 7.
            cl[i] = 1000 * Math.pow(1 + step, i) * (1 + 0.01 * Math.sin(i * 0.7));
            vo[i] = 5 + i % 3;
            tm[i] = i * 3_600_000L;
        }
        double[] ma = Indicators.ema(cl, 20);
        return Strategy.run(tm, cl, vo, new double[n], Indicators.buyPressure(cl, vo, ma, new double[n]).value(),
                Indicators.rsi(cl, 14), Indicators.ema(cl, 9), Indicators.ema(cl, 21),
                Indicators.bollinger(cl, 20, 2.0), Indicators.macd(cl));
    }

    @Test
    void risingSeriesBuysAndGains() {
        Strategy.Result r = run(80, 0.02);
        assertTrue(Set.of(Strategy.Action.BUY, Strategy.Action.HOLD).contains(r.now()), r.now().name());
        // Holding gains about 1.02^79 − 1 ≈ 3.8 before the wobble, so the strategy needs to keep
        // only part of that, over 0.3.
        assertTrue(r.learnedFrom() >= 10 && r.trades() >= 1 && r.strategyReturn() > 0.3, r.toString());
        assertTrue(r.confidence() > 0);
    }

    @Test
    void fallingSeriesStaysOutAndBeatsHolding() {
        Strategy.Result r = run(80, -0.02);
        assertTrue(Set.of(Strategy.Action.SELL, Strategy.Action.WAIT).contains(r.now()), r.now().name());
        // Holding loses about 1 − 0.98^79 ≈ 80%, and staying out must lose less.
        assertTrue(r.holdReturn() < -0.3 && r.strategyReturn() > r.holdReturn(), r.toString());
    }

    @Test
    void tooShortWaits() {
        // With 8 points, learnedFrom stays under 10, the action is WAIT and every signal is 0.
        Strategy.Result r = run(8, 0.02);
        assertEquals(Strategy.Action.WAIT, r.now());
        assertTrue(r.learnedFrom() < 10 && r.confidence() == 0);
        assertTrue(Arrays.stream(r.signal()).allMatch(s -> s == 0));
    }
}
