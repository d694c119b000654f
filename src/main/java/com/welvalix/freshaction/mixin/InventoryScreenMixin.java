/*
 * Wraps renderEntityInInventoryFollowsMouse with a counter. EntityStates.gui is raised when the
 * method starts and lowered when it returns, so it stays above zero while that render runs, and
 * nested calls stack.
 */
package com.welvalix.freshaction.mixin;

import com.welvalix.freshaction.runtime.EntityStates;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(InventoryScreen.class)
public abstract class InventoryScreenMixin {
    /** require=0: if the target method doesn't resolve, the injection is skipped
     *  instead of failing the mixin apply. */
    @Inject(method = "renderEntityInInventoryFollowsMouse", at = @At("HEAD"), require = 0)
    private static void freshaction$guiStart(CallbackInfo ci) { EntityStates.gui++; }

    /**
     * The guard keeps gui from dropping below zero when a return is seen without a counted entry.
     */
    @Inject(method = "renderEntityInInventoryFollowsMouse", at = @At("RETURN"), require = 0)
    private static void freshaction$guiEnd(CallbackInfo ci) { if (EntityStates.gui > 0) EntityStates.gui--; }
}
