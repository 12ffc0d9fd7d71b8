// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

/** One kind of item; its name comes from the translation key item.minecraft.<path>. */
public class Item {
    private final String descriptionId;

    public Item(String path) {
        this.descriptionId = "item.minecraft." + path;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getName() {
        return Component.translatable(descriptionId);
    }
}
