// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.JukeboxPlayable (only what the mod and the stand-in host use).
package net.minecraft.world.item;

/** Marks a music disc; its song is not kept here. */
public final class JukeboxPlayable {
}
