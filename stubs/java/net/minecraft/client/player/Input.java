// Stand-in for Minecraft 1.21.1's net.minecraft.client.player.Input (only what the mod and the stand-in host use).
package net.minecraft.client.player;

public class Input {
    public boolean up;
    public boolean down;
}
