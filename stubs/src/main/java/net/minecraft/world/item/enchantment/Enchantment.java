// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.world.item.enchantment;

/** An enchantment; it is known by the id of its holder. */
public final class Enchantment {
}
