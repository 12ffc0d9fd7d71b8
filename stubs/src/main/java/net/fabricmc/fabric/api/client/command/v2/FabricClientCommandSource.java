// Plain stand-in for the host (the Fabric loader/API), written for running the mod outside the game; not part of the mod.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

/** Who runs a client command; feedback goes to the player's chat. */
public interface FabricClientCommandSource {
    void sendFeedback(Component message);
}
