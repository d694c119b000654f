// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.FluidState (only what the mod and the stand-in host use).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** The fluid in a block; {@link #EMPTY} for none. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(new Fluid());

    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid.is(tag);
    }
}
