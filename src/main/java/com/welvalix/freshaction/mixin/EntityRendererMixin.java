/*
 * Runs after vanilla's culling decision and only ever turns a false into true. This applies only
 * to living entities that RenderHook handles, that pass their own distance check, and whose
 * bounding box touches the frustum once grown by two blocks on every side.
 */
package com.welvalix.freshaction.mixin;

import com.welvalix.freshaction.render.RenderHook;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Widens frustum culling for animated living entities: if vanilla culls them, they are still
 * rendered when an inflated bounding box is visible.
 */
@Mixin(EntityRenderer.class)
public abstract class EntityRendererMixin {
    @Inject(method = "shouldRender", at = @At("RETURN"), cancellable = true)
    private void freshaction$widerCulling(Entity entity, Frustum frustum, double x, double y, double z,
                                          CallbackInfoReturnable<Boolean> cir) {
        // An entity that vanilla already renders needs no second test.
        if (cir.getReturnValueZ()) return;
        if (!(entity instanceof LivingEntity living) || !RenderHook.handles(living)) return;
        if (!entity.shouldRender(x, y, z)) return;
        // inflate(2.0) adds 2 to each side, so a box 0.6 wide becomes 4.6 wide.
        if (frustum.isVisible(entity.getBoundingBoxForCulling().inflate(2.0D))) {
            cir.setReturnValue(true);
        }
    }
}
