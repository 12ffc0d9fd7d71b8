/*
 * Lets the player record a purchase or sale of one tracked item as a quantity and a unit price,
 * then returns to the screen it was opened from. The init method builds two text boxes and two
 * buttons at positions from layout. The boxes' responders copy each edit into string fields, so
 * the typed text survives when the widgets are rebuilt. Save, either by button or by Enter, checks
 * both values, stores a trade stamped with the current time and closes. On bad input it sets a
 * note that the render pass shows in red.
 */
package dev.fendario.ahcharts;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** Records a purchase or a sale of the chart's item: amount and unit price. */
public class TradeScreen extends Screen {
    /**
     * Screen that onClose returns to, whether the trade was saved or cancelled.
     */
    private final Screen parent;
    private final String ticker;
    private final boolean buy;
    private EditBox amount, price;
    /**
     * Typed text kept outside the boxes so a later init can refill the rebuilt boxes; the amount
     * starts at "1".
     */
    private String amountText = "1", priceText = "";
    /**
     * Error line drawn under the fields; an empty string means nothing is shown.
     */
    private String note = "";
    /**
     * Panel bounds, recomputed by layout from the current screen size.
     */
    private int px0, px1, py0, py1;

    public TradeScreen(Screen parent, String ticker, boolean buy) {
        super(Component.literal(buy ? "Add purchase" : "Add sale"));
        this.parent = parent;
        this.ticker = ticker;
        this.buy = buy;
    }

    private void layout() {
        // Panel is at most 300 wide with 10 px kept free on each side; a 200 wide screen gives w
        // 180, px0 10, px1 190. Its top stays at least 10, so a 100 high screen gives (100 - 150)
        // / 2 = -25, raised to 10.
        int w = Math.min(300, width - 20);
        px0 = (width - w) / 2;
        px1 = px0 + w;
        py0 = Math.max(10, (height - 150) / 2);
        py1 = py0 + 150;
    }

    @Override
    protected void init() {
        // Runs before the widgets are built because every position below is taken from px0, px1,
        // py0 and py1.
        layout();
        // Box starts 110 px into the panel, after the label column, and stops 10 px before the
        // right edge; a 300 wide panel gives 180 px.
        amount = new EditBox(font, px0 + 110, py0 + 46, px1 - px0 - 120, 18, Component.literal("Amount"));
        amount.setMaxLength(9);
        amount.setValue(amountText);
        amount.setResponder(v -> amountText = v);
        addRenderableWidget(amount);
        price = new EditBox(font, px0 + 110, py0 + 70, px1 - px0 - 120, 18, Component.literal("Price"));
        price.setMaxLength(20);
        price.setHint(Component.literal(L.t("e.g. 250k, 1.5m", "z.B. 250k, 1.5m")));
        price.setValue(priceText);
        price.setResponder(v -> priceText = v);
        addRenderableWidget(price);
        // Price gets the focus because the amount already holds a usable default.
        setInitialFocus(price);

        // Two equal buttons with 10 px outer margins and a 5 px gap: a 300 wide panel gives (300 -
        // 25) / 2 = 137.
        int bw = (px1 - px0 - 25) / 2;
        addRenderableWidget(Button.builder(Component.literal(L.t("Cancel", "Abbrechen")), b -> onClose())
                .bounds(px0 + 10, py1 - 26, bw, 18).build());
        addRenderableWidget(Button.builder(Component.literal(L.t("§aSave", "§aSpeichern")), b -> save())
                .bounds(px1 - 10 - bw, py1 - 26, bw, 18).build());
    }

    /** Records the trade, or leaves a note when amount or price can't be read. */
    private void save() {
        int qty;
        double unit;
        try {
            // parseInt rejects decimals, suffixes and blanks; zero and negatives are sent through
            // the same catch so they get the same note.
            qty = Integer.parseInt(amountText.trim());
            if (qty < 1) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            note = L.t("Can't read amount. Use a whole number, e.g. 3", "Menge nicht lesbar. Ganze Zahl, z.B. 3");
            return;
        }
        try {
            // A NumberFormatException from Fmt.parsePrice is the only failure handled here.
            unit = Fmt.parsePrice(priceText);
        } catch (NumberFormatException e) {
            note = L.t("Can't read price. Examples: 250k, 1.5m", "Preis nicht lesbar. Beispiele: 250k, 1.5m");
            return;
        }
        // Only reached when both values parsed; the trade gets the current wall-clock time as its
        // timestamp.
        AhCharts.STORE.addTrade(new Data.Trade(ticker, System.currentTimeMillis(), buy, qty, unit));
        onClose();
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
    public boolean keyPressed(KeyEvent e) {
        // Main and keypad Enter both save, and returning true keeps the key from reaching the
        // focused box; any other key goes to the default handling.
        if (e.key() == GLFW.GLFW_KEY_ENTER || e.key() == GLFW.GLFW_KEY_KP_ENTER) { // Enter saves
            save();
            return true;
        }
        return super.keyPressed(e);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // Recomputed on each draw so the panel follows the current screen size.
        layout();
        g.fill(0, 0, width, height, 0xF00D1117);
        Ui.panel(g, px0, py0, px1, py1);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        layout();
        // Widgets are drawn first, then the labels and texts below them.
        super.extractRenderState(g, mouseX, mouseY, a);
        Ui.item(g, AhCharts.STORE.itemId(ticker), AhCharts.STORE.variant(ticker), px0 + 10, py0 + 8);
        String title = buy ? L.t("§aAdd purchase", "§aKauf eintragen") : L.t("§cAdd sale", "§cVerkauf eintragen");
        Ui.text(g, font, title, px0 + 32, py0 + 7, 0xFFE6EDF3);
        Ui.text(g, font, Ui.fit(font, AhCharts.STORE.label(ticker), px1 - px0 - 42), px0 + 32, py0 + 18, 0xFF8B949E);
        Data.Ticker info = AhCharts.STORE.tickerInfo(ticker);
        // The current AH price is shown only when ticker info exists and its lastFloor is
        // positive.
        if (info != null && info.lastFloor > 0)
            Ui.textRight(g, font, L.t("§7AH now §f", "§7AH jetzt §f") + Fmt.money(info.lastFloor), px1 - 10, py0 + 7, 0xFFE6EDF3);
        Ui.text(g, font, L.t("Amount", "Menge"), px0 + 10, py0 + 51, 0xFF8B949E);
        Ui.text(g, font, L.t("Unit price", "Stückpreis"), px0 + 10, py0 + 75, 0xFF8B949E);
        // Note is cut to the panel's inner width so a long message can't run past the border.
        if (!note.isEmpty()) Ui.text(g, font, Ui.fit(font, note, px1 - px0 - 20), px0 + 10, py0 + 98, 0xFFEF5350);
    }
}
