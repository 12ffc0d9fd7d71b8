/*
 * Checks how lore lines are read into price, seller and sell value. The cases cover separators, k
 * and m suffixes, small-capital letters, a sell line that must not be taken as the price, and
 * per-item splitting of a stack total. The last test checks that translated text follows the
 * game's language setting.
 */
package dev.fendario.ahcharts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

class ListingTest {
    /**
     * Runs each line through Listing.norm first, as the parsers expect normalized lines.
     */
    private static List<String> norm(String... lines) {
        List<String> out = new ArrayList<>();
        for (String s : lines) out.add(Listing.norm(s));
        return out;
    }

    @Test
    void dollarPriceWithSeparatorsAndSuffix() {
        assertEquals(1_250_000, Listing.parsePrice(norm("§7Price: §6$1,250,000")));
        assertEquals(1_500, Listing.parsePrice(norm("Cost $1.5k")));
    }

    @Test
    void bareNumberAfterColon() {
        assertEquals(2_500_000, Listing.parsePrice(norm("§ePreis: §f2.5m")));
    }

    @Test
    void smallCapitalsAreReadAsLetters() {
        // Small-capital letters must read as plain letters, and the seller name comes back in
        // lower case.
        List<String> lore = norm("ѕᴇʟʟᴇʀ: Notch", "ᴘʀɪᴄᴇ: $300");
        assertEquals("notch", Listing.parseSeller(lore));
        assertEquals(300, Listing.parsePrice(lore));
    }

    @Test
    void sellLineIsNotThePriceAndStackTotalIsPerItem() {
        List<String> lore = norm("Sell price: $12,500", "Price: $40k", "Seller: Bob");
        assertEquals(40_000, Listing.parsePrice(lore));
        assertEquals(12_500, Listing.parseSell(lore, 4));
        // A stack total is split per item: 10k over 4 items gives 2,500.
        assertEquals(2_500, Listing.parseSell(norm("Sell stack total: $10k"), 4));
        assertEquals(0, Listing.parseSell(norm("Seller: Bob"), 1));
    }

    @Test
    void germanOnlyForGermanGameLanguage() {
        // Reuses the running client when there is one, and the finally block puts its language
        // code back for later tests.
        Minecraft mc = Minecraft.getInstance() != null ? Minecraft.getInstance() : new Minecraft();
        String before = mc.options.languageCode;
        try {
            mc.options.languageCode = "en_us";
            assertEquals("en", L.t("en", "de"));
            mc.options.languageCode = "de_at";
            assertEquals("de", L.t("en", "de"));
        } finally {
            mc.options.languageCode = before;
        }
    }
}
