// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.ArmedModel (only what the mod and the stand-in host use).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.HumanoidArm;

public interface ArmedModel {
    void translateToHand(HumanoidArm side, PoseStack poseStack);
}
