// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.HumanoidModel (only what the mod and the stand-in host use).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> implements ArmedModel, HeadedModel {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;
    public boolean crouching;

    public HumanoidModel(ModelPart root) {
        this.head = root.getChild("head");
        this.hat = root.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /** A part at its initial pose; {@code boxes} holds x, y, z, width, height, depth per cube, in pixels. */
    static ModelPart part(float x, float y, float z, float... boxes) {
        List<ModelPart.Cube> cubes = new ArrayList<>();
        for (int i = 0; i + 6 <= boxes.length; i += 6)
            cubes.add(new ModelPart.Cube(boxes[i], boxes[i + 1], boxes[i + 2], boxes[i + 3], boxes[i + 4], boxes[i + 5]));
        ModelPart p = new ModelPart(cubes, new LinkedHashMap<>());
        p.setInitialPose(PartPose.offset(x, y, z));
        p.resetPose();
        return p;
    }

    /** The humanoid parts by name, as vanilla's mesh bakes them (the stand-in keeps no mesh definitions). */
    public static Map<String, ModelPart> createMesh() {
        // Returns baked parts by name, whereas vanilla's createMesh takes a cube deformation and a
        // y offset and returns a mesh definition.
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(0, 0, 0, -4, -8, -4, 8, 8, 8));
        // The hat is the same box as the head, whereas vanilla grows the hat by half a pixel on
        // each side.
        parts.put("hat", part(0, 0, 0, -4, -8, -4, 8, 8, 8));
        parts.put("body", part(0, 0, 0, -4, 0, -2, 8, 12, 4));
        parts.put("right_arm", part(-5, 2, 0, -3, -2, -2, 4, 12, 4));
        parts.put("left_arm", part(5, 2, 0, -1, -2, -2, 4, 12, 4));
        parts.put("right_leg", part(-1.9F, 12, 0, -2, 0, -2, 4, 12, 4));
        parts.put("left_leg", part(1.9F, 12, 0, -2, 0, -2, 4, 12, 4));
        return parts;
    }

    protected Iterable<ModelPart> headParts() {
        return List.of(head, hat);
    }

    protected Iterable<ModelPart> bodyParts() {
        return List.of(body, rightArm, leftArm, rightLeg, leftLeg);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        poseStack.pushPose();
        if (young) {
            // a baby's head is drawn larger than its body
            poseStack.scale(0.75F, 0.75F, 0.75F);
            poseStack.translate(0.0F, 1.0F, 0.0F);
        }
        for (ModelPart p : headParts()) p.render(poseStack, buffer, packedLight, packedOverlay, color);
        poseStack.popPose();
        poseStack.pushPose();
        if (young) {
            poseStack.scale(0.5F, 0.5F, 0.5F);
            poseStack.translate(0.0F, 1.5F, 0.0F);
        }
        for (ModelPart p : bodyParts()) p.render(poseStack, buffer, packedLight, packedOverlay, color);
        poseStack.popPose();
    }

    /**
     * ageInTicks is ignored here, so there is no idle arm bob, and there are no attack swing,
     * swimming or elytra poses, all of which vanilla applies.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                         float headPitch) {
        // the model is shared by every entity of the renderer: start each pose from the rest pose
        for (ModelPart p : List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg)) p.resetPose();
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
        float swing = limbSwing * 0.6662F;
        rightArm.xRot = Mth.cos(swing + Mth.PI) * limbSwingAmount;
        leftArm.xRot = Mth.cos(swing) * limbSwingAmount;
        rightLeg.xRot = Mth.cos(swing) * 1.4F * limbSwingAmount;
        leftLeg.xRot = Mth.cos(swing + Mth.PI) * 1.4F * limbSwingAmount;
        if (riding) {
            rightArm.xRot -= Mth.PI / 5.0F;
            leftArm.xRot -= Mth.PI / 5.0F;
            rightLeg.xRot = leftLeg.xRot = -1.4137167F;
            rightLeg.yRot = Mth.PI / 10.0F;
            leftLeg.yRot = -Mth.PI / 10.0F;
            rightLeg.zRot = 0.07853982F;
            leftLeg.zRot = -0.07853982F;
        }
        poseArm(rightArm, rightArmPose, -1.0F);
        poseArm(leftArm, leftArmPose, 1.0F);
        if (crouching) {
            body.xRot = 0.5F;
            rightArm.xRot += 0.4F;
            leftArm.xRot += 0.4F;
            rightLeg.z = leftLeg.z = 4.0F;
            rightLeg.y = leftLeg.y = 12.2F;
            head.y = 4.2F;
            body.y = 3.2F;
            rightArm.y = leftArm.y = 5.2F;
        }
        hat.copyFrom(head);
    }

    /** {@code side} is -1 for the right arm, 1 for the left. */
    private void poseArm(ModelPart arm, ArmPose pose, float side) {
        switch (pose) {
            case ITEM -> arm.xRot = arm.xRot * 0.5F - Mth.PI / 10.0F;
            case BLOCK -> {
                arm.xRot = arm.xRot * 0.5F - 0.9424779F;
                arm.yRot = side * Mth.PI / 6.0F;
            }
            case THROW_SPEAR -> {
                arm.xRot = arm.xRot * 0.5F - Mth.PI;
                arm.yRot = 0.0F;
            }
            case SPYGLASS -> {
                arm.xRot = Mth.clamp(head.xRot - 1.9198622F - (crouching ? 0.2617994F : 0.0F), -2.4F, 3.3F);
                arm.yRot = head.yRot + side * 0.2617994F;
            }
            default -> { }
        }
    }

    protected ModelPart getArm(HumanoidArm side) {
        return side == HumanoidArm.LEFT ? leftArm : rightArm;
    }

    @Override
    public ModelPart getHead() {
        return head;
    }

    @Override
    public void translateToHand(HumanoidArm side, PoseStack poseStack) {
        getArm(side).translateAndRotate(poseStack);
    }

    /**
     * Only five arm poses exist here, while vanilla also has bow, crossbow charge, crossbow hold,
     * horn and brush poses.
     */
    public enum ArmPose {
        EMPTY,
        ITEM,
        BLOCK,
        THROW_SPEAR,
        SPYGLASS
    }
}
