/*
 * Moves the rowing player back by OarRowing's seat offset, so the hands meet the paddle grips that
 * OarRowing fitted for that seat. The boat's rowing state is advanced first, as seatOffset needs.
 */
package com.welvalix.freshaction.mixin;

import com.welvalix.freshaction.render.OarRowing;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerRenderer.class)
public abstract class PlayerRendererMixin {
    @Inject(method = "getRenderOffset(Lnet/minecraft/client/player/AbstractClientPlayer;F)Lnet/minecraft/world/phys/Vec3;",
            at = @At("RETURN"), cancellable = true)
    private void freshaction$rowerSeat(AbstractClientPlayer player, float partialTick, CallbackInfoReturnable<Vec3> cir) {
        if (!OarRowing.isRower(player) || !(player.getVehicle() instanceof Boat boat)) return;
        OarRowing.frame(boat, partialTick);
        cir.setReturnValue(cir.getReturnValue().add(OarRowing.seatOffset(boat, partialTick)));
    }
}
