/*
 * Help screen that reports whether the store's "ai" indicator is on and explains the buy-pressure
 * pane, the strategy signals and the troll filter, optionally headed by the selected item and
 * ending with its learned usual price. layout() derives the panel bounds from the current screen
 * size and runs in init and in both draw methods, so each frame uses the current size. init adds
 * only a Back button, which returns to the parent screen. Drawing stacks content downward on a
 * running y coordinate, and section() returns the y where the next block starts.
 */
package dev.fendario.ahcharts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Explains the chart's AI features for the selected item and shows whether they are on. */
public class AiScreen extends Screen {
    /**
     * Screen restored by onClose, so Back and Escape both lead here.
     */
    private final Screen parent;
    private final String ticker;
    /**
     * Panel left, right, top and bottom edges, rewritten by every layout() call.
     */
    private int px0, px1, py0, py1;

    /** ticker may be null (no item selected). */
    public AiScreen(Screen parent, String ticker) {
        super(Component.literal("AI help"));
        this.parent = parent;
        this.ticker = ticker;
    }

    /**
     * Width is capped at 460 but keeps a 10 px margin on each side. With a 300 px wide screen, w =
     * 280, px0 = 10 and px1 = 290.
     */
    private void layout() {
        int w = Math.min(460, width - 20);
        px0 = (width - w) / 2;
        px1 = px0 + w;
        py0 = 14;
        py1 = height - 14;
    }

    @Override
    protected void init() {
        layout();
        // The button is placed from the bounds computed just above, 10 px in from the right edge
        // and 26 px up from the bottom.
        addRenderableWidget(Button.builder(Component.literal(L.t("Back", "Zurück")), b -> onClose())
                .bounds(px1 - 90, py1 - 26, 80, 18).build());
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing while this screen is open.
        return false;
    }

    /** Word-wraps plain text (no § codes) to w pixels. */
    private List<String> wrap(String s, int w) {
        // Greedy wrap: words join the current line until the next one would exceed w, then the
        // line is flushed. Empty input gives an empty list, because the single empty word never
        // makes cur non-empty.
        List<String> out = new ArrayList<>();
        String cur = "";
        for (String word : s.split(" ")) {
            String next = cur.isEmpty() ? word : cur + " " + word;
            // The non-empty check puts a word wider than w alone on its own line instead of
            // emitting an empty line before it.
            if (!cur.isEmpty() && font.width(next) > w) {
                out.add(cur);
                cur = word;
            } else cur = next;
        }
        if (!cur.isEmpty()) out.add(cur);
        return out;
    }

