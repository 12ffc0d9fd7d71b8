/*
 * Author picker for a written-book entry: a name field of up to 16 characters, a grid of author
 * buttons taken from the store, and Cancel and Track buttons. Every route ends in track(), which
 * rejects an empty name with a note. Otherwise it adds the book to the store with that author,
 * builds the chart key from the item key and the author, and opens the chart. The parent is reused
 * when it is a ChartScreen, and a new one is made otherwise. typed mirrors the field, so the text
 * survives when init rebuilds the widgets.
 */
package dev.fendario.ahcharts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Author picker for written books: a typed name or one of the authors seen on AH
 * listings. The book is then tracked for that author only.
 */
public class AuthorScreen extends Screen {
    /**
     * Cancel and Escape return to picker. parent only decides whether an existing chart is reused.
     */
    private final Screen picker;
    private final Screen parent;
    private final ItemDb.Entry item;
    private EditBox name;
    /**
     * Kept outside the EditBox because init creates a new box, which is refilled from this value.
     */
    private String typed = "";
    /**
     * When non-empty, this replaces the "Seen on the AH" line after a rejected track attempt.
     */
    private String note = "";
    /**
     * total counts the known authors and shown counts the buttons placed. The difference drives
     * the "+N more" hint.
     */
    private int shown, total;
    private int px0, px1, py0, py1;

    public AuthorScreen(Screen picker, Screen parent, ItemDb.Entry item) {
        super(Component.literal("Author"));
        this.picker = picker;
        this.parent = parent;
        this.item = item;
    }

    private void layout() {
        int w = Math.min(340, width - 20);
        px0 = (width - w) / 2;
        px1 = px0 + w;
        py0 = 20;
        py1 = height - 20;
    }

    @Override
    protected void init() {
        layout();
        name = new EditBox(font, px0 + 10, py0 + 40, px1 - px0 - 20, 18, Component.literal("Author"));
        name.setMaxLength(16);
        name.setHint(Component.literal(L.t("Author name", "Name des Autors")));
        name.setValue(typed);
        name.setResponder(v -> typed = v);
        addRenderableWidget(name);
        setInitialFocus(name);

        // Known authors as a grid of buttons, three per row, as many rows as fit.
        List<String> authors = new ArrayList<>(AhCharts.STORE.authors());
        // Three columns with 5 px gaps and a 10 px margin on each side. Rows are 22 px tall and
        // must end 48 px above the bottom. With a 300 px tall screen, py1 = 280 and y0 = 98,
        // giving (280 - 48 - 98) / 22 = 6 rows, so up to 18 buttons. The max(0) stops a very small
        // window from giving a negative count.
        int bw = (px1 - px0 - 30) / 3, y0 = py0 + 78, rowsFit = Math.max(0, (py1 - 48 - y0) / 22);
        total = authors.size();
        shown = Math.min(total, rowsFit * 3);
        for (int i = 0; i < shown; i++) {
            String a = authors.get(i);
            // The label may be shortened to fit, but the click tracks the full name a.
            addRenderableWidget(Button.builder(Component.literal(Ui.fit(font, a, bw - 8)), b -> track(a))
                    .bounds(px0 + 10 + (i % 3) * (bw + 5), y0 + (i / 3) * 22, bw, 18).build());
        }

        addRenderableWidget(Button.builder(Component.literal(L.t("Cancel", "Abbrechen")), b -> onClose())
                .bounds(px0 + 10, py1 - 26, 80, 18).build());
        // The typed name is trimmed, so a name of only spaces counts as empty.
        addRenderableWidget(Button.builder(Component.literal(L.t("§aTrack", "§aVerfolgen")), b -> track(typed.trim()))
                .bounds(px1 - 90, py1 - 26, 80, 18).build());
    }

    /** Tracks the book for this author and opens it in the chart. */
    private void track(String author) {
        // Nothing is stored for an empty name; the note explains what to do.
        if (author.isEmpty()) {
            note = L.t("Type a name or pick one below.", "Namen eintippen oder unten wählen.");
            return;
        }
        AhCharts.STORE.addTicker(item.key, item.name, item.id, item.idOnly, null, item.variant, author);
        String key = Store.key(item.key + " ✎ " + author);
        // Selecting in the existing chart keeps its state instead of creating a new ChartScreen.
        if (parent instanceof ChartScreen cs) {
            cs.select(key);
            minecraft.gui.setScreen(cs);
        } else {
            minecraft.gui.setScreen(new ChartScreen(key));
        }
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(picker);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // Both Enter keys track the typed name. Returning true consumes the key before super
        // handles it.
        if (e.key() == GLFW.GLFW_KEY_ENTER || e.key() == GLFW.GLFW_KEY_KP_ENTER) { // Enter tracks the typed name
            track(typed.trim());
            return true;
        }
        return super.keyPressed(e);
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
        g.item(item.stack, px0 + 10, py0 + 6);
        Ui.text(g, font, "§l" + Ui.fit(font, item.name, px1 - px0 - 42), px0 + 32, py0 + 10, 0xFFE6EDF3);
        Ui.text(g, font, L.t("Track signed books of one author:", "Signierte Bücher eines Autors verfolgen:"),
                px0 + 10, py0 + 27, 0xFF8B949E);
        // A pending note takes this line instead of the list heading.
        if (!note.isEmpty()) Ui.text(g, font, "§6" + note, px0 + 10, py0 + 63, 0xFFE6EDF3);
        else Ui.text(g, font, total == 0
                        ? L.t("§8No authors seen on the AH yet.", "§8Noch keine Autoren im AH gesehen.")
                        : L.t("Seen on the AH:", "Im AH gesehen:"), px0 + 10, py0 + 63, 0xFF8B949E);
        if (total > shown)
            Ui.textRight(g, font, "+" + (total - shown) + L.t(" more, type the name", " weitere, Namen tippen"),
                    px1 - 100, py1 - 21, 0xFF5A636E);
    }
}
