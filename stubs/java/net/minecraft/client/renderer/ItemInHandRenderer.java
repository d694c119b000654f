// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.ItemInHandRenderer (only what the mod and the stand-in host use).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ItemInHandRenderer {
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(ItemRenderer itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    public void renderItem(LivingEntity entity, ItemStack itemStack, ItemDisplayContext displayContext, boolean leftHand,
                           PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (!itemStack.isEmpty()) {
            itemRenderer.renderStatic(entity, itemStack, displayContext, leftHand, poseStack, buffer, entity.level(),
                    packedLight, OverlayTexture.NO_OVERLAY, entity.getId() + displayContext.ordinal());
        }
    }

    /**
     * First person: each hand's item, held at the side of the view (no equip or swing motion here); nothing while
     * scoping through a spyglass, whose overlay shows instead.
     */
    public void renderHandsWithItems(float partialTicks, PoseStack poseStack, MultiBufferSource.BufferSource buffer,
                                     LocalPlayer player, int combinedLight) {
        boolean scoping = player.isUsingItem() && player.getUseItem().is(Items.SPYGLASS);
        for (HumanoidArm arm : HumanoidArm.values()) {
            ItemStack stack = arm == player.getMainArm() ? player.getMainHandItem() : player.getOffhandItem();
            // An empty hand is skipped, whereas vanilla draws the bare arm for an empty main hand,
            // and partialTicks goes unused, so there is no view bob or swing.
            if (stack.isEmpty() || scoping) continue;
            boolean right = arm == HumanoidArm.RIGHT;
            poseStack.pushPose();
            poseStack.translate((right ? 1 : -1) * 0.56F, -0.52F, -0.72F);
            renderItem(player, stack, right ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                    : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, !right, poseStack, buffer, combinedLight);
            poseStack.popPose();
        }
        buffer.endBatch();
    }
}
