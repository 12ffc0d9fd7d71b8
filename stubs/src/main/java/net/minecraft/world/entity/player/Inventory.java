// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

/** The player's own 36 slots: 0-8 hotbar, 9-35 main inventory. */
public class Inventory extends SimpleContainer {
    public Inventory() {
        super(36);
    }
}
