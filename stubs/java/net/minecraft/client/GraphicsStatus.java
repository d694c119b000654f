// Stand-in for Minecraft 1.21.1's net.minecraft.client.GraphicsStatus (only what the mod and the stand-in host use).
package net.minecraft.client;

public enum GraphicsStatus {
    FAST,
    FANCY,
    FABULOUS
}
