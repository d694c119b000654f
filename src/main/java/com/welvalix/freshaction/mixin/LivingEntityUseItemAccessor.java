/*
 * Mixin-generated getter and setter for the private useItem stack of LivingEntity, letting code
 * read or replace the stack directly without going through LivingEntity's own methods.
 */
package com.welvalix.freshaction.mixin;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Access to the private {@code useItem} of {@link LivingEntity}. */
@Mixin(LivingEntity.class)
public interface LivingEntityUseItemAccessor {

    @Accessor("useItem")
    ItemStack freshaction$getUseItem();

    @Accessor("useItem")
    void freshaction$setUseItem(ItemStack stack);
}
