// Stand-in for the optional Touch'n'Motion mod's mixin lowering a grounded entity's body to where its feet stand.
package strm.touchnmotion.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import strm.touchnmotion.footgrounding.compat.FootGrounding;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {
    /** The model's shift down to the feet (y points down here) goes lower by the grounding. */
    @ModifyArg(method = "render(Lnet/minecraft/world/entity/LivingEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;translate(FFF)V", ordinal = 1), index = 1)
    private float touchnmotion$lower(float y, @Local(argsOnly = true) LivingEntity entity) {
        return y + FootGrounding.lowering(entity.getUUID());
    }
}
