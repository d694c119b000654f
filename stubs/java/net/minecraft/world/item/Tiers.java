// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Tiers (only what the mod and the stand-in host use).
package net.minecraft.world.item;

public enum Tiers implements Tier {
    WOOD, STONE, IRON, DIAMOND, GOLD, NETHERITE
}
