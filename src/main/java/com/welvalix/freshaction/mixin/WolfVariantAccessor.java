/*
 * Exposes the wolf's getVariant method through a generated invoker, so casting a wolf to this
 * interface returns its variant holder.
 */
package com.welvalix.freshaction.mixin;

import net.minecraft.class_1493;
import net.minecraft.class_6880;
import net.minecraft.class_9346;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1493.class)  // WolfEntity
public interface WolfVariantAccessor {
    @Invoker("getVariant")
    class_6880<class_9346> freshaction$getVariant();
}
