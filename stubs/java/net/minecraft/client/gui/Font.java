// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.Font (only what the mod and the stand-in host use).
package net.minecraft.client.gui;

/** Fixed-width text: every character is 6 pixels wide. */
public class Font {
    public int width(String text) {
        return text.length() * 6;
    }
}
