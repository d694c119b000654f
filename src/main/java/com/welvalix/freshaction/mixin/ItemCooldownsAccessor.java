/*
 * Mixin-generated getters for the private cooldowns map and tick counter of ItemCooldowns; the
 * map's key and value types are left as wildcards.
 */
package com.welvalix.freshaction.mixin;

import java.util.Map;

import net.minecraft.world.item.ItemCooldowns;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Private state of {@link ItemCooldowns}. */
@Mixin(ItemCooldowns.class)
public interface ItemCooldownsAccessor
{
    @Accessor("cooldowns")
    Map<?, ?> freshaction$cooldowns();

    @Accessor("tickCount")
    int freshaction$tickCount();
}
