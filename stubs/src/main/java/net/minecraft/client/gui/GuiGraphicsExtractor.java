// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** Paints a screen onto an image, in GUI pixels (the image may be a whole multiple larger). */
public class GuiGraphicsExtractor {
    private final Graphics2D g;
    private final Pose pose = new Pose();
    private final Deque<Shape> clips = new ArrayDeque<>();

    public GuiGraphicsExtractor(BufferedImage image, int scale) {
        g = image.createGraphics();
        g.scale(scale, scale);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    /** Fills [x0, x1) x [y0, y1) with an ARGB colour. */
    public void fill(int x0, int y0, int x1, int y1, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void text(Font font, String s, int x, int y, int color, boolean shadow) {
        font.draw(g, s, x, y, color, shadow);
    }

    /** A 16 x 16 icon: a square in the item's colour with its initial; enchanted items get a purple rim. */
    public void item(ItemStack st, int x, int y) {
        if (st == null || st.isEmpty()) return;
        String path = BuiltInRegistries.ITEM.getKey(st.getItem()).path();
        PotionContents pc = st.get(DataComponents.POTION_CONTENTS);
        String potion = pc != null && pc.potion().isPresent() ? pc.potion().get().getRegisteredName() : "";
        ItemEnchantments ench = st.get(DataComponents.ENCHANTMENTS);
        boolean glint = (ench != null && !ench.isEmpty()) || st.get(DataComponents.STORED_ENCHANTMENTS) != null
                || path.startsWith("enchanted_");
        fill(x + 1, y + 1, x + 15, y + 15, glint ? 0xFFB062F0 : 0xFF202020);
        fill(x + 2, y + 2, x + 14, y + 14, 0xFF000000 | colour(path, potion));
        String initial = path.substring(0, 1).toUpperCase();
        Font f = new Font();
        f.draw(g, initial, x + 8 - f.width(initial) / 2, y + 4, 0xFFFFFFFF, true);
    }

    private static int colour(String path, String potion) {
        if (!potion.isEmpty()) {
            if (potion.contains("healing")) return 0xF82423;
            if (potion.contains("swiftness")) return 0x33EBFF;
            if (potion.contains("strength")) return 0x932423;
            if (potion.contains("fire")) return 0xFF9900;
            if (potion.contains("night")) return 0x1F1FA1;
            if (potion.contains("regeneration")) return 0xCD5CAB;
            if (potion.contains("invisibility")) return 0xA0A0A0;
            return 0x385DC6;
        }
        String[][] words = {{"netherite", "4A4042"}, {"diamond", "2FC6C0"}, {"gold", "E5B82E"}, {"iron", "B8B8B8"},
                {"emerald", "17A84A"}, {"dragon", "3A2450"}, {"book", "7A4E24"}, {"elytra", "7F7FA8"},
                {"potion", "385DC6"}, {"totem", "D9C34A"}, {"head", "6B4A2E"}};
        for (String[] w : words) if (path.contains(w[0])) return Integer.parseInt(w[1], 16);
        return 0x404040 | (path.hashCode() & 0x7F7F7F);
    }

    /** Clips drawing to [x0, x1) x [y0, y1) until disableScissor. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        clips.push(g.getClip() == null ? new java.awt.Rectangle(-100000, -100000, 200000, 200000) : g.getClip());
        g.clipRect(x0, y0, x1 - x0, y1 - y0);
    }

    public void disableScissor() {
        // An unmatched call does nothing here, whereas the game's own scissor stack throws an
        // IllegalStateException on underflow.
        if (!clips.isEmpty()) g.setClip(clips.pop());
    }

    public Pose pose() {
        return pose;
    }

    /** The 2D transform stack for later drawing. */
    public final class Pose {
        private final Deque<AffineTransform> stack = new ArrayDeque<>();

        public void pushMatrix() {
            stack.push(g.getTransform());
        }

        public void popMatrix() {
            // Popping an empty stack is ignored in this stub, while the game's JOML matrix stack
            // throws an IllegalStateException when already at the bottom.
            if (!stack.isEmpty()) g.setTransform(stack.pop());
        }

        public void translate(float x, float y) {
            g.translate(x, y);
        }

        public void scale(float x, float y) {
            g.scale(x, y);
        }
    }
}
