package dev.fendario.ahcharts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Search box with a live list of matching items underneath. Clicking a result
 * tracks that item (enchantable items go to the enchantment picker first,
 * written books to the author picker).
 */
public class ItemPickerScreen extends Screen {
    private final Screen parent;
    private EditBox search;
    private List<ItemDb.Entry> results = new ArrayList<>();
    private String query = "";
    private int px0, px1, py0, py1, listY0, rows;
    private static final int ROW_H = 22;

    public ItemPickerScreen(Screen parent) {
        super(Component.literal("Add item"));
        this.parent = parent;
    }

    private void layout() {
        int w = Math.min(340, width - 20);
        px0 = (width - w) / 2;
        px1 = px0 + w;
        py0 = 20;
        py1 = height - 20;
        listY0 = py0 + 52;
        rows = Math.max(1, Math.min(10, (py1 - 34 - listY0) / ROW_H));
    }

    @Override
    protected void init() {
        layout();
        search = new EditBox(font, px0 + 10, py0 + 26, px1 - px0 - 20, 18, Component.literal("Search"));
        search.setMaxLength(48);
        search.setHint(Component.literal(L.t("Search item, e.g. dragon head, elytra, spawner…", "Item suchen, z.B. dragon head, elytra, spawner…")));
        search.setValue(query);
        search.setResponder(v -> {
            query = v;
            results = ItemDb.search(v, 10);
        });
        addRenderableWidget(search);
        setInitialFocus(search);

        addRenderableWidget(Button.builder(Component.literal(L.t("Cancel", "Abbrechen")), b -> onClose())
                .bounds(px1 - 90, py1 - 26, 80, 18).build());
        addRenderableWidget(Button.builder(Component.literal(L.t("Track as text", "Als Text verfolgen")), b -> addCustom())
                .bounds(px0 + 10, py1 - 26, 120, 18).build());
    }

    private void addCustom() {
        String q = query.trim();
        if (q.isEmpty()) return;
        AhCharts.STORE.addTicker(q);
        back(Store.key(q));
    }

    private void pick(ItemDb.Entry e) {
        if ("minecraft:written_book".equals(e.id)) {
            minecraft.gui.setScreen(new AuthorScreen(this, parent, e));
            return;
        }
        if (e.idOnly && !Enchants.forItem(e.id).isEmpty()) {
            minecraft.gui.setScreen(new EnchantScreen(this, parent, e));
            return;
        }
        AhCharts.STORE.addTicker(e.key, e.name, e.id, e.idOnly, null, e.variant);
        back(Store.key(e.key));
    }

    private void back(String key) {
        if (parent instanceof ChartScreen cs) {
            cs.select(key);
            minecraft.gui.setScreen(cs);
        } else {
            minecraft.gui.setScreen(new ChartScreen(key));
        }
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
        if ((e.key() == GLFW.GLFW_KEY_ENTER || e.key() == GLFW.GLFW_KEY_KP_ENTER) && !results.isEmpty()) {
            pick(results.get(0)); // Enter = best match
            return true;
        }
        return super.keyPressed(e);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
        if (super.mouseClicked(e, dbl)) return true;
        if (Ui.in(e.x(), e.y(), px0, listY0, px1, listY0 + rows * ROW_H)) {
            int i = (int) ((e.y() - listY0) / ROW_H);
            if (i >= 0 && i < results.size()) {
                pick(results.get(i));
                return true;
            }
        }
        return false;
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
        Ui.text(g, font, L.t("Add item to watchlist", "Item zur Watchlist hinzufügen"), px0 + 10, py0 + 9, 0xFFE6EDF3);

        if (query.trim().isEmpty()) {
            Ui.text(g, font, L.t("Type a name. English or your game language, typos are fine.", "Tippe einen Namen. Deutsch oder Englisch geht, Tippfehler auch."), px0 + 10, listY0 + 4, 0xFF8B949E);
            Ui.text(g, font, L.t("Click the item or press Enter for the best match.", "Klicke auf das Item oder drücke Enter für den besten Treffer."), px0 + 10, listY0 + 4 + 12, 0xFF8B949E);
            Ui.text(g, font, L.t("§8Tools, armor, elytra & books: enchantments can be picked next.",
                    "§8Werkzeuge, Rüstung, Elytra & Bücher: danach Verzauberungen wählen."),
                    px0 + 10, listY0 + 34, 0xFF5A636E);
            return;
        }
        if (results.isEmpty()) {
            Ui.text(g, font, L.t("No item found.", "Kein Item gefunden."), px0 + 10, listY0 + 4, 0xFF8B949E);
            Ui.text(g, font, L.t("§8\"Track as text\" searches the AH by name.", "§8„Als Text verfolgen“ sucht im AH nach dem Namen."), px0 + 10, listY0 + 4 + 12, 0xFF5A636E);
            return;
        }

        for (int i = 0; i < rows && i < results.size(); i++) {
            ItemDb.Entry e = results.get(i);
            int y = listY0 + i * ROW_H;
            boolean hover = Ui.in(mouseX, mouseY, px0, y, px1, y + ROW_H);
            if (hover) g.fill(px0 + 1, y, px1 - 1, y + ROW_H, 0x3058A6FF);
            else if (i == 0) g.fill(px0 + 1, y, px1 - 1, y + ROW_H, 0x18FFFFFF);

            g.item(e.stack, px0 + 8, y + 3);
            if (AhCharts.STORE.hasTicker(e.key)) Ui.textRight(g, font, "✔", px1 - 132, y + 7, 0xFF26A69A);
            Ui.text(g, font, Ui.fit(font, e.name, px1 - px0 - 150), px0 + 30, y + 7, 0xFFE6EDF3);

            boolean ench = e.idOnly && !Enchants.forItem(e.id).isEmpty();
            String right = (ench ? "✦ " : "") + (e.variant != null
                    ? "⚗ " + e.id.replace("minecraft:", "")
                    : e.idOnly ? e.id.replace("minecraft:", "") : "Spawner");
            Ui.textRight(g, font, Ui.fit(font, right, 120), px1 - 10, y + 7, 0xFF5A636E);
        }
    }
}
