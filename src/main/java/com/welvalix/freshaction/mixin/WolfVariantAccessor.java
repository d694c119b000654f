/*
 * Exposes the wolf's getVariant method through a generated invoker, so casting a wolf to this
 * interface returns its variant holder.
 */
package com.welvalix.freshaction.mixin;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.WolfVariant;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Wolf.class)
public interface WolfVariantAccessor {
    @Invoker("getVariant")
    Holder<WolfVariant> freshaction$getVariant();
}
