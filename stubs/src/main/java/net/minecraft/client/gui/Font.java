// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

/**
 * The GUI font: DejaVu Sans at 8 GUI pixels. § codes: 0-9 and a-f set the colour, l bold,
 * o italic, r back to the given colour; other codes are dropped. width() measures exactly what
 * draw() paints.
 */
public class Font {
    public final int lineHeight = 9;

    private static final java.awt.Font BASE = new java.awt.Font("DejaVu Sans", java.awt.Font.PLAIN, 1).deriveFont(8f);
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private static final int[] PALETTE = {0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00,
            0xAAAAAA, 0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    private interface Runs {
        void run(String text, java.awt.Font font, int color, float x);
    }

    public int width(String s) {
        return (int) Math.ceil(layout(s, 0, null));
    }

    /** Paints s with its top-left corner at (x, y); returns the advance. */
    int draw(Graphics2D g, String s, int x, int y, int color, boolean shadow) {
        if (shadow) {
            int dark = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
            layout(s, dark, (t, f, c, rx) -> paint(g, t, f, (c & 0xFF000000) | ((c & 0xFCFCFC) >> 2), x + 1 + rx, y + 1));
        }
        return (int) Math.ceil(layout(s, color, (t, f, c, rx) -> paint(g, t, f, c, x + rx, y)));
    }

    private static void paint(Graphics2D g, String t, java.awt.Font f, int color, float x, int y) {
        g.setFont(f);
        g.setColor(new Color(color, true));
        g.drawString(t, x, y + 7);
    }

    /** Splits s at § codes into runs of one style and returns the total advance. */
    private static float layout(String s, int color, Runs out) {
        float x = 0;
        int c = color;
        boolean bold = false, italic = false;
        StringBuilder run = new StringBuilder();
        for (int i = 0; i <= s.length(); i++) {
            boolean code = i < s.length() - 1 && s.charAt(i) == '§';
            if (i == s.length() || code) {
                if (run.length() > 0) {
                    java.awt.Font f = BASE.deriveFont((bold ? java.awt.Font.BOLD : 0) | (italic ? java.awt.Font.ITALIC : 0));
                    String t = run.toString();
                    if (out != null) out.run(t, f, c, x);
                    x += (float) f.getStringBounds(t, FRC).getWidth();
                    run.setLength(0);
                }
                if (!code) break;
                char k = Character.toLowerCase(s.charAt(++i));
                int p = "0123456789abcdef".indexOf(k);
                if (p >= 0) {
                    c = (color & 0xFF000000) | PALETTE[p];
                    bold = italic = false;
                } else if (k == 'l') bold = true;
                else if (k == 'o') italic = true;
                else if (k == 'r') {
                    c = color;
                    bold = italic = false;
                }
            } else if (s.charAt(i) != '§') {
                run.append(s.charAt(i));
            }
        }
        return x;
    }
}
