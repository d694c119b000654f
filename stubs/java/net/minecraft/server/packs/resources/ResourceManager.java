// Stand-in for Minecraft 1.21.1's net.minecraft.server.packs.resources.ResourceManager (only what the mod and the stand-in host use).
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** The resources of the enabled packs, the top pack winning; the host provides it. */
public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);
}
