// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ArmorMaterial (only what the mod and the stand-in host use).
package net.minecraft.world.item;

/** An armour material; only compared by identity here. */
public final class ArmorMaterial {
}
