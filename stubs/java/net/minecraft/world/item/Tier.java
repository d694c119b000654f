// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Tier (only what the mod and the stand-in host use).
package net.minecraft.world.item;

/** A tool material; only compared by identity here. */
public interface Tier {
}
