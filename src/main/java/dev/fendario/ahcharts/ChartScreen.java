/*
 * Draws a full-screen price-chart window with a scrollable item list on the left, a header, a
 * timeframe toolbar and a candle chart with optional overlays and sub-panes on the right, and a
 * position panel at the bottom. On every frame, extractBackground and extractRenderState call
 * layout() to recompute all panel bounds from the window size. refreshData() then rebuilds candles
 * and indicator arrays, but only when the store version or the ticker/timeframe key has changed.
 * drawChart renders from those cached arrays and publishes curLo/curHi, which the mouse handlers
 * read to convert pointer Y to a price and to start a manual Y range. Timeframe, candle width and
 * manual Y range are kept per item through loadView/saveView, and the static lastTicker and
 * marketTab survive across screen instances.
 */
package dev.fendario.ahcharts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** The main window: watchlist (left), chart (right), position (bottom). */
public class ChartScreen extends Screen {

    /**
     * Parallel to TF_MIN: tfIdx indexes both arrays. Index 0 ("Auto") has 0 minutes, which
     * refreshData replaces with autoTf's result.
     */
    private static final String[] TF_LABEL = {"Auto", "1m", "5m", "15m", "1h", "4h", "1D"};
    /**
     * Minutes per candle for each label; refreshData multiplies by 60_000 to get milliseconds.
     */
    private static final long[] TF_MIN = {0, 1, 5, 15, 60, 240, 1440};

    /** Auto picks the lowest timeframe with at most ~80 candles. */
    private static final long[] AUTO_STEPS = {1, 5, 15, 60, 240, 1440};
    /** Moving average period (candles). */
    private static final int MA_LEN = 20;
    /**
     * Shared by indColor("ma") and the drawn MA line, so the menu swatch and the line match.
     */
    private static final int MA_COLOR = 0xFFB388FF;
    /**
     * tfIdx 0 is Auto. candleW is the pixel width of one candle slot, clamped to 3..31 by zoom and
     * loadView. It is also how many dragged pixels one pan step needs.
     */
    private int tfIdx = 0 /* Auto */, candleW = 9;
    /** Which ticker pan/zoom belong to (per-item view restore). */
    private String viewOf = null;
    /**
     * Static, so it outlives this screen. The constructor falls back to it when given null, and
     * select and init update it.
     */
    private static String lastTicker = null;
    /** Sidebar shows the auto-saved market list instead of the watchlist. */
    private static boolean marketTab = false;
    /**
     * Null means nothing is selected. init, the input handlers and extractRenderState branch on
     * this and then skip the chart, toolbar and position panel.
     */
    private String ticker;
    /** Panning to the past: 0 = pinned to the live edge, >0 = scrolled back. */
    private int pan = 0;
    /**
     * Index of the first visible sidebar row, kept within 0..names.size()-rowsVisible by
     * mouseScrolled and drawWatchlist.
     */
    private int listScroll = 0;
    /**
     * Set only by a left press inside the plot area and cleared on release; while set,
     * mouseDragged pans instead of passing the drag on.
     */
    private boolean dragging = false;

    /** Y-axis override: false = auto from candles, else the fixed manLo..manHi range. */
    private boolean yManual = false;
    /**
     * Only used while manHi > manLo; loadView and drawChart both require that before applying the
     * manual range.
     */
    private double manLo, manHi;

    /** Current frame's price range (set in drawChart). */
    private double curLo, curHi;
    /** True while dragging the right price axis to zoom. */
    private boolean axisDrag = false;
    /** Vertical chart drag distance; past a threshold the Y range pans too. */
    private double dragDy = 0;

    /**
     * Horizontal drag pixels not yet turned into whole candle steps. Example: with candleW 9,
     * drags totalling 20 px give 2 steps and leave 2 px here.
     */
    private double dragAcc = 0;
    /**
     * Compared with the store version in refreshData. Code that changes what must be computed
     * assigns -1 so that the next frame rebuilds.
     */
    private long cachedVersion = -1;
    /**
     * The "ticker|tfIdx" of the last rebuild, so switching item or timeframe rebuilds even when
     * the store version is unchanged.
     */
    private String cachedKey = "";
    /**
     * Chronological candles of the current item and timeframe; ma, sellAt and every indicator
     * array are indexed in parallel with it.
     */
    private List<Candle> candles = new ArrayList<>();
    private double[] ma = new double[0];
    /** Sell/BIN price per candle (carried forward), 0 = none seen yet. */
    private double[] sellAt = new double[0];
    /** Current item has no buy-now prices: candles show sell prices. */
    private boolean sellOnly = false;
    /** Buy-pressure indicator (AI): 0..100, >50 = buying pressure. */
    private Indicators.Pressure pressure = new Indicators.Pressure(new double[0], 0, 0);
    /**
     * While true, the menu is drawn on top of everything, and the next click outside it only
     * closes it.
     */
    private boolean indMenu = false;
    /**
     * Written by drawIndicatorMenu during drawing and read by mouseClicked, so click hit-testing
     * uses the box of the last drawn frame.
     */
    private int imX0, imY0, imX1, imY1; // indicator menu box
    /** id, default-on ("1"). */
    private static final String[][] IND = {
        {"ai", "1"}, {"signals", "1"}, {"pressure", "1"}, {"rsi", "1"},
        {"macd", "0"}, {"volume", "1"}, {"ma", "1"}, {"ema", "0"}, {"bb", "0"},
        {"sell", "0"}, {"mean", "0"}, {"cost", "1"}
    };
    /**
     * The leading spaces on the AI child names are trimmed when drawn, but they still count when
     * drawIndicatorMenu measures the menu width. Unknown ids fall back to the id itself.
     */
    private static String indName(String id) {
        return switch (id) {
            case "rsi" -> "RSI (14)";
            case "macd" -> "MACD (12, 26, 9)";
            case "volume" -> L.t("Volume (listings)", "Volumen (Angebote)");
            case "ma" -> L.t("Moving average (MA20)", "Gleitender Durchschnitt (MA20)");
            case "ema" -> "EMA 9 / 21";
            case "bb" -> L.t("Bollinger Bands (20, 2)", "Bollinger-Bänder (20, 2)");
            case "mean" -> L.t("Mean (visible range)", "Mittelwert (sichtbarer Bereich)");
            case "sell" -> L.t("Sell-back price", "Verkaufspreis");
            case "pressure" -> L.t("  Buy pressure (AI)", "  Kaufdruck / Buy Pressure (KI)");
            case "cost" -> L.t("Your avg buy price", "Dein Ø Kaufpreis");
            case "ai" -> L.t("§lAI features (all)", "§lKI-Funktionen (alle)");
            case "signals" -> L.t("  AI strategy: buy/sell signals", "  KI-Strategie: Kauf-/Verkaufssignale");
            default -> id;
        };
    }
    /**
     * Colour of the menu swatch when an indicator is on, and of several overlay lines; unknown ids
     * get the light default text colour.
     */
    private static int indColor(String id) {
        return switch (id) {
            case "rsi" -> 0xFFFFD54F;
            case "macd" -> 0xFF42A5F5;
            case "volume" -> 0xFF7A8699;
            case "ma" -> MA_COLOR;
            case "ema" -> 0xFF4DD0E1;
            case "bb" -> 0xFF90A4AE;
            case "mean" -> 0xFF4FC3F7;
            case "sell" -> 0xFFFFA726;
            case "cost" -> 0xFFE3B341;
            case "pressure" -> 0xFF26C6DA;
            case "signals" -> 0xFF66BB6A;
            case "ai" -> 0xFFAB47BC;
            default -> 0xFFE6EDF3;
        };
    }
    /** AI child indicators are off while the AI master switch is off. */
    private static boolean on(String id) {
        // The AI master switch counts as on when never set, so both children follow their own
        // stored value by default.
        if ((id.equals("signals") || id.equals("pressure")) && !AhCharts.STORE.indicator("ai", true)) return false;
        // Looks up the IND default for the store call; an id missing from IND is treated as off.
        for (String[] i : IND) if (i[0].equals(id))
            return AhCharts.STORE.indicator(id, i[1].equals("1"));
        return false;
    }
    /**
     * Same two ids that on() gates; used to lock their toggles and to indent their menu rows.
     */
    private static boolean isAiChild(String id) { return id.equals("signals") || id.equals("pressure"); }

    /** Effective timeframe (resolved from Auto) for the status line. */
    private long tfMs = 3_600_000;
    /**
     * Number of samples behind the current candles (sell samples for sell-only items); drawChart
     * shows a hint below 3.
     */
    private int sampleCount = 0;

    /**
     * position, info, names, stats and portfolioTotal are all reloaded together in refreshData, so
     * they reflect the same store version.
     */
    private Portfolio.Position position;
    private Data.Ticker info;
    private List<String> names = new ArrayList<>();
    /**
     * Keyed by the entries of names, so drawWatchlist and drawHeader look up stats only for listed
     * items.
     */
    private final Map<String, Store.Stat> stats = new HashMap<>();
    private double portfolioTotal;

    // layout, recomputed every frame in layout()
    private int sbX0, sbX1, mX0, mX1, top, hY1, tfY, cY0, cY1, bY0, bY1;
    /**
     * Each list row is 26 px tall; rowsVisible is at least 1 even in a tiny window.
     */
    private int rowY0, rowH = 26, rowsVisible;
    /**
     * x0..x1 by y0..y1 is the plot area and pY1 the bottom of the price pane. The v, bp, rs and mc
     * pairs are the volume, pressure, RSI and MACD bands, which have zero height when their
     * indicator is off.
     */
    private int x0, y0, x1, y1, pY1, vY0, vY1, bpY0, bpY1, rsY0, rsY1, mcY0, mcY1;

