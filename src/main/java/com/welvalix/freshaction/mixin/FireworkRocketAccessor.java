/*
 * The rocket's private isAttachedToEntity is reached by casting a FireworkRocketEntity to this
 * interface, whose invoker Mixin generates.
 */
package com.welvalix.freshaction.mixin;

import net.minecraft.world.entity.projectile.FireworkRocketEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(FireworkRocketEntity.class)
public interface FireworkRocketAccessor {
    @Invoker("isAttachedToEntity")
    boolean freshaction$isAttachedToEntity();
}