    /** Heading in its colour, then the wrapped body; returns the y below it. */
    private int section(GuiGraphicsExtractor g, String head, int color, String body, int y) {
        Ui.text(g, font, "§l" + head, px0 + 10, y, color);
        y += 12;
        // Body lines are indented to px0 + 18 and wrapped to the panel width minus 30, so they end
        // 12 px before the right edge. A 460 px panel wraps at 430 px.
        for (String l : wrap(body, px1 - px0 - 30)) {
            Ui.text(g, font, l, px0 + 18, y, 0xFF8B949E);
            y += 10;
        }
        // The extra 6 px leave a gap before the next heading.
        return y + 6;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        layout();
        g.fill(0, 0, width, height, 0xF00D1117);
        Ui.panel(g, px0, py0, px1, py1);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        layout();
        // super draws the added widgets, so the Back button is drawn before the text below.
        super.extractRenderState(g, mouseX, mouseY, a);
        // This flag picks the on/off label and decides whether the notice below is drawn.
        boolean on = AhCharts.STORE.indicator("ai", true);
        Ui.text(g, font, L.t("§lAI features", "§lKI-Funktionen"), px0 + 10, py0 + 9, 0xFFAB47BC);
        Ui.textRight(g, font, (on ? L.t("§aon", "§aan") : L.t("§coff", "§caus")) + " §8(/ahc ai on|off)",
                px1 - 10, py0 + 9, 0xFFE6EDF3);
        // Content starts 24 px below the panel top, under the title row.
        int y = py0 + 24;
        // The item row appears only when a ticker was given and takes 22 px.
        if (ticker != null) {
            Ui.item(g, AhCharts.STORE.itemId(ticker), AhCharts.STORE.variant(ticker), px0 + 10, y);
            Ui.text(g, font, Ui.fit(font, AhCharts.STORE.label(ticker), px1 - px0 - 42), px0 + 32, y + 4, 0xFFE6EDF3);
            y += 22;
        }
        // The notice adds 16 px.
        if (!on) {
            Ui.text(g, font, L.t("§eOff: the chart hides the parts below.", "§eAus: der Chart blendet das Folgende aus."),
                    px0 + 10, y, 0xFFE6EDF3);
            y += 16;
        }
        y = section(g, L.t("Buy pressure", "Kaufdruck (Buy Pressure)"), 0xFF26C6DA, L.t(
                "Pane under the chart, 0 to 100. Above 50 buyers dominate, below 50 sellers. A small model "
                        + "learns from this item's own history (price moves, listing count, distance to the average, "
                        + "sell-back price) and scores each step before it happens; the hit rate shows once 15 steps are scored.",
                "Bereich unter dem Chart, 0 bis 100. Über 50 überwiegen Käufer, unter 50 Verkäufer. Ein kleines Modell "
                        + "lernt aus dem Verlauf dieses Items (Preisbewegung, Angebotszahl, Abstand zum Durchschnitt, "
                        + "Verkaufspreis) und bewertet jeden Schritt vorher; die Trefferquote erscheint ab 15 bewerteten Schritten."), y);
        y = section(g, L.t("Strategy signals", "Strategie-Signale"), 0xFF66BB6A, L.t(
                "Arrows on the candles and the BUY / SELL / HOLD / WAIT box with its confidence. The backtest "
                        + "line compares the strategy's return on the recorded history with simply holding, "
                        + "plus its number of trades and winners. Needs enough candles to learn.",
                "Pfeile an den Kerzen und die Box KAUFEN / VERKAUFEN / HALTEN / ABWARTEN mit Sicherheit. Die Backtest-"
                        + "Zeile vergleicht die Rendite der Strategie im bisherigen Verlauf mit einfachem Halten, "
                        + "dazu Anzahl Trades und Gewinner. Braucht genug Kerzen zum Lernen."), y);
        // The price limit is read from the store every frame, so the text shows its current value.
        y = section(g, L.t("Troll filter", "Troll-Filter"), 0xFFAB47BC, L.t(
                "Offers above " + Fmt.money(AhCharts.STORE.maxUnitPrice()) + " per piece are ignored (/ahc market max). "
                        + "Prices 3x off the usual price need confirmation before they count.",
                "Angebote über " + Fmt.money(AhCharts.STORE.maxUnitPrice()) + " pro Stück werden ignoriert (/ahc market max). "
                        + "Preise 3x weg vom üblichen Preis zählen erst nach Bestätigung."), y);
        // This line is drawn at y - 2, inside the 6 px gap that section() left after the
        // troll-filter text.
        if (ticker != null) {
            TrollGuard.Norm nm = AhCharts.STORE.learnedPrice(ticker);
            Ui.text(g, font, Ui.fit(font, nm != null
                    ? L.t("§7Learned usual price (30 days) §f", "§7Gelernter üblicher Preis (30 Tage) §f") + Fmt.money(nm.usual())
                            + L.t(" §7· troll above §f", " §7· Troll über §f") + Fmt.money(nm.limit())
                    : L.t("§8No usual price learned for this item yet.", "§8Für dieses Item noch kein üblicher Preis gelernt."),
                    px1 - px0 - 28), px0 + 18, y - 2, 0xFFE6EDF3);
        }
    }
}