    /** Live indicator arrays (filled in refreshData). */
    private double[] rsiArr = new double[0], ema9 = new double[0], ema21 = new double[0];
    /**
     * Row 0 is drawn as the middle band, row 1 as the upper and row 2 as the lower, matching how
     * drawChart widens the price range.
     */
    private double[][] bb = new double[3][0];
    /**
     * Row 0 is the MACD line, row 1 the signal line and row 2 the histogram, as drawChart reads
     * them.
     */
    private double[][] macdArr = new double[3][0];
    /**
     * Null when signals are off or the item is sell-only; drawChart uses null to hide the markers
     * and the signal box.
     */
    private Strategy.Result strat;

    /**
     * start is the bucket start in ms, vol is the average listing count per sample, and n is the
     * number of samples merged.
     */
    record Candle(long start, double o, double h, double l, double c, double vol, int n) {}

    /**
     * The ticker may still be null or stale here; init checks it against the store and replaces it
     * if needed.
     */
    public ChartScreen(String ticker) {
        super(Component.literal("AH Charts"));
        this.ticker = ticker != null ? ticker : lastTicker;
    }

    /** Jump to a ticker. */
    public void select(String key) {
        ticker = key;
        lastTicker = key;
        pan = 0;
        cachedVersion = -1;
        loadView();
        AhCharts.SYNC.request(key, false, false);
    }

    /** Restore this item's remembered pan/zoom when the selection changes. */
    private void loadView() {
        // init calls this on every rebuildWidgets; the viewOf check keeps a rebuild of the same
        // item from resetting pan and zoom.
        if (ticker == null || ticker.equals(viewOf)) return;
        Data.View v = AhCharts.STORE.view(ticker);
        // Stored values are clamped, so a bad saved index can't read past TF_LABEL/TF_MIN and the
        // width stays within 3..31.
        tfIdx = Math.max(0, Math.min(TF_LABEL.length - 1, v.tf));
        candleW = Math.max(3, Math.min(31, v.candleW));
        // A saved manual flag is honoured only with a non-empty range; otherwise the chart falls
        // back to the auto range.
        yManual = v.yManual && v.hi > v.lo;
        manLo = v.lo;
        manHi = v.hi;
        viewOf = ticker;
        pan = 0;
        cachedVersion = -1;
    }

    /** Remember the current pan/zoom for this item. */
    private void saveView() {
        if (ticker == null) return;
        // Writes all five view values together, so every caller persists the full current state,
        // not just the one it changed.
        AhCharts.STORE.saveView(ticker, new Data.View(tfIdx, candleW, yManual, manLo, manHi));
    }

    /** Compute every panel's bounds from the current window size. */
    private void layout() {
        // Narrow windows under 520 px get a 118 px sidebar instead of 150 px.
        int sbW = width < 520 ? 118 : 150;
        sbX0 = 6;
        sbX1 = sbX0 + sbW;
        mX0 = sbX1 + 6;
        mX1 = width - 6;

        // Example with height 300: top 26, hY1 60, tfY 65, cY0 86, bY1 294, bY0 242 and cY1 236,
        // so the plot spans y0 102 to y1 220.
        top = 26;
        hY1 = top + 34;
        tfY = hY1 + 5;
        cY0 = tfY + 21;   // label row between toolbar and chart
        bY1 = height - 6;
        bY0 = bY1 - 52;
        cY1 = bY0 - 6;

        x0 = mX0 + 6;
        x1 = mX1 - 56;
        y0 = cY0 + 16;   // extra top band for the chart legend
        y1 = cY1 - 16;

        // Stack sub-charts bottom-up within the available band.
        int total = y1 - y0;
        // Each oscillator pane gets an eighth of the plot height (at least 18 px), and each pane
        // is followed by a 5 px gap.
        int subH = Math.max(18, total / 8);
        int bottom = y1;
        int mh = ticker != null && on("macd") ? subH : 0;
        // Panes stack upward from y1 in the order MACD, RSI, pressure, volume. Each one only moves
        // bottom up when it is shown.
        mcY1 = bottom; mcY0 = bottom - mh; if (mh > 0) bottom = mcY0 - 5;
        int rh = ticker != null && on("rsi") ? subH : 0;
        rsY1 = bottom; rsY0 = bottom - rh; if (rh > 0) bottom = rsY0 - 5;
        int ph = ticker != null && on("pressure") ? subH : 0;
        bpY1 = bottom; bpY0 = bottom - ph; if (ph > 0) bottom = bpY0 - 5;
        // Continuing the example with every pane on (total 118, subH 18): MACD 202..220, RSI
        // 179..197, pressure 156..174, then volume max(10, 11) = 11 px at 140..151.
        int vh = ticker != null && on("volume") ? Math.max(10, total / 10) : 0;
        vY1 = bottom; vY0 = bottom - vh; if (vh > 0) bottom = vY0 - 5;
        // The price pane keeps at least 30 px. In the example bottom is 135 and y0 + 30 is 132, so
        // pY1 is 135; in a smaller window the sub-panes can overlap it.
        pY1 = Math.max(y0 + 30, bottom);

        // The list starts 22 px below the panel top, under the two tab buttons; rowsVisible counts
        // whole rows above a 34 px bottom margin.
        rowY0 = top + 22;
        rowsVisible = Math.max(1, (height - 34 - rowY0) / rowH);
    }

    @Override
    protected void init() {
        // init runs again on every rebuildWidgets. layout() must come first because the button
        // bounds below read the layout fields.
        layout();

        names = currentNames();
        // A missing or no-longer-known ticker is replaced by the first listed name, or null when
        // the list is empty.
        if (ticker == null || AhCharts.STORE.tickerInfo(ticker) == null)
            ticker = names.isEmpty() ? null : names.get(0);
        lastTicker = ticker;
        // Forces refreshData to rebuild for whatever ticker init settled on.
        cachedVersion = -1;
        loadView();

        // Two tab buttons split the sidebar width minus margins. Their labels bake in the active
        // tab's colour, which is why switchTab rebuilds the widgets.
        int half = (sbX1 - sbX0 - 10) / 2;
        addRenderableWidget(Button.builder(Component.literal((marketTab ? "§7" : "§f§l") + "Watchlist"),
                b -> switchTab(false)).bounds(sbX0 + 4, top + 4, half, 14).build());
        addRenderableWidget(Button.builder(Component.literal((marketTab ? "§f§l" : "§7") + L.t("Market", "Markt")),
                b -> switchTab(true)).bounds(sbX0 + 6 + half, top + 4, half, 14).build());

        addRenderableWidget(Button.builder(Component.literal("Portfolio"),
                b -> minecraft.gui.setScreen(new PortfolioScreen(this)))
                .bounds(width - 6 - 64, 5, 64, 16).build());
        addRenderableWidget(Button.builder(Component.literal(L.t("§dAI help", "§dKI-Hilfe")),
                b -> minecraft.gui.setScreen(new AiScreen(this, ticker)))
                .bounds(width - 6 - 64 - 4 - 64, 5, 64, 16).build());
        addRenderableWidget(Button.builder(Component.literal(L.t("+ Add item", "+ Item hinzufügen")),
                b -> minecraft.gui.setScreen(new ItemPickerScreen(this)))
                .bounds(sbX0 + 4, height - 28, sbX1 - sbX0 - 8, 18).build());

        // Remove and the trade buttons exist only for watchlist items. Market items get a "+
        // Watchlist" button instead.
        boolean market = Store.isMarket(ticker);
        if (ticker != null && !market)
            addRenderableWidget(Button.builder(Component.literal(L.t("Remove", "Entfernen")), b -> {
                // After removal ticker is null, so the rebuilt init selects the first remaining
                // name.
                AhCharts.STORE.removeTicker(ticker);
                ticker = null;
                rebuildWidgets();
            }).bounds(mX1 - 62, top + 9, 56, 16).build());

        if (ticker != null) {
            for (int i = 0; i < TF_LABEL.length; i++) {
                final int idx = i;
                // Auto is 34 px wide at mX0; the others are 26 px wide on a 28 px pitch starting
                // 36 px in. The underline in extractRenderState repeats this formula, so both must
                // change together.
                int w = i == 0 ? 34 : 26, bx = mX0 + (i == 0 ? 0 : 36 + (i - 1) * 28);
                addRenderableWidget(Button.builder(Component.literal(TF_LABEL[i]), b -> {
                    // Choosing a timeframe returns to the live edge and forces a rebuild;
                    // refreshData would also notice the new tfIdx through cachedKey.
                    tfIdx = idx;
                    pan = 0;
                    cachedVersion = -1;
                    saveView();
                }).bounds(bx, tfY, w, 16).build());
            }
            // This button's right edge (mX1 - 86) is also where drawIndicatorMenu places the
            // menu's right edge.
            addRenderableWidget(Button.builder(Component.literal(L.t("Indicators", "Indikatoren")),
                    b -> indMenu = !indMenu).bounds(mX1 - 82 - 74, tfY, 70, 16).build());
            addRenderableWidget(Button.builder(Component.literal("-"), b -> zoom(-2))
                    .bounds(mX1 - 82, tfY, 18, 16).build());
            addRenderableWidget(Button.builder(Component.literal("+"), b -> zoom(2))
                    .bounds(mX1 - 62, tfY, 18, 16).build());
            // "Now" unpins both the time pan and the manual Y range.
            addRenderableWidget(Button.builder(Component.literal(L.t("Now", "Jetzt")), b -> { pan = 0; yManual = false; saveView(); })
                    .bounds(mX1 - 42, tfY, 36, 16).build());

            // Investment entry buttons (buy/sell) or track a browsed item.
            int bw = 96;
            // trackMarket returns the new watchlist key, or null when the item could not be
            // tracked. Only on success does the screen switch tabs and select that key.
            if (market)
                addRenderableWidget(Button.builder(Component.literal(L.t("§a+ Watchlist", "§a+ Watchlist")), b -> {
                    String k = AhCharts.STORE.trackMarket(ticker);
                    if (k != null) { marketTab = false; select(k); rebuildWidgets(); }
                }).bounds(mX1 - 6 - bw, bY0 + 17, bw, 18).build());
            else {
                // The boolean tells TradeScreen whether a purchase (true) or a sale (false) is
                // being entered.
                addRenderableWidget(Button.builder(Component.literal(L.t("§aAdd purchase", "§aKauf eintragen")),
                        b -> minecraft.gui.setScreen(new TradeScreen(this, ticker, true)))
                        .bounds(mX1 - 6 - bw, bY0 + 6, bw, 18).build());
                addRenderableWidget(Button.builder(Component.literal(L.t("§cAdd sale", "§cVerkauf eintragen")),
                        b -> minecraft.gui.setScreen(new TradeScreen(this, ticker, false)))
                        .bounds(mX1 - 6 - bw, bY0 + 28, bw, 18).build());
            }
        }
    }

