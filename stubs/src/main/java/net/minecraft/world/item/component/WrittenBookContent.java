// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.world.item.component;

/** Title and author of a signed book (pages are left out). */
public record WrittenBookContent(String title, String author) {
}
