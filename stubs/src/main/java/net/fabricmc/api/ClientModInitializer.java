// Plain stand-in for the host (the Fabric loader/API), written for running the mod outside the game; not part of the mod.
package net.fabricmc.api;

/** The client entrypoint named in fabric.mod.json. */
public interface ClientModInitializer {
    void onInitializeClient();
}
