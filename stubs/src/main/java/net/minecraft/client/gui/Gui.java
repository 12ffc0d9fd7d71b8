// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The open screen and the in-game HUD. Chat and action-bar messages are printed to standard output. */
public class Gui {
    /** GUI size in GUI pixels. */
    public int width = 640;
    public int height = 360;
    public final Hud hud = new Hud();

    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The open screen, or null. */
    public Screen screen() {
        return screen;
    }

    /** Opens a screen (laid out for the GUI size), or closes the open one with null. */
    public void setScreen(Screen s) {
        screen = s;
        if (s != null) s.init(minecraft, width, height);
    }

    static String plain(Component c) {
        return c.getString().replaceAll("§.", "");
    }

    public static final class Hud {
        private final Chat chat = new Chat();

        public Chat getChat() {
            return chat;
        }

        /** The action-bar line above the hotbar. */
        public void setOverlayMessage(Component message, boolean animate) {
            System.out.println("[action bar] " + plain(message));
        }
    }

    public static final class Chat {
        public void addClientSystemMessage(Component message) {
            System.out.println("[chat] " + plain(message));
        }
    }
}
