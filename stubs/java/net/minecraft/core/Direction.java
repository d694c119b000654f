// Stand-in for Minecraft 1.21.1's net.minecraft.core.Direction (only what the mod and the stand-in host use).
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
