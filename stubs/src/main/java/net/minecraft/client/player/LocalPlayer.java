// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.client.player;

/** The player in the world; present only while in a world. */
public class LocalPlayer {
}