    private List<String> currentNames() {
        return marketTab ? AhCharts.STORE.marketNames() : AhCharts.STORE.tickerNames();
    }

    /**
     * Scroll resets, and the first item of the new list is selected only when the current
     * selection belongs to the other list. With an empty list the current ticker stays.
     */
    private void switchTab(boolean market) {
        if (marketTab == market) return;
        marketTab = market;
        listScroll = 0;
        List<String> n = currentNames();
        if (!n.isEmpty() && (ticker == null || Store.isMarket(ticker) != market)) {
            select(n.get(0));
        }
        rebuildWidgets();
    }

    /** Widen/narrow candles. */
    private void zoom(int d) {
        candleW = Math.max(3, Math.min(31, candleW + d));
        saveView();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this window is open.
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
        // Widgets get the click first, so toolbar buttons win over the chart regions below.
        if (super.mouseClicked(e, dbl)) return true;
        double mx = e.x(), my = e.y();
        // Clicks anywhere in the row band are consumed. Example: rowY0 48, rowH 26, my 100 gives
        // row 2, which is offset by listScroll; rows past the list end do nothing.
        if (Ui.in(mx, my, sbX0, rowY0, sbX1, rowY0 + rowsVisible * rowH)) {
            int i = listScroll + (int) ((my - rowY0) / rowH);
            if (i >= 0 && i < names.size()) { select(names.get(i)); rebuildWidgets(); }
            return true;
        }
        // With the menu open, a click outside it only closes the menu and is consumed, so it can't
        // also start a drag or axis zoom.
        if (indMenu) {
            if (Ui.in(mx, my, imX0, imY0, imX1, imY1)) {
                // Uses the same 16 px header offset and 14 px row pitch as drawIndicatorMenu.
                int row = (int) ((my - imY0 - 16) / 14);
                if (row >= 0 && row < IND.length) {
                    String id = IND[row][0];
                    // AI children cannot be toggled while the AI switch is off.
                    if (isAiChild(id) && !AhCharts.STORE.indicator("ai", true)) return true;
                    boolean def = IND[row][1].equals("1");
                    // The toggle flips the effective value, using the IND default when the store
                    // has no entry yet.
                    AhCharts.STORE.setIndicator(id, !AhCharts.STORE.indicator(id, def));
                    // Rebuilds because pressure and the strategy are only computed when their
                    // toggles are on.
                    cachedVersion = -1;
                }
                return true;   // keep the menu open for multi-select
            }
            indMenu = false;
            return true;
        }
        // The strip right of x1 down to the bottom of the price pane is the price axis.
        // While the range is manual the strip starts 12 px higher, at the top of the "Auto" tag.
        if (ticker != null && Ui.in(mx, my, x1, yManual ? y0 - 12 : y0, mX1, pY1)) {
            if (yManual && Ui.in(mx, my, x1, y0 - 12, mX1, y0 + 2)) {
                yManual = false;   // Auto button at the top of the axis
                saveView();
                return true;
            }
            if (dbl) { yManual = false; saveView(); return true; } // double-click resets
            // startManual copies the currently shown auto range, so the axis drag zooms from what
            // is on screen rather than from a stale range.
            startManual();
            axisDrag = true;       // drag the axis to zoom vertically
            return true;
        }
        // Only the left button starts a pan. Both accumulators restart, so thresholds and step
        // counts are measured per drag.
        if (ticker != null && e.button() == 0 && Ui.in(mx, my, x0, y0, x1, y1)) {
            dragging = true;
            dragAcc = 0;
            dragDy = 0;
            return true;
        }
        return false;
    }

    /** Switch to manual range once, using the current auto range as start. */
    private void startManual() {
        // No-op when already manual, or before any frame has drawn a range (curLo and curHi both
        // start at 0).
        if (!yManual && curHi > curLo) { manLo = curLo; manHi = curHi; yManual = true; }
    }

    /** Zoom the manual range around a price level. */
    private void zoomY(double factor, double around) {
        startManual();
        // If startManual could not switch (no range drawn yet), zooming is skipped.
        if (!yManual) return;
        // Distances from the anchor scale by factor. Example: range 100..200 around 150 with
        // factor 0.9 gives 105..195.
        manLo = around - (around - manLo) * factor;
        manHi = around + (manHi - around) * factor;
        saveView();
    }

