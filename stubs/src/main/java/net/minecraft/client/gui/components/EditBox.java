// Plain stand-in for the host game (Minecraft), written for running the mod outside the game; not part of the mod.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** A one-line text field. Typed characters go to the end; Backspace removes the last one. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) change(value.substring(0, maxLength));
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String s) {
        change(s.length() > maxLength ? s.substring(0, maxLength) : s);
    }

    public String getValue() {
        return value;
    }

    private void change(String s) {
        value = s;
        if (responder != null) responder.accept(s);
    }

    @Override
    public boolean charTyped(char c) {
        if (!isFocused() || !active || c < ' ' || c == 127 || c == '§') return false;
        if (value.length() < maxLength) change(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        if (!isFocused() || e.key() != 259) return false; // Backspace
        if (!value.isEmpty()) change(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        g.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int ty = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null) {
            g.text(font, hint.getString(), x + 4, ty, 0xFF707070, false);
            return;
        }
        // show the end of the text when it is wider than the box
        String s = value;
        while (!s.isEmpty() && font.width(s + "_") > width - 8) s = s.substring(1);
        g.text(font, s + (isFocused() ? "_" : ""), x + 4, ty, 0xFFE0E0E0, false);
    }
}
