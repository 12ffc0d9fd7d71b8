// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.client;

/** The logged-in account. */
public class User {
    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
