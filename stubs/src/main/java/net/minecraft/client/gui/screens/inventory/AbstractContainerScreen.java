// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/** A container menu: a grey panel with the menu's slots at their positions inside the panel. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Inventory playerInventory;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos, topPos;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventory = playerInventory;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        int bottom = 0;
        for (Slot s : menu.slots) bottom = Math.max(bottom, s.y + 24);
        // The game keeps imageHeight as the subclass set it; this stub grows the panel to fit
        // every slot plus 24 pixels, so a slot at y 150 gives at least 174.
        imageHeight = Math.max(imageHeight, bottom);
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF555555);
        g.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, 0xFFC6C6C6);
        for (Slot s : menu.slots) {
            g.fill(leftPos + s.x - 1, topPos + s.y - 1, leftPos + s.x + 17, topPos + s.y + 17, 0xFF373737);
            g.fill(leftPos + s.x, topPos + s.y, leftPos + s.x + 17, topPos + s.y + 17, 0xFFFFFFFF);
            g.fill(leftPos + s.x, topPos + s.y, leftPos + s.x + 16, topPos + s.y + 16, 0xFF8B8B8B);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        g.text(font, title.getString(), leftPos + 8, topPos + 6, 0xFF404040, false);
        for (Slot s : menu.slots) {
            if (!s.hasItem()) continue;
            g.item(s.getItem(), leftPos + s.x, topPos + s.y);
            int n = s.getItem().getCount();
            if (n > 1) {
                String c = String.valueOf(n);
                g.text(font, c, leftPos + s.x + 17 - font.width(c), topPos + s.y + 9, 0xFFFFFFFF, true);
            }
        }
    }
}
