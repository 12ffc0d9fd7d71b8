/*
 * Checks item lookup by display name, by registry id and by potion name, including typo tolerance
 * and ranking. Text that matches no item gives null or an empty list.
 */
package dev.fendario.ahcharts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ItemDbTest {
    @Test
    void findsByNameIdAndPotion() {
        assertEquals("minecraft:dragon_head", ItemDb.best("dragon head").id);
        assertEquals("minecraft:elytra", ItemDb.best("minecraft:elytra").id);
        ItemDb.Entry p = ItemDb.best("strong healing");
        assertEquals("minecraft:strong_healing", p.variant);
        assertEquals("minecraft:potion", p.id);
        // A spawner must come back as a full entry, not one matched only by id.
        assertFalse(ItemDb.best("spawner").idOnly);
    }

    @Test
    void toleratesTyposAndRanksBestFirst() {
        // One letter is missing here, yet the diamond sword is still expected as the best match.
        assertEquals("minecraft:diamond_sword", ItemDb.best("diamnd sword").id);
        assertEquals("minecraft:diamond_sword", ItemDb.search("diamond sw", 5).get(0).id);
    }

    @Test
    void noItemGivesNull() {
        assertNull(ItemDb.best("some text that is no item"));
        assertEquals(0, ItemDb.search("  ", 5).size());
    }
}