    /** Price at a screen Y on the chart (inverse of py). */
    private double priceAt(double my) {
        // pY1 maps to curLo and y0 to curHi; the max(1, ...) avoids dividing by zero in a
        // collapsed pane.
        return curLo + (pY1 - my) / Math.max(1, pY1 - y0) * (curHi - curLo);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        // Dragging the axis down by 10 px widens the range by exp(0.1) ≈ 1.105, and dragging up
        // narrows it, always centred on the middle of the last drawn range.
        if (axisDrag) { zoomY(Math.exp(dy * 0.01), (curLo + curHi) / 2); return true; }
        if (dragging) {
            dragDy += dy;
            // Vertical drift only moves the price range once it passes 6 px in total, unless the
            // range is already manual, so mainly horizontal drags keep the auto range.
            if (yManual || Math.abs(dragDy) > 6) {
                startManual();
                if (yManual) {
                    // Converts pixels to price units. Example: a 100 px pane, a range of 50 and dy
                    // 4 shift both bounds by 2, so the content follows the pointer down.
                    double shift = dy / Math.max(1, pY1 - y0) * (manHi - manLo);
                    manLo += shift;
                    manHi += shift;
                }
            }
            // Dragging right raises pan and shows older candles. pan only floors at 0 here;
            // drawChart clamps the upper end.
            dragAcc += dx;
            int steps = (int) (dragAcc / candleW);
            if (steps != 0) {
                pan = Math.max(0, pan + steps);
                dragAcc -= steps * candleW;
            }
            return true;
        }
        return super.mouseDragged(e, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        // The Y pan is saved once per drag on release, while axis zoom already saves on each move
        // through zoomY.
        if (dragging && yManual) saveView();
        dragging = false;
        axisDrag = false;
        return super.mouseReleased(e);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // The scroll band reaches down to height - 30, just above the add button, and each wheel
        // notch moves exactly one row.
        if (Ui.in(mx, my, sbX0, rowY0, sbX1, height - 30)) {
            listScroll = Math.max(0, Math.min(Math.max(0, names.size() - rowsVisible),
                    listScroll - (int) Math.signum(sy)));
            return true;
        }
        // Scrolling up (sy > 0) narrows the range by 10% around the price under the pointer, so
        // that price stays fixed on screen.
        if (ticker != null && Ui.in(mx, my, x1, y0, mX1, pY1)) { // zoom the price axis
            zoomY(sy > 0 ? 0.9 : 1.1, priceAt(my));
            return true;
        }
        // No ticker check is needed here, because this only changes candleW.
        if (Ui.in(mx, my, x0, y0, x1, y1)) { // wheel = candle zoom
            zoom(sy > 0 ? 2 : -2);
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    /* ---------- data refresh ---------- */

    private void refreshData() {
        // Together with the store version, this key decides whether anything below has to be
        // recomputed.
        String key = ticker + "|" + tfIdx;
        long v = AhCharts.STORE.version();
        if (v == cachedVersion && key.equals(cachedKey)) return;
        cachedVersion = v;
        cachedKey = key;

        // The list, the per-item stats and the portfolio total are refreshed on any store change,
        // even when no item is selected.
        names = currentNames();
        stats.clear();
        for (String n : names) stats.put(n, AhCharts.STORE.stat(n));
        portfolioTotal = 0;
        for (Portfolio.Position p : Portfolio.all(AhCharts.STORE)) portfolioTotal += p.total();

        // Without a selection, the chart arrays are emptied; the indicator arrays keep their old
        // values but are not drawn, because drawChart is not reached.
        if (ticker == null) {
            candles = new ArrayList<>();
            ma = new double[0];
            sellAt = new double[0];
            position = null;
            info = null;
            sampleCount = 0;
            return;
        }

        List<Data.Sample> samples = AhCharts.STORE.series(ticker);
        List<Data.Sample> sells = AhCharts.STORE.sellSeries(ticker);
        // build and sellPerCandle walk the samples in one pass and assume ascending time.
        samples.sort((a, b) -> Long.compare(a.t, b.t));
        sells.sort((a, b) -> Long.compare(a.t, b.t));
        // An item is sell-only when it has no buy-now samples but some sell samples; its sell
        // prices then become the candles.
        sellOnly = samples.isEmpty() && !sells.isEmpty();
        if (sellOnly) samples = sells; // sell-only item: sell prices are the candles
        sampleCount = samples.size();
        // Auto (index 0) yields 0 here and is replaced by autoTf, so tfMs always holds the
        // timeframe that was actually used.
        tfMs = TF_MIN[tfIdx] * 60_000L;
        if (tfIdx == 0) tfMs = autoTf(samples);
        candles = build(samples, tfMs);
        ma = movingAverage(candles, MA_LEN);
        // For sell-only items sellAt stays all zeros, since the candles themselves are the sell
        // prices and drawChart skips the sell overlay for them.
        sellAt = sellOnly ? new double[candles.size()] : sellPerCandle(candles, sells, tfMs);

        // Indicator arrays (always computed: cheap, and the strategy needs them).
        int nC = candles.size();
        // Parallel arrays of closes, average volumes and candle start times, in the shape the
        // indicator and strategy functions take.
        double[] cl = new double[nC], vo = new double[nC];
        long[] tm = new long[nC];
        for (int i = 0; i < nC; i++) { cl[i] = candles.get(i).c(); vo[i] = candles.get(i).vol(); tm[i] = candles.get(i).start(); }
        rsiArr = Indicators.rsi(cl, 14);
        ema9 = Indicators.ema(cl, 9);
        ema21 = Indicators.ema(cl, 21);
        bb = Indicators.bollinger(cl, 20, 2.0);
        macdArr = Indicators.macd(cl);
        // Pressure is also needed when only signals are on, because the strategy consumes it. The
        // empty fallback fails drawChart's length check and hides the pane.
        boolean needPress = on("pressure") || on("signals");
        pressure = needPress ? Indicators.buyPressure(cl, vo, ma, sellAt)
                : new Indicators.Pressure(new double[0], 0, 0);
        // The strategy only runs when signals are on and there are buy-now prices.
        strat = on("signals") && !sellOnly
                ? Strategy.run(tm, cl, vo, sellAt, pressure.value(), rsiArr, ema9, ema21, bb, macdArr) : null;
        position = Portfolio.compute(AhCharts.STORE, ticker);
        info = AhCharts.STORE.tickerInfo(ticker);
    }

    /** Pick the finest timeframe that keeps the history around <=80 candles. */
    static long autoTf(List<Data.Sample> s) {
        // With fewer than two samples there is no span to measure, so one minute is used.
        if (s.size() < 2) return 60_000;
        long span = s.get(s.size() - 1).t - s.get(0).t;
        // Example: a 10-hour span is 600 min, giving 600 one-minute candles, 120 at 5 minutes and
        // 40 at 15 minutes, so 15 minutes is chosen. Spans over about 81 days fall through to one
        // day.
        for (long m : AUTO_STEPS) if (span / (m * 60_000L) <= 80) return m * 60_000L;
        return 1440 * 60_000L;
    }

    /**
     * Groups time-sorted samples into OHLC candles per tf-wide bucket. Buckets with no samples
     * produce no candle, so adjacent candles can be further apart than tf. No positive samples
     * give an empty list.
     */
    static List<Candle> build(List<Data.Sample> samples, long tf) {
        List<Candle> out = new ArrayList<>();
        long cur = Long.MIN_VALUE;
        double o = 0, h = 0, l = 0, c = 0, volSum = 0;
        int n = 0;
        double prevClose = -1;
        for (Data.Sample s : samples) {
            // Non-positive prices are skipped and never touch a candle.
            if (s.p <= 0) continue;
            // floorDiv aligns buckets to multiples of tf, also for negative times. Example: tf
            // 300000 and t 1000000 give bucket 900000.
            long b = Math.floorDiv(s.t, tf) * tf;
            if (b != cur) {
                if (n > 0) {
                    // vol is the mean listing count per sample, not a sum, so candles with many
                    // samples are not taller by count alone.
                    out.add(new Candle(cur, o, h, l, c, volSum / n, n));
                    prevClose = c;
                }
                cur = b;
                // Open at the previous close so consecutive candles connect.
                o = prevClose > 0 ? prevClose : s.p;
                // The open carried over from the previous close counts toward the high and low, so
                // the wick reaches the connecting open.
                h = Math.max(o, s.p);
                l = Math.min(o, s.p);
                n = 0;
                volSum = 0;
            }
            h = Math.max(h, s.p);
            l = Math.min(l, s.p);
            c = s.p;
            // Each sample counts at least one listing, even when its own count is 0 or less.
            volSum += Math.max(1, s.n);
            n++;
        }
        // Flushes the last bucket, which the loop only closes when a new bucket starts.
        if (n > 0) out.add(new Candle(cur, o, h, l, c, volSum / n, n));
        return out;
    }

    /** Sell/BIN price at each candle: the latest sell seen so far (carried forward). */
    static double[] sellPerCandle(List<Candle> cs, List<Data.Sample> sells, long tf) {
        // Two-pointer merge that requires both lists in time order. Each candle takes the latest
        // sell before its bucket end, and the value stays 0 until the first sell.
        double[] out = new double[cs.size()];
        int j = 0;
        double cur = 0;
        for (int i = 0; i < cs.size(); i++) {
            long end = cs.get(i).start() + tf;
            while (j < sells.size() && sells.get(j).t < end) cur = sells.get(j++).p;
            out[i] = cur;
        }
        return out;
    }

    /** Simple moving average of closes; 0 until the window is full. */
    static double[] movingAverage(List<Candle> cs, int len) {
        // Running sum over the last len closes. Example with len 3 and closes 1, 2, 3, 4: output
        // 0, 0, 2, 3.
        double[] out = new double[cs.size()];
        double sum = 0;
        for (int i = 0; i < cs.size(); i++) {
            sum += cs.get(i).c();
            if (i >= len) sum -= cs.get(i - len).c();
            out[i] = i >= len - 1 ? sum / len : 0;
        }
        return out;
    }

    /**
     * Truncates to whole units, so 90 minutes shows as "1h".
     */
    private static String tfName(long ms) {
        long m = ms / 60_000L;
        if (m >= 1440) return (m / 1440) + "D";
        if (m >= 60) return (m / 60) + "h";
        return m + "m";
    }

    /* ---------- rendering ---------- */

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Layout is recomputed here too, so the panels drawn in this pass match the current window
        // size.
        layout();
        // override the game's blurred menu backdrop
        g.fill(0, 0, width, height, 0xF00D1117);
        g.fill(0, 0, width, 24, 0xFF161B22);
        g.fill(0, 24, width, 25, 0xFF30363D);

        Ui.panel(g, sbX0, top, sbX1, height - 6);
        if (ticker != null) {
            // With an item selected, the header, chart frame (a 1 px border made by two nested
            // fills) and bottom panel are drawn; otherwise one panel fills the column.
            Ui.panel(g, mX0, top, mX1, hY1);
            g.fill(mX0, cY0, mX1, cY1, 0xFF30363D);
            g.fill(mX0 + 1, cY0 + 1, mX1 - 1, cY1 - 1, 0xFF131722);
            Ui.panel(g, mX0, bY0, mX1, bY1);
        } else {
            Ui.panel(g, mX0, top, mX1, height - 6);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        layout();
        // Runs before refreshData, so data fetched here can be picked up through a new store
        // version.
        if (ticker != null) AhCharts.SYNC.maybe(ticker); // gentle auto-refresh
        refreshData();
        // Widgets are drawn before the custom text and chart, so the indicator menu drawn last
        // sits over the buttons beneath it.
        super.extractRenderState(g, mouseX, mouseY, partialTick); // widgets

        Ui.text(g, font, "§lAH Charts §r§8v" + AhCharts.VERSION, 8, 8, 0xFFE6EDF3);
        Ui.text(g, font, L.t("Portfolio total: ", "Portfolio gesamt: ")
                        + (portfolioTotal >= 0 ? "§a" : "§c") + Fmt.signed(portfolioTotal),
                16 + font.width("AH Charts v" + AhCharts.VERSION) + 10, 8, 0xFF8B949E);

        drawWatchlist(g, mouseX, mouseY);

        if (ticker == null) {
            drawWelcome(g);
            return;
        }

        drawHeader(g);
        int sel = tfIdx == 0 ? mX0 : mX0 + 36 + (tfIdx - 1) * 28;
        int selW = tfIdx == 0 ? 34 : 26;
        g.fill(sel + 2, tfY + 17, sel + selW - 2, tfY + 19, 0xFF58A6FF);
        if (tfIdx == 0) {
            // The resolved Auto timeframe is printed just right of the 1D button: that button
            // starts at mX0 + 176 and is 26 px wide, so the text goes at mX0 + 208.
            Ui.text(g, font, "→ " + tfName(tfMs), mX0 + 36 + 6 * 28 + 4, tfY + 4, 0xFF8B949E);
        }

        drawChart(g, mouseX, mouseY);
        drawPosition(g);
        if (indMenu) drawIndicatorMenu(g, mouseX, mouseY);
    }

    private void drawWatchlist(GuiGraphicsExtractor g, int mx, int my) {
        if (names.isEmpty()) {
            if (marketTab) {
                Ui.text(g, font, L.t("Nothing cached yet.", "Noch nichts gesammelt."), sbX0 + 6, rowY0 + 6, 0xFF5A636E);
                Ui.text(g, font, L.t("Open /ah – PvP, potions,", "Öffne /ah – PvP, Tränke,"), sbX0 + 6, rowY0 + 18, 0xFF5A636E);
                Ui.text(g, font, L.t("meta, investments and", "Meta, Investitionen und"), sbX0 + 6, rowY0 + 30, 0xFF5A636E);
                Ui.text(g, font, L.t("top 100 are saved.", "Top 100 werden gespeichert."), sbX0 + 6, rowY0 + 42, 0xFF5A636E);
            } else
                Ui.text(g, font, L.t("Empty.", "Noch leer."), sbX0 + 6, rowY0 + 6, 0xFF5A636E);
            return;
        }
        // Clamped again because names may have shrunk since the last scroll, for example after a
        // removal.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, names.size() - rowsVisible)));
        int w = sbX1 - sbX0;
        for (int r = 0; r < rowsVisible && listScroll + r < names.size(); r++) {
            String n = names.get(listScroll + r);
            int ry = rowY0 + r * rowH;
            boolean selected = n.equals(ticker);
            // The selected row gets a tinted fill plus a 2 px accent bar; other rows only get a
            // faint fill on hover.
            if (selected) g.fill(sbX0 + 1, ry, sbX1 - 1, ry + rowH, 0x3058A6FF);
            else if (Ui.in(mx, my, sbX0, ry, sbX1, ry + rowH)) g.fill(sbX0 + 1, ry, sbX1 - 1, ry + rowH, 0x18FFFFFF);
            if (selected) g.fill(sbX0 + 1, ry, sbX0 + 3, ry + rowH, 0xFF58A6FF);

            Ui.item(g, AhCharts.STORE.itemId(n), AhCharts.STORE.variant(n), sbX0 + 5, ry + 5);
            Store.Stat st = stats.get(n);
            String badge = marketTab ? AhCharts.STORE.badge(n) : "";
            // Badges appear only in the market tab, and the label is cut to the row width minus
            // the 30 px icon column.
            Ui.text(g, font, Ui.fit(font, badge + "§r" + AhCharts.STORE.label(n), w - 30), sbX0 + 25, ry + 4, 0xFFE6EDF3);
            if (st != null && st.last() > 0) {
                Ui.text(g, font, Fmt.money(st.last()), sbX0 + 25, ry + 15, 0xFF8B949E);
                // Since the sidebar is 118 or 150 px wide, the sell price beside the last price
                // only appears in the wider layout.
                if (st.sell() > 0 && w > 130)
                    Ui.text(g, font, Fmt.money(st.sell()), sbX0 + 25 + font.width(Fmt.money(st.last())) + 5, ry + 15, 0xFFFFA726);
                Ui.textRight(g, font, Fmt.pct(st.change24h()), sbX1 - 5, ry + 15, Ui.changeColor(st.change24h()));
            } else if (st != null && st.sell() > 0) {
                Ui.text(g, font, "Sell " + Fmt.money(st.sell()), sbX0 + 25, ry + 15, 0xFFFFA726);
            } else
                Ui.text(g, font, L.t("no data", "keine Daten"), sbX0 + 25, ry + 15, 0xFF5A636E);
        }
        // The range counter appears only when the list overflows. Example: scroll 0, 8 rows and 20
        // names give "1-8/20".
        if (names.size() > rowsVisible) {
            String s = (listScroll + 1) + "-" + Math.min(names.size(), listScroll + rowsVisible) + "/" + names.size();
            Ui.textRight(g, font, s, sbX1 - 6, height - 40, 0xFF5A636E);
        }
    }

    private void drawWelcome(GuiGraphicsExtractor g) {
        int cx = (mX0 + mX1) / 2;
        int y = top + 40;
        Ui.textCenter(g, font, L.t("§lWelcome to AH Charts", "§lWillkommen bei AH Charts"), cx, y, 0xFFE6EDF3);
        String[] lines = L.de() ? new String[]{
                "1.  Links auf §f+ Item hinzufügen§7 klicken und ein Item suchen.",
                "    Bei Werkzeugen, Rüstung, Elytra kannst du Verzauberungen wählen.",
                "2.  Auf DonutSMP §f/ah§7 öffnen und durchblättern.",
                "    Die Preise werden automatisch gespeichert.",
                "3.  Mit §aKauf eintragen§7 deine Investitionen erfassen.",
                "    Der Gewinn wird mit dem Live-Preis verglichen.",
                "",
                "§8Taste J öffnet dieses Fenster (Optionen → Steuerung).",
                "§8Zum Ausprobieren: /ahc demo"
        } : new String[]{
                "1.  Click §f+ Add item§7 on the left and search for an item.",
                "    For tools, armor and elytra you can pick enchantments.",
                "2.  Open §f/ah§7 on DonutSMP and flip through the pages.",
                "    Prices are saved automatically.",
                "3.  Use §aAdd purchase§7 to record your investments.",
                "    Profit is compared to the live price.",
                "",
                "§8Key J opens this window (Options → Controls).",
                "§8To try it out: /ahc demo"
        };
        for (int i = 0; i < lines.length; i++)
            Ui.text(g, font, "§7" + lines[i], mX0 + 20, y + 22 + i * 12, 0xFF8B949E);
    }

    private void drawHeader(GuiGraphicsExtractor g) {
        Ui.item(g, AhCharts.STORE.itemId(ticker), AhCharts.STORE.variant(ticker), mX0 + 8, top + 9);
        Ui.text(g, font, "§l" + Ui.fit(font, AhCharts.STORE.label(ticker), mX1 - mX0 - 230), mX0 + 30, top + 6, 0xFFE6EDF3);

        // The subtitle shows the item id, falling back to the ticker key when the id is missing or
        // starts with "demo".
        String sub = info != null && info.itemId != null && !info.itemId.startsWith("demo") ? info.itemId : ticker;
        if (Store.isMarket(ticker)) sub = L.t("auto-saved · ", "automatisch gespeichert · ") + sub;
        if (info != null && info.lastUpdate > 0)
            sub += " · " + info.lastListings + L.t(" listings · seen ", " Angebote · gesehen ") + Fmt.ago(info.lastUpdate);
        // The learned usual price and limit appear only while the AI switch is on; before any
        // price is learned, a learning note shows once the item has been seen.
        if (on("ai")) {
            TrollGuard.Norm nm = AhCharts.STORE.learnedPrice(ticker);
            if (nm != null)
                sub += L.t(" · usual 30d ", " · üblich 30T ") + Fmt.money(nm.usual())
                        + L.t(" · troll > ", " · Troll > ") + Fmt.money(nm.limit());
            else if (info != null && info.lastUpdate > 0)
                sub += L.t(" · troll AI learning…", " · Troll-KI lernt…");
        }
        Ui.text(g, font, Ui.fit(font, sub, mX1 - mX0 - 230), mX0 + 30, top + 19, 0xFF5A636E);

        Store.Stat st = stats.get(ticker);
        double live = info != null ? info.lastFloor : 0;
        // The price block sits 180 px left of the column edge, clear of the Remove button.
        int px = mX1 - 70 - 110;
        if (live > 0) {
            // The live price is drawn at 1.5× scale. The push/pop confines the transform to this
            // text.
            g.pose().pushMatrix();
            g.pose().translate(px, top + 5);
            g.pose().scale(1.5F, 1.5F);
            g.text(font, Fmt.money(live), 0, 0, 0xFFE6EDF3, false);
            g.pose().popMatrix();
            double ch = st != null ? st.change24h() : 0;
            Ui.text(g, font, Fmt.pct(ch) + " 24h", px, top + 21, Ui.changeColor(ch));
            // info is non-null here, because live > 0 can only come from info.
            if (info.lastSell > 0)
                Ui.text(g, font, "Sell " + Fmt.money(info.lastSell), px + 56, top + 21, 0xFFFFA726);
        } else if (info != null && info.lastSell > 0) {
            Ui.text(g, font, "Sell " + Fmt.money(info.lastSell), px, top + 12, 0xFFFFA726);
        } else
            Ui.text(g, font, L.t("no price yet", "noch kein Preis"), px, top + 12, 0xFF5A636E);
    }

    private void drawChart(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (candles.isEmpty()) {
            int cy = (y0 + y1) / 2;
            Ui.textCenter(g, font, L.t("No price data yet for ", "Noch keine Preisdaten für ") + AhCharts.STORE.label(ticker),
                    (x0 + x1) / 2, cy - 12, 0xFFE6EDF3);
            Ui.textCenter(g, font, L.t("Open §f/ah§7 on DonutSMP, prices will show up here.",
                    "Öffne §f/ah§7 auf DonutSMP, dann landen die Preise hier."),
                    (x0 + x1) / 2, cy + 2, 0xFF8B949E);
            return;
        }

        boolean showEma = on("ema");
        boolean showBb = on("bb");
        // Sub-panes also need more than 8 px of height before anything is drawn in them.
        boolean showRsi = on("rsi") && rsY1 - rsY0 > 8;
        boolean showMacd = on("macd") && mcY1 - mcY0 > 8;
        boolean showSig = strat != null;
        boolean showMa = on("ma");
        boolean showSell = on("sell") || sellOnly;
        boolean showCost = on("cost");
        boolean showVol = on("volume");
        boolean showMean = on("mean");
        // The length check hides the pane whenever pressure was not computed for these candles.
        boolean showPress = on("pressure") && pressure.value().length == candles.size();

        // Number of candle slots that fit. Example: a 400 px plot and candleW 9 give 44.
        int vis = Math.max(1, (x1 - x0) / candleW);
        // pan is capped so at least one candle stays visible. Example: 100 candles, pan 10 and vis
        // 44 give end 90 and start 46.
        pan = Math.min(pan, Math.max(0, candles.size() - 1));
        int end = candles.size() - pan;
        int start = Math.max(0, end - vis);

        // High/low over the *visible* window so candles stay big and centered.
        double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE, vMax = 0;
        for (int i = start; i < end; i++) {
            Candle c = candles.get(i);
            lo = Math.min(lo, c.l());
            hi = Math.max(hi, c.h());
            vMax = Math.max(vMax, c.vol());
            // Keep the MA/sell line inside the price range instead of letting it vanish.
            if (showMa && ma[i] > 0) { lo = Math.min(lo, ma[i]); hi = Math.max(hi, ma[i]); }
            if (showSell && sellAt[i] > 0) { lo = Math.min(lo, sellAt[i]); hi = Math.max(hi, sellAt[i]); }
            if (showEma && ema21[i] > 0) {
                lo = Math.min(lo, Math.min(ema9[i], ema21[i]));
                hi = Math.max(hi, Math.max(ema9[i], ema21[i]));
            }
            // The lower band (row 2) and upper band (row 1) set the range; row 1 > 0 marks a
            // filled band.
            if (showBb && bb[1][i] > 0) { lo = Math.min(lo, bb[2][i]); hi = Math.max(hi, bb[1][i]); }
        }
        // Keep your avg buy price in view (only if it is near the price range,
        // so a deep-discount snipe does not flatten the candles to a sliver).
        double avg = showCost && position != null && position.qty > 0 ? position.avg() : 0;
        // The average buy price is included only within half to double of the candle range.
        if (avg > 0 && avg > lo * 0.5 && avg < hi * 2.0) { lo = Math.min(lo, avg); hi = Math.max(hi, avg); }
        // Never zoom so far that sub-cent moves look dramatic.
        if (hi - lo < Math.max(hi * 0.004, 1e-6)) {
            double m = (hi + lo) / 2;
            lo = m * 0.98;
            hi = m * 1.02 + 1e-6;
        }
        // 8% padding on each side, with lo floored at 0. Example: 100..200 becomes 92..208.
        double pad = (hi - lo) * 0.08;
        lo = Math.max(0, lo - pad);
        hi += pad;
        if (yManual && manHi > manLo) { lo = manLo; hi = manHi; } // manual Y range, kept visible
        // Published for the mouse handlers (priceAt, startManual, axis zoom), which therefore work
        // with the range of the last drawn frame.
        curLo = lo;
        curHi = hi;

        // Y grid + labels
        for (int k = 0; k <= 4; k++) {
            double p = lo + (hi - lo) * k / 4;
            int yy = py(p, lo, hi);
            g.fill(x0, yy, x1, yy + 1, 0x16FFFFFF);
            Ui.text(g, font, Fmt.money(p), x1 + 5, yy - 4, 0xFF5A636E);
        }
        if (showVol) g.fill(x0, vY0 - 3, x1, vY0 - 2, 0x16FFFFFF); // volume separator
        double meanVal = 0;
        if (showMean) {
            for (int i = start; i < end; i++) meanVal += candles.get(i).c();
            meanVal /= Math.max(1, end - start);
        }

        // Time labels on the bottom axis (at least 80px apart)
        int lastLabelX = Integer.MAX_VALUE;
        for (int i = end - 1; i >= start; i--) {
            int cx = cxOf(i, end);
            if (lastLabelX - cx >= 80) {
                String tl = Fmt.time(candles.get(i).start());
                int tw = font.width(tl);
                if (cx - tw / 2 >= x0 && cx + tw / 2 <= x1) {
                    g.fill(cx, y0, cx + 1, y1, 0x16FFFFFF);
                    Ui.text(g, font, tl, cx - tw / 2, y1 + 5, 0xFF5A636E);
                    lastLabelX = cx;
                }
            }
        }

        // Clips price-pane drawing (candles, overlays, markers) to the plot width and the price
        // band.
        g.enableScissor(x0, y0 - 2, x1, pY1 + 1);
        // Candle body width.
        int bw = Math.max(1, (int) Math.round(candleW * 0.72));
        if (bw > 2 && bw % 2 == 0) bw--; // odd pixel width keeps the wick centered on zoom levels wider than 2 px

        for (int i = start; i < end; i++) {
            Candle c = candles.get(i);
            int cx = cxOf(i, end);
            // A flat candle (close equal to open) counts as up.
            boolean up = c.c() >= c.o();
            // Sell-only items have one price: orange candles, not a fake up/down color.
            int col = sellOnly ? (up ? 0xFFFFA726 : 0xFFB85C00)
                    : (up ? 0xFF26A69A : 0xFFEF5350);

            int yh = py(c.h(), lo, hi), yl = py(c.l(), lo, hi);
            g.fill(cx, yh, cx + 1, yl + 1, col); // wick

            int yo = py(c.o(), lo, hi), yc = py(c.c(), lo, hi);
            int bTop = Math.min(yo, yc), bot = Math.max(yo, yc);
            // A flat body is still at least 1 px tall. Taller bodies get one extra row so the fill
            // covers bot inclusively.
            if (bot - bTop < 1) bot = bTop + 1;
            g.fill(cx - bw / 2, bTop, cx - bw / 2 + bw, bot + (bot == bTop + 1 ? 0 : 1), col);
        }

        // Moving-average line.
        int prevX = Integer.MIN_VALUE, prevY = 0;
        for (int i = start; i < end; i++) {
            // MIN_VALUE marks "no previous point", so zero MA values break the line instead of
            // connecting across them.
            if (!showMa || ma[i] <= 0) { prevX = Integer.MIN_VALUE; continue; }
            int cx = cxOf(i, end), yy = py(ma[i], lo, hi);
            if (prevX != Integer.MIN_VALUE) Ui.line(g, prevX, prevY, cx, yy, MA_COLOR);
            prevX = cx; prevY = yy;
        }
        // Sell/BIN price line (step line between known points).
        prevX = Integer.MIN_VALUE;
        for (int i = start; i < end; i++) {
            // Skipped for sell-only items, because the candles already are the sell prices. Each
            // point draws a horizontal then a vertical segment, giving a step line.
            if (!showSell || sellOnly || sellAt[i] <= 0) { prevX = Integer.MIN_VALUE; continue; }
            int cx = cxOf(i, end), yy = py(sellAt[i], lo, hi);
            if (prevX != Integer.MIN_VALUE) {
                g.fill(prevX, prevY, cx + 1, prevY + 1, 0xFFFFA726);
                g.fill(cx, Math.min(prevY, yy), cx + 1, Math.max(prevY, yy) + 1, 0xFFFFA726);
            }
            prevX = cx; prevY = yy;
        }

        // Bollinger bands: upper, lower and middle line.
        if (showBb) {
            drawSeries(g, bb[1], start, end, lo, hi, indColor("bb"));
            drawSeries(g, bb[2], start, end, lo, hi, indColor("bb"));
            drawSeries(g, bb[0], start, end, lo, hi, 0x6690A4AE);
        }
        // EMAs.
        if (showEma) {
            drawSeries(g, ema9, start, end, lo, hi, 0xFF4DD0E1);
            drawSeries(g, ema21, start, end, lo, hi, 0xFFFF8A65);
        }
        // Buy/sell signal markers on the candles.
        if (showSig) for (int i = start; i < end; i++) {
            // Signals are read by candle index, as parallel to candles as the arrays passed to
            // Strategy.run.
            int sg = strat.signal()[i];
            if (sg == 0) continue;
            Candle c = candles.get(i);
            int cx = cxOf(i, end);
            if (sg > 0) Ui.text(g, font, "▲", cx - 3, Math.min(pY1 - 9, py(c.l(), lo, hi) + 3), 0xFF26A69A);
            else Ui.text(g, font, "▼", cx - 3, Math.max(y0, py(c.h(), lo, hi) - 11), 0xFFEF5350);
        }

        // Mean line of the visible range (dashed).
        if (showMean && meanVal > 0)
            Ui.dashedH(g, x0, x1, py(meanVal, lo, hi), indColor("mean"), 6, 4);

        // Average buy price line (only when it is actually inside the view).
        if (avg > 0 && avg >= lo && avg <= hi)
            Ui.dashedH(g, x0, x1, py(avg, lo, hi), 0xFFE3B341, 4, 3);

        // Dashed "now" line in the last candle's color (hidden while panning)
        Candle last = candles.get(candles.size() - 1);
        int lastCol = last.c() >= last.o() ? 0xFF26A69A : 0xFFEF5350;
        if (pan == 0)
            Ui.dashedH(g, x0, x1, py(last.c(), lo, hi),
                    (lastCol & 0x00FFFFFF) | 0x99000000, 2, 2);

        g.disableScissor();
        // A second clip region for the sub-panes below the price pane, so volume and oscillators
        // can't draw into the price band.
        g.enableScissor(x0, pY1 + 1, x1, y1 + 1);

        // Volume bars (average listings per candle).
        if (showVol && vMax > 0) {
            for (int i = start; i < end; i++) {
                Candle c = candles.get(i);
                int cx = cxOf(i, end);
                int col = sellOnly ? 0xFFFFA726 : (c.c() >= c.o() ? 0xFF26A69A : 0xFFEF5350);
                // Bar height is relative to the largest volume in the visible window. Example: vol
                // 5 with vMax 10 in an 11 px band gives 6 px.
                int vh = (int) Math.round(c.vol() / vMax * (vY1 - vY0));
                g.fill(cx - bw / 2, vY1 - vh, cx - bw / 2 + bw, vY1, (col & 0x00FFFFFF) | 0x55000000);
            }
        }
        // Buy-pressure oscillator (AI): 0..100, above 50 = buying pressure.
        if (showPress && bpY1 - bpY0 > 8) {
            g.fill(x0, bpY0, x1, bpY1, 0x10FFFFFF);
            int y50 = bpY1 - (bpY1 - bpY0) / 2, y70 = bpY1 - (bpY1 - bpY0) * 70 / 100, y30 = bpY1 - (bpY1 - bpY0) * 30 / 100;
            Ui.dashedH(g, x0, x1, y50, 0x40FFFFFF, 3, 3);
            g.fill(x0, y70, x1, y70 + 1, 0x2026A69A);
            g.fill(x0, y30, x1, y30 + 1, 0x20EF5350);
            prevX = Integer.MIN_VALUE;
            double[] pv = pressure.value();
            for (int i = start; i < end; i++) {
                int cx = cxOf(i, end);
                // Maps 0..100 linearly onto the band height, with 0 at the bottom.
                int yy = bpY1 - (int) Math.round(pv[i] / 100.0 * (bpY1 - bpY0));
                if (prevX != Integer.MIN_VALUE) Ui.line(g, prevX, prevY, cx, yy, pv[i] >= 50 ? 0xFF26A69A : 0xFFEF5350);
                prevX = cx; prevY = yy;
            }
        }
        // RSI oscillator (70/30 bands).
        if (showRsi) {
            g.fill(x0, rsY0, x1, rsY1, 0x10FFFFFF); // panel
            int h = rsY1 - rsY0;
            g.fill(x0, rsY1 - h * 70 / 100, x1, rsY1 - h * 30 / 100, 0x0CFFD54F);
            Ui.dashedH(g, x0, x1, rsY1 - h * 70 / 100, 0x50EF5350, 3, 3);
            Ui.dashedH(g, x0, x1, rsY1 - h * 30 / 100, 0x5026A69A, 3, 3);
            prevX = Integer.MIN_VALUE;
            // The RSI line starts at index 1 at the earliest, skipping the first candle.
            for (int i = Math.max(start, 1); i < end; i++) {
                int cx = cxOf(i, end);
                int yy = rsY1 - (int) Math.round(rsiArr[i] / 100.0 * h);
                if (prevX != Integer.MIN_VALUE) Ui.line(g, prevX, prevY, cx, yy, indColor("rsi"));
                prevX = cx; prevY = yy;
            }
        }
        // MACD histogram + MACD/signal lines (symmetric scale around zero).
        if (showMacd) {
            g.fill(x0, mcY0, x1, mcY1, 0x10FFFFFF);
            // Starting at 1e-9 avoids dividing by zero when all values are 0. The largest absolute
            // value in view then maps to the half-height, so the scale stays symmetric around
            // zero.
            double m = 1e-9;
            for (int i = start; i < end; i++)
                m = Math.max(m, Math.max(Math.abs(macdArr[0][i]), Math.max(Math.abs(macdArr[1][i]), Math.abs(macdArr[2][i]))));
            int mid = (mcY0 + mcY1) / 2, half = (mcY1 - mcY0) / 2 - 1;
            g.fill(x0, mid, x1, mid + 1, 0x30FFFFFF);
            // The histogram is 3 px narrower than the slot, at least 1 px.
            int bw2 = Math.max(1, candleW - 3);
            for (int i = start; i < end; i++) {
                int cx = cxOf(i, end);
                int hh = (int) Math.round(macdArr[2][i] / m * half);
                int col = macdArr[2][i] >= 0 ? 0x9926A69A : 0x99EF5350;
                if (hh >= 0) g.fill(cx - bw2 / 2, mid - hh, cx - bw2 / 2 + bw2, mid, col);
                else g.fill(cx - bw2 / 2, mid, cx - bw2 / 2 + bw2, mid - hh, col);
            }
            for (int k = 0; k < 2; k++) { // 0 = macd, 1 = signal
                prevX = Integer.MIN_VALUE;
                for (int i = start; i < end; i++) {
                    int cx = cxOf(i, end), yy = mid - (int) Math.round(macdArr[k][i] / m * half);
                    if (prevX != Integer.MIN_VALUE) Ui.line(g, prevX, prevY, cx, yy, k == 0 ? 0xFF42A5F5 : 0xFFFF7043);
                    prevX = cx; prevY = yy;
                }
            }
        }

        // Tags and legends below are drawn unclipped, so they may extend into the axis strip.
        g.disableScissor();
        // Axis price tags on top so they never sit underneath the scissor range
        if (avg > 0 && avg >= lo && avg <= hi)
            axisTag(g, L.t("Avg ", "Ø ") + Fmt.money(avg), py(avg, lo, hi), 0xFF4A3B10, 0xFFE3B341);
        if (pan == 0)
            axisTag(g, Fmt.money(last.c()), py(last.c(), lo, hi), sellOnly ? 0xFFFFA726 : lastCol, 0xFFFFFFFF);
        // Taken from the last visible candle, so it follows panning. The length guard covers an
        // empty array.
        double lastSell = sellAt.length > 0 ? sellAt[end - 1] : 0;
        if (showMean && meanVal > 0)
            axisTag(g, L.t("Mean ", "Mittel ") + Fmt.money(meanVal), py(meanVal, lo, hi), 0xFF0D3B4F, indColor("mean"));
        if (showSell && lastSell > 0 && !sellOnly)
            axisTag(g, "Sell " + Fmt.money(lastSell), py(lastSell, lo, hi), 0xFF5A3A00, 0xFFFFA726);

        // Y-axis controls: Auto button while manual, hint in the zoom strip.
        if (yManual) Ui.tag(g, font, "Auto", x1 + 1, y0 - 6, 0xFF2D4A7A, 0xFFE6EDF3);
        else if (Ui.in(mouseX, mouseY, x1, y0, mX1, pY1))
            Ui.textRight(g, font, L.t("§8wheel/drag", "§8Rad/Ziehen"), mX1 - 3, pY1 - 9, 0xFF5A636E);

        // Hovered candle for the legend
        int hover = -1;
        if (Ui.in(mouseX, mouseY, x0, y0, x1, y1)) {
            // Counts slots back from the right edge. Example: x1 500, candleW 9 and mouseX 480
            // give (20)/9 = 2, so index end - 3.
            int i = end - 1 - (x1 - mouseX) / candleW;
            if (i >= start && i < end) hover = i;
        }
        // The legend follows the hovered candle, otherwise the newest one.
        Candle lc = hover >= 0 ? candles.get(hover) : last;
        int li = hover >= 0 ? hover : candles.size() - 1;
        String cc = lc.c() >= lc.o() ? "§a" : "§c";
        // Change is from open to close of that candle; a zero open gives 0%.
        double ch = lc.o() > 0 ? (lc.c() - lc.o()) / lc.o() * 100 : 0;
        String legend = "§7" + tfName(tfMs) + "  §7O " + cc + Fmt.money(lc.o())
                + "  §7H " + cc + Fmt.money(lc.h())
                + "  §7L " + cc + Fmt.money(lc.l())
                + "  §7C " + cc + Fmt.money(lc.c()) + " " + Fmt.pct(ch)
                + (ma[li] > 0 ? "   §dMA" + MA_LEN + " " + Fmt.money(ma[li]) : "")
                + (showSell && sellAt.length > li && sellAt[li] > 0 ? "   §6Sell " + Fmt.money(sellAt[li]) : "");
        // The MA part is added whenever ma[li] > 0, so it is removed here by pattern when the MA
        // is off.
        if (!showMa) legend = legend.replaceAll("   §dMA\\d+ [^ ]+", "");
        if (sellOnly) legend = L.t("§6Sell price only (inventory) ", "§6Nur Verkaufspreis (Inventar) ") + legend;
        Ui.text(g, font, Ui.fit(font, legend, x1 - x0 - 4), x0 + 2, cY0 + 5, 0xFFE6EDF3);

        if (showPress && bpY1 - bpY0 > 8) {
            double pv = pressure.value()[li];
            // Example: 50 is neither ≥55 nor ≤45, so it reads neutral; 65 and above is strong
            // buying, and 35 and below strong selling.
            String word = pv >= 65 ? L.t("strong buying", "starker Kaufdruck")
                    : pv >= 55 ? L.t("buying", "Kaufdruck")
                    : pv > 45 ? L.t("neutral", "neutral")
                    : pv > 35 ? L.t("selling", "Verkaufsdruck") : L.t("strong selling", "starker Verkaufsdruck");
            // A hit rate is shown only after at least 15 evaluated points; below that a learning
            // note appears.
            String acc = pressure.evaluated() >= 15
                    ? L.t(" · hit rate ", " · Trefferquote ") + Math.round(pressure.hitRate() * 100) + "% (" + pressure.evaluated() + ")"
                    : L.t(" · learning…", " · lernt noch…");
            Ui.text(g, font, Ui.fit(font, "§bBuy Pressure (AI) " + (pv >= 50 ? "§a" : "§c")
                    + Math.round(pv) + " §7" + word + "§8" + acc, x1 - x0 - 4), x0 + 2, bpY0 + 2, 0xFFE6EDF3);
            Ui.text(g, font, "70", x1 + 5, bpY1 - (bpY1 - bpY0) * 70 / 100 - 4, 0xFF5A636E);
            Ui.text(g, font, "30", x1 + 5, bpY1 - (bpY1 - bpY0) * 30 / 100 - 4, 0xFF5A636E);
        }
        if (showRsi) {
            double rv = rsiArr[li];
            // RSI 70 or above reads overbought, 30 or below oversold, and anything between normal.
            String st = rv >= 70 ? L.t("§coverbought", "§cüberkauft") : rv <= 30 ? L.t("§aoversold", "§aüberverkauft") : L.t("§7normal", "§7normal");
            Ui.text(g, font, "§eRSI 14 §f" + Math.round(rv) + " " + st, x0 + 2, rsY0 + 2, 0xFFE6EDF3);
            Ui.text(g, font, "70", x1 + 5, rsY1 - (rsY1 - rsY0) * 70 / 100 - 4, 0xFF5A636E);
            Ui.text(g, font, "30", x1 + 5, rsY1 - (rsY1 - rsY0) * 30 / 100 - 4, 0xFF5A636E);
        }
        if (showMacd)
            Ui.text(g, font, "§9MACD §f" + Fmt.money(macdArr[0][li]) + " §6Signal §f" + Fmt.money(macdArr[1][li])
                    + (macdArr[2][li] >= 0 ? " §a▲" : " §c▼"), x0 + 2, mcY0 + 2, 0xFFE6EDF3);
        if (showEma || showBb) {
            String ov = (showEma && ema21[li] > 0 ? "§bEMA9 " + Fmt.money(ema9[li]) + " §6EMA21 " + Fmt.money(ema21[li]) + "  " : "")
                    + (showBb && bb[1][li] > 0 ? "§7BB " + Fmt.money(bb[2][li]) + "–" + Fmt.money(bb[1][li]) : "");
            Ui.text(g, font, Ui.fit(font, ov, x1 - x0 - 4), x0 + 2, y0 + 16, 0xFFE6EDF3);
        }

        if (showSig) drawStrategy(g);

        // The low-data hint takes priority over the "scrolled" hint.
        if (sampleCount < 3)
            Ui.text(g, font, L.t("§e" + sampleCount + " data point(s) – open /ah more often to build candles.",
                    "§e" + sampleCount + " Datenpunkt(e) – öffne /ah öfter, dann entstehen Kerzen."), x0 + 2, y0 + 4, 0xFFE6EDF3);
        else if (pan > 0)
            Ui.textRight(g, font, L.t("§8scrolled · press Now", "§8verschoben · Jetzt drücken"), x1 - 4, pY1 - 12, 0xFF5A636E);

        // crosshair
        if (Ui.in(mouseX, mouseY, x0, y0, x1, y1)) {
            Ui.dashedH(g, x0, x1, mouseY, 0x70FFFFFF, 3, 3);
            Ui.dashedV(g, mouseX, y0, y1, 0x70FFFFFF, 3, 3);
            if (mouseY < pY1) {
                // The same mapping as priceAt, but using this frame's lo/hi; it is only shown over
                // the price pane, not the sub-panes.
                double mp = lo + (double) (pY1 - mouseY) / (pY1 - y0) * (hi - lo);
                Ui.tag(g, font, Fmt.money(mp), x1 + 1, mouseY, 0xFF363A45, 0xFFE6EDF3);
            }
            if (hover >= 0) {
                String tl = Fmt.time(candles.get(hover).start());
                int tw = font.width(tl);
                // The time tag is centred on the pointer but clamped to stay inside the plot
                // width.
                int tx = Math.max(x0, Math.min(x1 - tw - 6, mouseX - tw / 2 - 3));
                g.fill(tx, y1 + 2, tx + tw + 6, y1 + 14, 0xFF363A45);
                Ui.text(g, font, tl, tx + 3, y1 + 4, 0xFFE6EDF3);
            }
        }
    }

    /** Polyline for a whole indicator series over the visible window. */
    private void drawSeries(GuiGraphicsExtractor g, double[] v, int start, int end, double lo, double hi, int color) {
        int px = Integer.MIN_VALUE, pyv = 0;
        for (int i = start; i < end; i++) {
            // Non-positive values (indicator warm-up) break the line, just like the MA line.
            if (v[i] <= 0) { px = Integer.MIN_VALUE; continue; }
            int cx = cxOf(i, end), yy = py(v[i], lo, hi);
            if (px != Integer.MIN_VALUE) Ui.line(g, px, pyv, cx, yy, color);
            px = cx; pyv = yy;
        }
    }

    /** Signal box in the chart's top-right corner (learning strategy output). */
    private void drawStrategy(GuiGraphicsExtractor g) {
        String act;
        int col;
        // Any state other than BUY, SELL or HOLD is shown as WAIT in grey.
        switch (strat.now()) {
            case BUY -> { act = L.t("BUY", "KAUFEN"); col = 0xFF26A69A; }
            case SELL -> { act = L.t("SELL", "VERKAUFEN"); col = 0xFFEF5350; }
            case HOLD -> { act = L.t("HOLD", "HALTEN"); col = 0xFF42A5F5; }
            default -> { act = L.t("WAIT", "ABWARTEN"); col = 0xFF8B949E; }
        }
        String l1 = L.t("AI signal: ", "KI-Signal: ") + act + " · " + Math.round(strat.confidence() * 100) + "%";
        // Backtest returns appear only once the strategy has learned from at least 10 points;
        // before that a learning note takes their place.
        String l2 = strat.learnedFrom() < 10
                ? L.t("§8learning… needs more candles", "§8lernt noch… braucht mehr Kerzen")
                : L.t("§7Backtest ", "§7Backtest ") + (strat.strategyReturn() >= 0 ? "§a" : "§c")
                + Fmt.pct(strat.strategyReturn() * 100) + L.t(" §7vs hold ", " §7vs Halten ")
                + (strat.holdReturn() >= 0 ? "§a" : "§c") + Fmt.pct(strat.holdReturn() * 100);
        String l3 = strat.trades() > 0
                ? "§8" + strat.trades() + L.t(" trades · ", " Trades · ") + Math.round(strat.winRate() * 100) + L.t("% winners", "% Gewinner") : "";
        int w = Math.max(font.width(l1), Math.max(font.width(l2), font.width(l3))) + 10;
        // The box is 25 px tall with two lines and 35 px with the trade line; it is right-aligned
        // 3 px inside the plot.
        int bx1 = x1 - 3, bx0 = bx1 - w, by0 = y0 + 2, by1 = by0 + (l3.isEmpty() ? 25 : 35);
        // The border comes from filling a 1 px larger box in the signal colour before the dark
        // fill.
        g.fill(bx0 - 1, by0 - 1, bx1 + 1, by1 + 1, col);     // border in signal color
        g.fill(bx0, by0, bx1, by1, 0xEE131722);
        Ui.text(g, font, l1, bx0 + 5, by0 + 4, col);
        Ui.text(g, font, l2, bx0 + 5, by0 + 14, 0xFFE6EDF3);
        if (!l3.isEmpty()) Ui.text(g, font, l3, bx0 + 5, by0 + 24, 0xFFE6EDF3);
    }

    /** Toggle list for the indicators (click toggles, stays open). */
    private void drawIndicatorMenu(GuiGraphicsExtractor g, int mx, int my) {
        int w = 0;
        for (String[] i : IND) w = Math.max(w, font.width(indName(i[0])));
        // The right edge lines up with the Indicators button's right edge, and the width fits the
        // widest name plus room for the swatch.
        imX1 = mX1 - 82 - 4;
        imX0 = imX1 - w - 42;
        imY0 = tfY + 18;
        // 20 px of header and padding plus 14 px per row; the 12 rows give 188 px.
        imY1 = imY0 + 20 + IND.length * 14;
        g.fill(imX0 - 1, imY0 - 1, imX1 + 1, imY1 + 1, 0xFF58A6FF);
        g.fill(imX0, imY0, imX1, imY1, 0xF5161B22);
        Ui.text(g, font, L.t("§lIndicators", "§lIndikatoren"), imX0 + 6, imY0 + 4, 0xFFE6EDF3);
        for (int r = 0; r < IND.length; r++) {
            String id = IND[r][0];
            int y = imY0 + 16 + r * 14;
            if (Ui.in(mx, my, imX0, y, imX1, y + 14))
                g.fill(imX0 + 1, y, imX1 - 1, y + 14, 0x18FFFFFF);
            boolean o = on(id);
            // Locked rows are greyed; mouseClicked ignores them while the AI switch is off.
            boolean locked = isAiChild(id) && !AhCharts.STORE.indicator("ai", true);
            int bx = imX0 + 6 + (isAiChild(id) ? 8 : 0); // AI features get a small indent
            // An on indicator shows a filled swatch in its colour, and an off one shows a hollow
            // grey box.
            g.fill(bx, y + 3, bx + 8, y + 11, o ? indColor(id) : 0xFF30363D);
            if (!o) g.fill(bx + 1, y + 4, bx + 7, y + 10, 0xFF161B22);
            Ui.text(g, font, indName(id).trim(), bx + 14, y + 3, locked ? 0xFF5A636E : (o ? 0xFFE6EDF3 : 0xFF8B949E));
        }
    }

    /** Colored axis price tag, skipped if not near the visible chart area. */
    private void axisTag(GuiGraphicsExtractor g, String s, int y, int bg, int fg) {
        // Tags more than 2 px outside the price pane are dropped, so off-range prices don't pile
        // up at the axis edge.
        if (y < y0 - 2 || y > pY1 + 2) return;
        Ui.tag(g, font, s, x1 + 1, y, bg, fg);
    }

    /** Chart x-center for candle slot i of the visible window. */
    private int cxOf(int i, int end) { return x1 - (end - i) * candleW + candleW / 2; }

    private void drawPosition(GuiGraphicsExtractor g) {
        int x = mX0 + 8;
        int y = bY0 + 7;
        // Market items show only a note, because trades can only be recorded for watchlist items.
        if (Store.isMarket(ticker)) {
            Ui.text(g, font, L.t("AUTO-SAVED ITEM", "AUTOMATISCH GESPEICHERT"), x, y, 0xFF8B949E);
            Ui.text(g, font, L.t("§7Seen in the AH or your inventory. To record trades,",
                    "§7Im AH oder Inventar gesehen. Um Trades einzutragen,"), x, y + 14, 0xFF8B949E);
            Ui.text(g, font, L.t("§7put it on your watchlist (history is kept).",
                    "§7auf die Watchlist setzen (Verlauf bleibt erhalten)."), x, y + 26, 0xFF8B949E);
            return;
        }
        Ui.text(g, font, "POSITION", x, y, 0xFF8B949E);
        // The empty hint shows when nothing is held and nothing has been realized.
        if (position == null || (position.qty == 0 && position.realized == 0)) {
            Ui.text(g, font, L.t("§7No investment in this item yet.", "§7Noch keine Investition in dieses Item."), x, y + 14, 0xFF8B949E);
            Ui.text(g, font, L.t("§8Click §aAdd purchase§8 on the right.", "§8Rechts auf §aKauf eintragen§8 klicken."), x, y + 26, 0xFF5A636E);
            return;
        }
        // The second column starts at least 150 px right of the first.
        int col2 = x + Math.max(150, (mX1 - mX0 - 110) / 2);
        Ui.text(g, font, L.t("§7Amount §f", "§7Menge §f") + position.qty + L.t(" pcs", " Stk"), x, y + 14, 0xFFE6EDF3);
        Ui.text(g, font, L.t("§7Avg buy §f", "§7Ø Kauf §f") + Fmt.money(position.avg())
                + L.t("  §7Invested §f", "  §7Einsatz §f") + Fmt.money(position.cost), x, y + 26, 0xFFE6EDF3);
        // Value and profit need both a held quantity and a live floor price; without the price a
        // hint is shown instead.
        if (position.qty > 0 && position.floor > 0) {
            double u = position.unrealized();
            Ui.text(g, font, L.t("§7Value (live) §f", "§7Wert (live) §f") + Fmt.money(position.value()), col2, y, 0xFFE6EDF3);
            Ui.text(g, font, L.t("§7Profit ", "§7Gewinn ") + (u >= 0 ? "§a" : "§c") + "§l" + Fmt.signed(u)
                    + " §r" + (u >= 0 ? "§a" : "§c") + "(" + Fmt.pct(position.unrealizedPct()) + ")", col2, y + 14, 0xFFE6EDF3);
        } else if (position.qty > 0) {
            Ui.text(g, font, L.t("§8No live price yet – open /ah", "§8Noch kein Live-Preis – öffne /ah"), col2, y + 14, 0xFF5A636E);
        }
        if (position.qty > 0 && position.sell > 0)
            Ui.text(g, font, L.t("§7Sell now §6", "§7Sofort verkaufen §6") + Fmt.money(position.sellValue()), x + 110, y + 14, 0xFFE6EDF3);
        if (position.realized != 0)
            Ui.text(g, font, L.t("§7Realized ", "§7Realisiert ") + (position.realized >= 0 ? "§a" : "§c")
                    + Fmt.signed(position.realized), col2, y + 26, 0xFFE6EDF3);
    }

    /**
     * Linear map with lo at pY1 and hi at y0. Example: pY1 200, y0 100 and range 50..150 put 100
     * at 150; prices outside the range land outside the pane and rely on clipping.
     */
    private int py(double p, double lo, double hi) {
        return pY1 - (int) Math.round((p - lo) / (hi - lo) * (pY1 - y0));
    }
}
