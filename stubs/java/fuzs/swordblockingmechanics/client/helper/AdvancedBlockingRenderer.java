// Stand-in for the optional Sword Blocking Mechanics mod's fuzs.swordblockingmechanics.client.helper.AdvancedBlockingRenderer (only what FreshAction targets).
package fuzs.swordblockingmechanics.client.helper;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class AdvancedBlockingRenderer {
    private AdvancedBlockingRenderer() {
    }

    /** The sword held in the hand, its blade turned across the body to block. */
    public static void renderBlockingWithSword(ItemInHandRenderer itemInHandRenderer, ArmedModel model, LivingEntity entity,
            ItemStack stack, ItemDisplayContext context, HumanoidArm arm, PoseStack poseStack,
            MultiBufferSource buffer, int light) {
        boolean left = arm == HumanoidArm.LEFT;
        poseStack.pushPose();
        model.translateToHand(arm, poseStack);
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        // the blade turned inward about the hand, then held as usual
        poseStack.mulPose(Axis.ZP.rotationDegrees(left ? -70.0F : 70.0F));
        poseStack.mulPose(Axis.XP.rotationDegrees(-20.0F));
        poseStack.translate((left ? -1 : 1) / 16.0F, 0.125F, -0.625F);
        itemInHandRenderer.renderItem(entity, stack, context, left, poseStack, buffer, light);
        poseStack.popPose();
    }
}
