// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;

/** The item and potion registries, with a small plain list of each. */
public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<Potion> POTION = new Registry<>();

    private static final String[] POTIONS = {"water", "healing", "strong_healing", "swiftness", "long_swiftness",
            "strength", "strong_strength", "fire_resistance", "long_fire_resistance", "night_vision",
            "regeneration", "invisibility"};

    static {
        Items.bootstrap();
        for (String p : POTIONS) POTION.register(p, new Potion(p));
    }

    private BuiltInRegistries() {}
}
