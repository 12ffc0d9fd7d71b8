package dev.fendario.ahcharts;

import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;

/** Small drawing helpers shared by the screens (flat dark panels, text, lines). */
public final class Ui {
    private Ui() {}

    /** True when (mx, my) lies inside [x0, x1) x [y0, y1). */
    public static boolean in(double mx, double my, double x0, double y0, double x1, double y1) {
        return mx >= x0 && mx < x1 && my >= y0 && my < y1;
    }

    /** Dark panel with a 1 px border. */
    public static void panel(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1) {
        g.fill(x0, y0, x1, y1, 0xFF30363D);
        g.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, 0xFF161B22);
    }

    public static void text(GuiGraphicsExtractor g, Font f, String s, int x, int y, int color) {
        g.text(f, s, x, y, color, false);
    }

    /** Text ending at x. */
    public static void textRight(GuiGraphicsExtractor g, Font f, String s, int x, int y, int color) {
        text(g, f, s, x - f.width(s), y, color);
    }

    /** Text centred on x. */
    public static void textCenter(GuiGraphicsExtractor g, Font f, String s, int x, int y, int color) {
        text(g, f, s, x - f.width(s) / 2, y, color);
    }

    /** Cuts s to at most w pixels, ending in "…" when shortened. */
    public static String fit(Font f, String s, int w) {
        if (f.width(s) <= w) return s;
        int n = s.length();
        while (n > 0 && f.width(s.substring(0, n) + "…") > w) n--;
        // A cut right after "§" would leave half a colour code.
        if (n > 0 && s.charAt(n - 1) == '§') n--;
        return n > 0 ? s.substring(0, n) + "…" : "";
    }

    /** Item icon from its registry id; a variant (e.g. "minecraft:strong_healing") sets the potion. */
    public static void item(GuiGraphicsExtractor g, String itemId, String variant, int x, int y) {
        if (itemId == null) return;
        Item it = BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId));
        if (it == null) return;
        ItemStack st = new ItemStack(it);
        if (variant != null) {
            Potion p = BuiltInRegistries.POTION.getValue(Identifier.parse(variant));
            if (p != null) st.set(DataComponents.POTION_CONTENTS,
                    new PotionContents(Optional.of(BuiltInRegistries.POTION.wrapAsHolder(p))));
        }
        g.item(st, x, y);
    }

    /** 1 px line in any direction (Bresenham). */
    public static void line(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1, err = dx + dy;
        while (true) {
            g.fill(x0, y0, x0 + 1, y0 + 1, color);
            if (x0 == x1 && y0 == y1) return;
            int e2 = 2 * err;
            if (e2 >= dy) { err += dy; x0 += sx; }
            if (e2 <= dx) { err += dx; y0 += sy; }
        }
    }

    /** Horizontal dashed line from x0 to x1. */
    public static void dashedH(GuiGraphicsExtractor g, int x0, int x1, int y, int color, int dash, int gap) {
        for (int x = x0; x < x1; x += dash + gap) g.fill(x, y, Math.min(x + dash, x1), y + 1, color);
    }

    /** Vertical dashed line from y0 to y1. */
    public static void dashedV(GuiGraphicsExtractor g, int x, int y0, int y1, int color, int dash, int gap) {
        for (int y = y0; y < y1; y += dash + gap) g.fill(x, y, x + 1, Math.min(y + dash, y1), color);
    }

    /** Label box starting at x, vertically centred on y (price axis tags). */
    public static void tag(GuiGraphicsExtractor g, Font f, String s, int x, int y, int bg, int fg) {
        g.fill(x, y - 6, x + f.width(s) + 6, y + 6, bg);
        text(g, f, s, x + 3, y - 4, fg);
    }

    /** Green for a rise, red for a fall, grey for no change. */
    public static int changeColor(double pct) {
        return pct > 0 ? 0xFF26A69A : pct < 0 ? 0xFFEF5350 : 0xFF8B949E;
    }
}
