// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package com.mojang.blaze3d.platform;

/** Input kinds for key mappings. */
public final class InputConstants {
    private InputConstants() {}

    public enum Type {
        KEYSYM, MOUSE
    }
}
