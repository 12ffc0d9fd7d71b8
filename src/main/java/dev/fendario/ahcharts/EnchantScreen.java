/*
 * Lets the player pick required enchantments, each with a minimum level, for one item, then
 * registers the item as a ticker and moves to a chart screen. init builds the buttons from the
 * geometry that layout computes. layout runs again before every background and foreground pass, so
 * the panel follows size changes. The rows come from Enchants, either the item's fitting
 * enchantments or all of them. Clicks edit the insertion-ordered selected map, rendering reads it
 * and add passes it on. Cancel goes back to the picker screen.
 */
package dev.fendario.ahcharts;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Enchantment picker. Lists the enchantments the selected item can carry (or all
 * of them), each with a minimum level, and adds the item as a ticker either with
 * the picked enchantments or without any requirement.
 */
public class EnchantScreen extends Screen {

    /**
     * Height in pixels of one list row; click mapping, scroll limits and drawing all multiply or
     * divide by it, so they stay aligned only while they share it.
     */
    private static final int ROW_H = 18;

    /**
     * Receives the new ticker: reused and told to select it if it is a ChartScreen, otherwise
     * replaced by a new ChartScreen.
     */
    private final Screen chartParent;
    /**
     * Shown again on Cancel or close.
     */
    private final Screen pickerParent;
    private final ItemDb.Entry item;
    /**
     * Picked enchantment id to minimum level; an entry exists only while that row is ticked, and
     * every change passes the conflict check in mouseClicked, so no two entries conflict.
     */
    private final Map<String, Integer> selected = new LinkedHashMap<>();
    private boolean showAll = false;
    /**
     * Never left empty by refreshList, because the fallback is the full table.
     */
    private List<Enchants.Ench> list;
    /**
     * Index of the first visible row, clamped by mouseScrolled to 0 through list.size() minus
     * rows.
     */
    private int scroll = 0;
    /**
     * Cleared on every row click and shown in the footer instead of the selection summary while
     * non-empty.
     */
    private String note = "";

    private Button allBtn;
    private Button addBtn;
    /**
     * Panel edges, top of the list and visible row count, all recomputed by layout.
     */
    private int px0, px1, py0, py1, listY0, rows;

    public EnchantScreen(Screen pickerParent, Screen chartParent, ItemDb.Entry item) {
        super(Component.literal("Enchantments"));
        this.pickerParent = pickerParent;
        this.chartParent = chartParent;
        this.item = item;
    }

    /**
     * The panel is at most 320 wide, keeps 10 pixels per side on narrow windows and is centred.
     * The list starts 44 below the panel top and stops 56 above the bottom for the footer and
     * buttons. Example: height 300 gives py1 286, listY0 58 and rows (286-56-58)/18 = 9; rows
     * never drops below 1.
     */
    private void layout() {
        int w = Math.min(320, width - 20);
        px0 = (width - w) / 2;
        px1 = px0 + w;
        py0 = 14;
        py1 = height - 14;
        listY0 = py0 + 44;
        rows = Math.max(1, (py1 - 56 - listY0) / ROW_H);
    }

    /**
     * An item with no known enchantments gets an empty list from forItem, so it falls back to the
     * full list and picks remain possible.
     */
    private void refreshList() {
        list = showAll ? Enchants.all() : Enchants.forItem(item.id);
        if (list.isEmpty()) list = Enchants.all();
    }

    @Override
    protected void init() {
        layout();
        refreshList();
        // Scroll resets because the new list may be shorter than the old offset; the picks survive
        // the toggle even when they are absent from the new list.
        allBtn = addRenderableWidget(Button.builder(Component.literal(allLabel()), b -> {
            showAll = !showAll;
            scroll = 0;
            refreshList();
            b.setMessage(Component.literal(allLabel()));
        }).bounds(px1 - 110, py0 + 8, 100, 16).build());

        int bottom = py1 - 26;
        // Three equal buttons share the width minus 10 pixels of margin per side and two 5-pixel
        // gaps; e.g. a 320 wide panel gives bw (320-30)/3 = 96.
        int bw = (px1 - px0 - 30) / 3;
        addRenderableWidget(Button.builder(Component.literal(L.t("Cancel", "Abbrechen")), b -> onClose())
                .bounds(px0 + 10, bottom, bw, 18).build());
        // Adds the item with no requirement even when rows are ticked.
        addRenderableWidget(Button.builder(Component.literal(L.t("Any enchants", "Egal welche")), b -> add(false))
                .bounds(px0 + 15 + bw, bottom, bw, 18).build());
        // Its label carries the pick count, so mouseClicked resets the text after each change.
        addBtn = addRenderableWidget(Button.builder(Component.literal(addLabel()), b -> add(true))
                .bounds(px0 + 20 + bw * 2, bottom, bw, 18).build());
    }

