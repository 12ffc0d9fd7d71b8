// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.client.input;

/** A mouse button event at GUI coordinates; button 0 is the left button. */
public record MouseButtonEvent(double x, double y, int button) {
}
