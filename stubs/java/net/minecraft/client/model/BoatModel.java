// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.BoatModel (only what the mod and the stand-in host use).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.Boat;

public class BoatModel extends EntityModel<Boat> {
    private final ModelPart leftPaddle;
    private final ModelPart rightPaddle;
    private final List<ModelPart> parts;

    public BoatModel(ModelPart root) {
        this.leftPaddle = root.getChild("left_paddle");
        this.rightPaddle = root.getChild("right_paddle");
        this.parts = List.of(root.getChild("bottom"), root.getChild("back"), root.getChild("front"),
                root.getChild("right"), root.getChild("left"), leftPaddle, rightPaddle);
    }

    /** The boat parts by name (hull boxes and the two paddles), in pixels. */
    public static Map<String, ModelPart> createBodyModel() {
        // Returns finished parts directly, unlike Minecraft, which returns a layer definition with
        // a 128 by 64 texture that is baked into parts later.
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("bottom", HumanoidModel.part(0, 3, 1, -14, -9, -3, 28, 16, 3));
        parts.put("back", HumanoidModel.part(-15, 4, 4, -13, -7, -1, 18, 6, 2));
        parts.put("front", HumanoidModel.part(15, 4, 0, -8, -7, -1, 16, 6, 2));
        parts.put("right", HumanoidModel.part(0, 4, -9, -14, -7, -1, 28, 6, 2));
        parts.put("left", HumanoidModel.part(0, 4, 9, -14, -7, -1, 28, 6, 2));
        parts.put("left_paddle", paddle(9, 0));
        parts.put("right_paddle", paddle(-9, Mth.PI));
        return parts;
    }

    static ModelPart paddle(float z, float yRot) {
        ModelPart p = HumanoidModel.part(0, 0, 0, -1, 0, -5, 2, 2, 18, -1.001F, -3, 8, 1, 6, 7);
        p.setInitialPose(PartPose.offsetAndRotation(3, -5, z, 0, yRot, 0.19634955F));
        p.resetPose();
        return p;
    }

    @Override
    public void setupAnim(Boat entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        animatePaddle(entity, 0, leftPaddle, limbSwing);
        animatePaddle(entity, 1, rightPaddle, limbSwing);
    }

    /** Swings a paddle through its stroke from the boat's rowing time; side 1 is mirrored. */
    static void animatePaddle(Boat boat, int side, ModelPart paddle, float partialTick) {
        float t = boat.getRowingTime(side, partialTick);
        paddle.xRot = Mth.lerp((Mth.sin(-t) + 1.0F) / 2.0F, -Mth.PI / 3.0F, -0.2617994F);
        paddle.yRot = Mth.lerp((Mth.sin(-t + 1.0F) + 1.0F) / 2.0F, -Mth.PI / 4.0F, Mth.PI / 4.0F);
        if (side == 1) paddle.yRot = Mth.PI - paddle.yRot;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        for (ModelPart p : parts) p.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
