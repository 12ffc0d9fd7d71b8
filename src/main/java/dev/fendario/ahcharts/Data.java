package dev.fendario.ahcharts;

import java.util.Map;

/** Plain records the store keeps and saves as JSON. */
public final class Data {
    private Data() {}

    /** One tracked item (watchlist) or one market-cache entry. */
    public static final class Ticker {
        /** The key (see Store.key). */
        public String name;
        /** Display name. */
        public String label;
        /** Namespaced item id, null = matched by text only. Demo tickers use "demo". */
        public String itemId;
        /** True when the id alone names the item; false adds a text check (spawners, text tickers). */
        public boolean idOnly;
        /** Text a listing's name must contain when matched by text. */
        public String match;
        /** Required enchantments (id -> minimum level), null = any. */
        public Map<String, Integer> req;
        /** Potion type, null = any. */
        public String variant;
        /** Written books: the author, null = any. */
        public String author;
        /** Cheapest unit price of the last scan, 0 = none seen. */
        public double lastFloor;
        /** Sell-back price per unit, 0 = none seen. */
        public double lastSell;
        public int lastListings;
        /** Time of the last price, 0 = never. */
        public long lastUpdate;
    }

    /** One recorded or entered trade; unitPrice is per piece. */
    public static final class Trade {
        public String ticker;
        public long t;
        public boolean buy;
        public int qty;
        public double unitPrice;

        private Trade() {}

        public Trade(String ticker, long t, boolean buy, int qty, double unitPrice) {
            this.ticker = ticker;
            this.t = t;
            this.buy = buy;
            this.qty = qty;
            this.unitPrice = unitPrice;
        }
    }

    /** Remembered chart view of one item: timeframe button, candle width, manual Y range. */
    public static final class View {
        public int tf;
        public int candleW;
        public boolean yManual;
        public double lo, hi;

        private View() {}

        public View(int tf, int candleW, boolean yManual, double lo, double hi) {
            this.tf = tf;
            this.candleW = candleW;
            this.yManual = yManual;
            this.lo = lo;
            this.hi = hi;
        }
    }

    /** One price point: time, unit price, number of listings. */
    public static final class Sample {
        public long t;
        public double p;
        public int n;

        private Sample() {}

        public Sample(long t, double p, int n) {
            this.t = t;
            this.p = p;
            this.n = n;
        }
    }
}
