// Stand-in for the optional Sword Blocking Mechanics mod's mixin drawing a blocking sword through its renderer.
package fuzs.swordblockingmechanics.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import fuzs.swordblockingmechanics.SwordBlockingMechanics;
import fuzs.swordblockingmechanics.client.helper.AdvancedBlockingRenderer;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public abstract class ItemInHandLayerMixin {
    @Shadow @Final private ItemInHandRenderer itemInHandRenderer;

    @Inject(method = "renderArmWithItem", at = @At("HEAD"), cancellable = true)
    private void swordblocking$render(LivingEntity entity, ItemStack stack, ItemDisplayContext context, HumanoidArm arm,
                                      PoseStack poseStack, MultiBufferSource buffer, int light, CallbackInfo ci) {
        if (!SwordBlockingMechanics.isBlocking(entity, stack)) return;
        AdvancedBlockingRenderer.renderBlockingWithSword(itemInHandRenderer,
                (ArmedModel) ((RenderLayer<?, ?>) (Object) this).getParentModel(), entity, stack, context, arm,
                poseStack, buffer, light);
        ci.cancel();
    }
}
