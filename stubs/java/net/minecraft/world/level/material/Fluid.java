// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.Fluid (only what the mod and the stand-in host use).
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** A fluid with the tags it belongs to. */
public class Fluid {
    private final Set<TagKey<Fluid>> tags;

    @SafeVarargs
    public Fluid(TagKey<Fluid>... tags) {
        this.tags = Set.of(tags);
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }
}
