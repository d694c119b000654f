/*
 * Mixin-generated getters for the start and end ticks of one entry in the ItemCooldowns map; the
 * entry class is private, so it is named by its binary name.
 */
package com.welvalix.freshaction.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Private state of {@code ItemCooldowns.CooldownInstance}. */
@Mixin(targets = "net.minecraft.world.item.ItemCooldowns$CooldownInstance")
public interface CooldownInstanceAccessor {
    @Accessor("startTime")
    int freshaction$startTime();

    @Accessor("endTime")
    int freshaction$endTime();
}
