// Stand-in for the optional Copper Monstrosity mod's mixin adding its weapon layers to the player renderer.
package net.coppermonstrosity.mixin;

import net.coppermonstrosity.client.mace.MaceAnimator;
import net.coppermonstrosity.pollinator.PollinatorAnimator;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerRenderer.class)
public abstract class PlayerRendererMixin {
    @Inject(method = "<init>", at = @At("TAIL"))
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void coppermonstrosity$layers(EntityRenderDispatcher dispatcher, boolean slim, CallbackInfo ci) {
        LivingEntityRenderer self = (LivingEntityRenderer) (Object) this;
        self.addLayer(new MaceAnimator.Layer(self));
        self.addLayer(new PollinatorAnimator.Layer(self));
    }
}
