// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

/** A piece of chat text: either literal text or a translation key looked up in the game language. */
public class Component {
    private final String text;
    private final String key;

    private Component(String text, String key) {
        this.text = text;
        this.key = key;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key) {
        return new Component(null, key);
    }

    /** The text with its § codes; a translation key gives its text in the current game language. */
    public String getString() {
        return key != null ? Language.get(key) : text;
    }

    @Override
    public String toString() {
        return getString();
    }
}
