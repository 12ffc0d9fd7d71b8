/*
 * Checks that an item with only sell prices still gets a drawn chart. Scrolling over its price
 * axis must then produce a manual price range that brackets that sell price.
 */
package dev.fendario.ahcharts;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import org.junit.jupiter.api.Test;

class ChartScreenTest {
    @Test
    void sellOnlyItemChartsItsSellPrices() {
        // Fresh store and sync objects so nothing from earlier tests shows on this chart.
        AhCharts.STORE = new Store();
        AhCharts.STORE.setServerUrl("");   // no history requests from the chart
        AhCharts.SYNC = new ServerSync(AhCharts.STORE);
        AhCharts.STORE.addTicker("dragon head");
        Listing l = StoreTest.offer("minecraft:player_head", "Dragon Head", 0, "");
        // The offer itself has price 0; only its sell value of 40 gives the item a price.
        l.sell = 40;
        AhCharts.STORE.addSells(List.of(l), System.currentTimeMillis());

        ChartScreen screen = new ChartScreen("dragon head");
        screen.init(new Minecraft(), 640, 360);
        // One draw pass first, so the scroll below has a drawn range to zoom from.
        screen.extractRenderState(new GuiGraphicsExtractor(new BufferedImage(1280, 720, BufferedImage.TYPE_INT_ARGB), 2), 0, 0, 0);
        // The wheel over the price axis zooms from the drawn range, which only candles give.
        screen.mouseScrolled(590, 150, 0, 1);
        Data.View v = AhCharts.STORE.view("dragon head");
        // Zooming must switch to a manual range that still contains 40.
        assertTrue(v.yManual && v.lo < 40 && 40 < v.hi);
    }
}
