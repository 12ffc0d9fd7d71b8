package dev.fendario.ahcharts;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Local trade tracking with average-cost basis. */
public final class Portfolio {
    private Portfolio() {}

    public static final class Position {
        public String ticker;
        public int qty;
        public double cost;        // cost basis of held quantity
        public double realized;    // booked P&L from closed quantity
        public double floor;       // current floor, 0 if unknown
        public double sell;        // NPC sell-back value, 0 if unknown

        public double avg() { return qty > 0 ? cost / qty : 0; }
        public double value() { return floor > 0 ? floor * qty : 0; }
        public double unrealized() { return floor > 0 && qty > 0 ? value() - cost : 0; }
        public double unrealizedPct() { return cost > 0 && floor > 0 ? unrealized() / cost * 100 : 0; }
        public double total() { return realized + unrealized(); }
        public double sellValue() { return sell > 0 ? sell * qty : 0; }
    }

    /** Build the position for one ticker from its trade log. */
    public static Position compute(Store store, String ticker) {
        Position p = new Position();
        p.ticker = Store.key(ticker);
        List<Data.Trade> list = new ArrayList<>();
        for (Data.Trade t : store.trades())
            if (Store.key(t.ticker).equals(p.ticker)) list.add(t);
        list.sort(Comparator.comparingLong(t -> t.t));

        for (Data.Trade t : list) {
            if (t.buy) {
                p.qty += t.qty;
                p.cost += t.qty * t.unitPrice;
            } else if (p.qty > 0) {
                double avg = p.avg();
                int q = Math.min(t.qty, p.qty);
                p.realized += (t.unitPrice - avg) * q;
                p.cost -= avg * q;
                p.qty -= q;
            }
        }
        // A flat position carries no cost basis; clears rounding residue.
        if (p.qty == 0) p.cost = 0;

        Data.Ticker info = store.tickerInfo(ticker);
        if (info != null) {
            p.floor = info.lastFloor;
            p.sell = info.lastSell;
        }
        return p;
    }

    public static List<Position> all(Store store) {
        List<String> names = new ArrayList<>(store.tickerNames());
        for (Data.Trade t : store.trades()) {
            String k = Store.key(t.ticker);
            if (!names.contains(k)) names.add(k);
        }
        List<Position> out = new ArrayList<>();
        for (String n : names) {
            Position p = compute(store, n);
            if (p.qty > 0 || p.realized != 0) out.add(p);
        }
        return out;
    }
}
