// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.FrogVariant (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

/** Variants are told apart by their registry key only. */
public final class FrogVariant {
}
