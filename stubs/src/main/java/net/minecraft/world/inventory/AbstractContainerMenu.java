// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

/** The slots of an open container menu (the container's slots, then the player's). */
public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
}
