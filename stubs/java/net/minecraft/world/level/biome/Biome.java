// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.biome.Biome (only what the mod and the stand-in host use).
package net.minecraft.world.level.biome;

/** Biomes are told apart by their registry key only. */
public final class Biome {
}