    private String allLabel() {
        return showAll ? L.t("Only fitting", "Nur passende") : L.t("Show all", "Alle zeigen");
    }

    private String addLabel() {
        return selected.isEmpty()
                ? "§7" + L.t("Add", "Hinzufügen")
                : "§a" + L.t("Add", "Hinzufügen") + " (" + selected.size() + ")";
    }

    /**
     * add(true) with nothing picked falls through to the plain ticker. With picks, the key is the
     * item key plus " #" and the sorted suffix, e.g. {unbreaking 3, sharpness 5} gives "
     * #sharpness5+unbreaking3". That key is what the chart screen is told to select.
     */
    private void add(boolean withEnchants) {
        String key;
        if (withEnchants && !selected.isEmpty()) {
            AhCharts.STORE.addTicker(item.key, item.name, item.id, item.idOnly, selected);
            key = Store.key(item.key + " #" + Enchants.suffix(selected));
        } else {
            AhCharts.STORE.addTicker(item.key, item.name, item.id, item.idOnly);
            key = Store.key(item.key);
        }
        if (chartParent instanceof ChartScreen cs) {
            cs.select(key);
            minecraft.gui.setScreen(cs);
        } else {
            minecraft.gui.setScreen(new ChartScreen(key));
        }
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(pickerParent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        // Widgets get the click first, so a button press never also counts as a row click.
        if (super.mouseClicked(e, doubleClick)) return true;
        double mx = e.x(), my = e.y();
        // Only the band of visible rows is handled, from listY0 down rows*ROW_H pixels and across
        // the panel width.
        if (!Ui.in(mx, my, px0, listY0, px1, listY0 + rows * ROW_H)) return false;
        // Example: listY0 58 and a click at y 95 give row (95-58)/18 = 2, plus the scroll offset.
        int i = scroll + (int) ((my - listY0) / ROW_H);
        // Blank rows below the end of a short list are ignored.
        if (i < 0 || i >= list.size()) return false;
        Enchants.Ench en = list.get(i);

        // Level controls: "-" on the left of the level, "+" on the right. Only for leveled enchants.
        int minusX = px1 - 58, plusX = px1 - 22;
        // These x positions match the signs drawn in extractRenderState; both places must change
        // together. cur is null while the row is unticked.
        Integer cur = selected.get(en.id());
        note = "";
        // Each sign has a 14-pixel wide zone, and the vertical bounds passed span the screen,
        // because the row is already known. Minus on an unticked row does nothing, and minus at
        // level 1 unticks.
        if (en.max() > 1 && Ui.in(mx, my, minusX - 2, 0, minusX + 12, 99999)) {
            if (cur != null) {
                if (cur <= 1) selected.remove(en.id());
                else selected.put(en.id(), cur - 1);
            }
        } else if (en.max() > 1 && Ui.in(mx, my, plusX - 2, 0, plusX + 12, 99999)) {
            // Plus ticks an unticked row at level 1, otherwise it raises the level up to max, e.g.
            // Sharpness at 5 stays 5.
            selected.put(en.id(), cur == null ? 1 : Math.min(en.max(), cur + 1));
        } else {
            // Anywhere else on the row: toggle on/off.
            if (cur != null) selected.remove(en.id());
            else selected.put(en.id(), en.max());
        }

        // Mutually exclusive enchants can't be combined on one item. If the pick
        // above clashes (e.g. Sharpness + Smite), drop the earlier one and say so.
        if (selected.containsKey(en.id())) {
            // Only the row just changed is checked, which keeps the map free of conflicting pairs.
            // Every conflicting pick is removed, but the note names only the first.
            List<String> gone = Enchants.conflictsWith(en.id(), selected);
            for (String c : gone) selected.remove(c);
            if (!gone.isEmpty()) {
                note = L.t("Replaced ", "Ersetzt: ")
                        + Enchants.name(gone.get(0))
                        + L.t(" (can't be combined)", " (geht nicht zusammen)");
            }
        }
        // Refreshes the pick count after any change, including removals made by the conflict
        // check.
        addBtn.setMessage(Component.literal(addLabel()));
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Each wheel event moves one row whatever its size, because signum drops the amount.
        // Example: 43 entries and 9 rows allow offsets 0 to 34, and a list that fits allows only
        // 0.
        scroll = Math.max(0, Math.min(Math.max(0, list.size() - rows), scroll - (int) Math.signum(sy)));
        return true;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Recomputed every frame so the panel tracks the current width and height.
        layout();
        g.fill(0, 0, width, height, 0xF00D1117);
        Ui.panel(g, px0, py0, px1, py1);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        layout();
        // Widgets are drawn before the header and the rows.
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.item(item.stack, px0 + 10, py0 + 8);
        Ui.text(g, font, "§l" + Ui.fit(font, item.name, px1 - px0 - 150), px0 + 32, py0 + 9, 0xFFE6EDF3);
        Ui.text(g, font, L.t("Required enchantments (at least this level)",
                        "Benötigte Verzauberungen (mindestens dieses Level)"),
                px0 + 10, py0 + 30, 0xFF8B949E);

        // Draws only the visible rows and stops early at the end of the list.
        for (int r = 0; r < rows && scroll + r < list.size(); r++) {
            Enchants.Ench en = list.get(scroll + r);
            int y = listY0 + r * ROW_H;
            Integer lvl = selected.get(en.id());
            boolean on = lvl != null;

            // Ticked rows keep a highlight; other rows are highlighted only while the mouse is
            // over them.
            if (on) g.fill(px0 + 1, y, px1 - 1, y + ROW_H, 0x3058A6FF);
            else if (Ui.in(mouseX, mouseY, px0, y, px1, y + ROW_H))
                g.fill(px0 + 1, y, px1 - 1, y + ROW_H, 0x18ffffff);

            // Checkbox.
            g.fill(px0 + 10, y + 4, px0 + 20, y + 14, on ? 0xFF58A6FF : 0xFF30363D);
            if (!on) g.fill(px0 + 11, y + 5, px0 + 19, y + 13, 0xFF161B22);

            String nm = Enchants.name(en.id());
            // Curses are recognised by "curse" in the id and keep their own colour whether ticked
            // or not.
            boolean curse = en.id().contains("curse");
            // Ticked rows never clash, since the selection holds no conflicting pairs. Unticked
            // rows are struck through, followed by the first pick that blocks them. Clicking such
            // a row still ticks it and drops the blocker.
            List<String> clash = on ? List.of() : Enchants.conflictsWith(en.id(), selected);
            if (!clash.isEmpty()) {
                // Can't be combined with what's ticked: crossed out and dim,
                // followed by the enchant it clashes with.
                Ui.text(g, font, "§m" + nm, px0 + 26, y + 5, 0xFF5A636E);
                Ui.text(g, font, Ui.fit(font, "✕ " + Enchants.name(clash.get(0)),
                                px1 - 70 - (px0 + 32 + font.width(nm))),
                        px0 + 32 + font.width(nm), y + 5, 0xFF8A4A4A);
            } else {
                Ui.text(g, font, nm, px0 + 26, y + 5,
                        curse ? 0xFFEF5350 : (on ? 0xFFE6EDF3 : 0xFF8B949E));
            }

            // Level control: [-]  value  [+]. Only for enchants with more than one level.
            if (en.max() > 1) {
                int minusX = px1 - 58, plusX = px1 - 22;
                Ui.text(g, font, "−", minusX, y + 5, on ? 0xFFE6EDF3 : 0xFF5A636E);
                // The level is centred between the two signs, with a dash while unticked.
                Ui.textCenter(g, font, on ? Enchants.roman(lvl) : "-", (minusX + plusX + 6) / 2, y + 5,
                        on ? 0xFFE3B341 : 0xFF5A636E);
                Ui.text(g, font, "+", plusX, y + 5, 0xFFE6EDF3);
            }
        }

        if (list.size() > rows) {
            // The range is shown 1-based, e.g. offset 0 with 9 rows out of 43 reads 1-9/43.
            Ui.textRight(g, font, (scroll + 1) + "-" + Math.min(list.size(), scroll + rows) + "/" + list.size()
                    + L.t("  (scroll)", "  (Mausrad)"), px1 - 10, py1 - 40, 0xFF5A636E);
        }
        // The replacement note and the pick summary share one footer spot; the note wins.
        if (!note.isEmpty()) Ui.text(g, font, Ui.fit(font, "§6" + note, px1 - px0 - 120), px0 + 10, py1 - 40, 0xFFE6EDF3);
        else if (!selected.isEmpty()) Ui.text(g, font, Ui.fit(font, "§d" + Enchants.describe(selected),
                px1 - px0 - 120), px0 + 10, py1 - 40, 0xFFE6EDF3);
    }
}
