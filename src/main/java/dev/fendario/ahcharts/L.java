package dev.fendario.ahcharts;

import net.minecraft.client.Minecraft;

/**
 * Minimal language switch so users can read the UI in German. Reads the game
 * language on every call. Strings stay English and are swapped via {@link #t}.
 */
public final class L {
    private L() {}

    public static boolean de() {
        try {
            Minecraft mc = Minecraft.getInstance();
            return mc != null && mc.options != null && mc.options.languageCode != null
                    && mc.options.languageCode.startsWith("de");
        } catch (Throwable t) {
            return false;
        }
    }

    public static String t(String en, String deStr) {
        return de() ? deStr : en;
    }
}
