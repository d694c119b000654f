// Stand-in for Minecraft 1.21.1's com.mojang.blaze3d.platform.Window (only what the mod and the stand-in host use).
package com.mojang.blaze3d.platform;

public final class Window {
    public int getGuiScaledWidth() {
        return 427;
    }

    public int getGuiScaledHeight() {
        return 240;
    }
}
