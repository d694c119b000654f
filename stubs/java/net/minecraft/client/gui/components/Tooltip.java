// Stand-in for Minecraft 1.21.1's net.minecraft.client.gui.components.Tooltip (only what the mod and the stand-in host use).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** Nothing here shows tooltips: the message is not kept. */
public class Tooltip {
    private Tooltip() {
    }

    public static Tooltip create(Component message) {
        return new Tooltip();
    }
}
