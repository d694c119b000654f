// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.PlayerModel (only what the mod and the stand-in host use).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.slim = slim;
        this.leftSleeve = root.getChild("left_sleeve");
        this.rightSleeve = root.getChild("right_sleeve");
        this.leftPants = root.getChild("left_pants");
        this.rightPants = root.getChild("right_pants");
        this.jacket = root.getChild("jacket");
    }

    /** The player parts by name: the humanoid ones with narrower arms when slim, plus the outer layers. */
    public static Map<String, ModelPart> createMesh(boolean slim) {
        Map<String, ModelPart> parts = HumanoidModel.createMesh();
        float w = slim ? 3 : 4;
        float y = slim ? 2.5F : 2.0F;
        parts.put("right_arm", part(-5, y, 0, 1 - w, -2, -2, w, 12, 4));
        parts.put("left_arm", part(5, y, 0, -1, -2, -2, w, 12, 4));
        // Sleeves, pants and jacket have the same size as the parts they cover, whereas vanilla
        // inflates these outer layers by a quarter pixel and also has cloak and ear parts, which
        // this stub lacks.
        parts.put("right_sleeve", part(-5, y, 0, 1 - w, -2, -2, w, 12, 4));
        parts.put("left_sleeve", part(5, y, 0, -1, -2, -2, w, 12, 4));
        parts.put("right_pants", part(-1.9F, 12, 0, -2, 0, -2, 4, 12, 4));
        parts.put("left_pants", part(1.9F, 12, 0, -2, 0, -2, 4, 12, 4));
        parts.put("jacket", part(0, 0, 0, -4, 0, -2, 8, 12, 4));
        return parts;
    }

    @Override
    protected Iterable<ModelPart> bodyParts() {
        return List.of(body, rightArm, leftArm, rightLeg, leftLeg, leftPants, rightPants, leftSleeve, rightSleeve, jacket);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                         float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        jacket.copyFrom(body);
    }

    @Override
    public void translateToHand(HumanoidArm side, PoseStack poseStack) {
        ModelPart arm = getArm(side);
        if (slim) {
            // the narrow arm's centre sits half a pixel inward
            float f = 0.5F * (side == HumanoidArm.RIGHT ? 1 : -1);
            arm.x += f;
            arm.translateAndRotate(poseStack);
            arm.x -= f;
        } else {
            arm.translateAndRotate(poseStack);
        }
    }
}
