// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.EditBox (only what the mod and the stand-in host use).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field; the cursor always stays at the end of the text. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        onValueChange(value);
    }

    public String getValue() {
        return value;
    }

    /** Types text at the cursor, as key presses do. */
    public void insertText(String text) {
        // Appends at the end and keeps every character, unlike Minecraft, which inserts at the
        // cursor, replaces any selection and drops characters not allowed in chat.
        int room = maxLength - value.length();
        if (room <= 0) return;
        value = value + (text.length() > room ? text.substring(0, room) : text);
        onValueChange(value);
    }

    private void onValueChange(String newText) {
        if (responder != null) responder.accept(newText);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (value.isEmpty() && hint != null) {
            guiGraphics.drawString(font, hint, getX() + 4, getY() + (height - 8) / 2, 0x707070);
        } else {
            guiGraphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, textColor);
        }
    }
}
