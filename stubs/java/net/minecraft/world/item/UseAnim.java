// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.UseAnim (only what the mod and the stand-in host use).
package net.minecraft.world.item;

public enum UseAnim {
    NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH
}
