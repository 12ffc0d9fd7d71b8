/*
 * Portfolio table: takes a snapshot of every position from the store in init and lists them in 20
 * px rows that scroll with the mouse wheel. Columns are right-aligned at fixed offsets from the
 * panel's right edge. The footer sums cost, value, open and realised profit over all positions,
 * not just the visible rows. layout() computes the panel bounds, the list top and the visible row
 * count, and runs in init and in both draw methods.
 */
package dev.fendario.ahcharts;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** All positions with amount, average, live value and open/realised profit, plus the total. */
public class PortfolioScreen extends Screen {
    private static final int ROW_H = 20;

    private final Screen parent;
    /**
     * Starts empty and is filled only in init, so position changes made elsewhere appear only
     * after init runs again.
     */
    private List<Portfolio.Position> all = List.of();
    /**
     * Index of the first visible position.
     */
    private int scroll = 0;
    private int px0, px1, py0, py1, listY0, rows;

    public PortfolioScreen(Screen parent) {
        super(Component.literal("Portfolio"));
        this.parent = parent;
    }

    private void layout() {
        int w = Math.min(520, width - 20);
        px0 = (width - w) / 2;
        px1 = px0 + w;
        py0 = 14;
        py1 = height - 14;
        listY0 = py0 + 40;
        // Rows fill the space between listY0 and 56 px above the bottom, with at least one. With a
        // 300 px tall screen, py1 = 286 and listY0 = 54, giving (286 - 56 - 54) / 20 = 8 rows.
        rows = Math.max(1, (py1 - 56 - listY0) / ROW_H);
    }

    @Override
    protected void init() {
        layout();
        all = Portfolio.all(AhCharts.STORE);
        addRenderableWidget(Button.builder(Component.literal(L.t("Back", "Zurück")), b -> onClose())
                .bounds(px1 - 90, py1 - 26, 80, 18).build());
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Each wheel event moves by one row; scrolling up (positive sy) lowers scroll. The result
        // stays between 0 and size - rows, so with 12 positions and 8 rows, scroll ranges from 0
        // to 4.
        scroll = Math.max(0, Math.min(Math.max(0, all.size() - rows), scroll - (int) Math.signum(sy)));
        return true;
    }

    private static String color(double v) {
        // Zero counts as a gain and is shown green.
        return v >= 0 ? "§a" : "§c";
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
        super.extractRenderState(g, mouseX, mouseY, a);
        Ui.text(g, font, "§lPortfolio", px0 + 10, py0 + 9, 0xFFE6EDF3);
        if (all.isEmpty()) {
            Ui.text(g, font, L.t("No positions yet. Chart → Add purchase.", "Noch keine Positionen. Chart → Kauf eintragen."),
                    px0 + 10, listY0, 0xFF8B949E);
            return;
        }
        // Right edges of the number columns.
        int cQty = px1 - 300, cAvg = px1 - 240, cVal = px1 - 175, cOpen = px1 - 75, cReal = px1 - 10;
        int hy = listY0 - 13;
        Ui.text(g, font, "Item", px0 + 30, hy, 0xFF8B949E);
        Ui.textRight(g, font, L.t("Amount", "Menge"), cQty, hy, 0xFF8B949E);
        Ui.textRight(g, font, L.t("Avg", "Ø Kauf"), cAvg, hy, 0xFF8B949E);
        Ui.textRight(g, font, L.t("Value", "Wert"), cVal, hy, 0xFF8B949E);
        Ui.textRight(g, font, L.t("Open", "Offen"), cOpen, hy, 0xFF8B949E);
        Ui.textRight(g, font, L.t("Realised", "Realisiert"), cReal, hy, 0xFF8B949E);
        // A one-pixel separator under the header row.
        g.fill(px0 + 1, listY0 - 3, px1 - 1, listY0 - 2, 0xFF30363D);

        // Stops at the visible row count or at the end of the list, whichever comes first.
        for (int r = 0; r < rows && scroll + r < all.size(); r++) {
            Portfolio.Position p = all.get(scroll + r);
            int y = listY0 + r * ROW_H;
            if (Ui.in(mouseX, mouseY, px0, y, px1, y + ROW_H)) g.fill(px0 + 1, y, px1 - 1, y + ROW_H, 0x18FFFFFF);
            Ui.item(g, AhCharts.STORE.itemId(p.ticker), AhCharts.STORE.variant(p.ticker), px0 + 8, y + 2);
            // The label may run up to 50 px short of the Amount column's right edge.
            Ui.text(g, font, Ui.fit(font, AhCharts.STORE.label(p.ticker), cQty - 50 - px0 - 30), px0 + 30, y + 6, 0xFFE6EDF3);
            Ui.textRight(g, font, String.valueOf(p.qty), cQty, y + 6, 0xFFE6EDF3);
            // Average, value and open profit only exist while pieces are held, the last two
            // only with a known AH price.
            String avg = p.qty > 0 ? Fmt.money(p.avg()) : "§8–";
            String val = p.qty > 0 && p.floor > 0 ? Fmt.money(p.value()) : "§8–";
            // Three cases: nothing held gives a dash, a missing AH price (floor 0 or less) gives a
            // notice, and otherwise the signed profit is shown with its percentage.
            String open = p.qty == 0 ? "§8–" : p.floor <= 0 ? L.t("§8no AH price", "§8kein AH-Preis")
                    : color(p.unrealized()) + Fmt.signed(p.unrealized()) + " §7" + Fmt.pct(p.unrealizedPct());
            Ui.textRight(g, font, avg, cAvg, y + 6, 0xFFE6EDF3);
            Ui.textRight(g, font, val, cVal, y + 6, 0xFFE6EDF3);
            Ui.textRight(g, font, open, cOpen, y + 6, 0xFFE6EDF3);
            // Realised profit is shown even when no pieces remain held; only an exact zero shows a
            // dash.
            Ui.textRight(g, font, p.realized != 0 ? color(p.realized) + Fmt.signed(p.realized) : "§8–", cReal, y + 6, 0xFFE6EDF3);
        }
        // The range is 1-based: scroll 4, 8 rows and 12 positions read "5-12/12".
        if (all.size() > rows)
            Ui.textRight(g, font, (scroll + 1) + "-" + Math.min(all.size(), scroll + rows) + "/" + all.size()
                    + L.t("  (scroll)", "  (Mausrad)"), px1 - 100, py1 - 21, 0xFF5A636E);

        // Same sums as /ahc portfolio: open plus realised gives the total.
        double cost = 0, value = 0, unreal = 0, real = 0;
        // Runs over the whole list, including rows scrolled out of view.
        for (Portfolio.Position p : all) {
            cost += p.cost;
            value += p.value();
            unreal += p.unrealized();
            real += p.realized;
        }
        Ui.text(g, font, Ui.fit(font, L.t("§7Invested §f", "§7Einsatz §f") + Fmt.money(cost)
                + L.t("  §7Value §f", "  §7Wert §f") + Fmt.money(value)
                + L.t("  §7Open ", "  §7Offen ") + color(unreal) + Fmt.signed(unreal)
                + L.t("  §7Realised ", "  §7Realisiert ") + color(real) + Fmt.signed(real), px1 - px0 - 20),
                px0 + 10, py1 - 44, 0xFFE6EDF3);
        // The total is open plus realised profit, coloured by its sign.
        Ui.text(g, font, L.t("§6Total ", "§6Gesamt ") + color(unreal + real) + "§l" + Fmt.signed(unreal + real),
                px0 + 10, py1 - 21, 0xFFE6EDF3);
    }
}
