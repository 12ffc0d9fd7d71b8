// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.client;

/** Game options; only the language is kept. */
public class Options {
    public String languageCode = "en_us";
}
