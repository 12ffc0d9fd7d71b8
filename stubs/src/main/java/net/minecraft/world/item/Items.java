// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/** A small plain list of common items, registered in this order. */
public final class Items {
    public static final Item AIR = register("air");
    public static final Item POTION = register("potion");

    private static final String[] OTHERS = {"splash_potion", "lingering_potion", "diamond", "diamond_block",
            "diamond_sword", "diamond_pickaxe", "diamond_axe", "diamond_shovel", "diamond_helmet",
            "diamond_chestplate", "diamond_leggings", "diamond_boots", "netherite_ingot", "netherite_sword",
            "netherite_pickaxe", "netherite_axe", "netherite_helmet", "netherite_chestplate", "netherite_leggings",
            "netherite_boots", "iron_ingot", "gold_ingot", "emerald", "elytra", "dragon_head", "dragon_egg",
            "player_head", "totem_of_undying", "golden_apple", "enchanted_golden_apple", "book", "enchanted_book",
            "writable_book", "written_book", "bow", "crossbow", "trident", "mace", "shield", "fishing_rod",
            "shulker_box", "beacon", "nether_star", "spawner", "experience_bottle", "ender_pearl", "oak_log",
            "cobblestone"};

    static {
        for (String id : OTHERS) register(id);
    }

    private Items() {}

    /** Loads this class, so every item is registered. */
    public static void bootstrap() {}

    private static Item register(String path) {
        return BuiltInRegistries.ITEM.register(path, new Item(path));
    }
}
