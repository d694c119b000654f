// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.RaftModel (only what the mod and the stand-in host use).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.vehicle.Boat;

public class RaftModel extends EntityModel<Boat> {
    private final ModelPart leftPaddle;
    private final ModelPart rightPaddle;
    private final List<ModelPart> parts;

    public RaftModel(ModelPart root) {
        this.leftPaddle = root.getChild("left_paddle");
        this.rightPaddle = root.getChild("right_paddle");
        this.parts = List.of(root.getChild("bottom"), leftPaddle, rightPaddle);
    }

    /** The raft parts by name (one flat deck and the two paddles, at y -4 where a boat's are at -5), in pixels. */
    public static Map<String, ModelPart> createBodyModel() {
        // Returns baked parts by name, whereas vanilla's createBodyModel returns a layer
        // definition that is baked later.
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("bottom", HumanoidModel.part(0, -2.1F, 1, -14, -11, -4, 28, 20, 4, -14, -9, -8, 28, 16, 4));
        ModelPart left = BoatModel.paddle(9, 0);
        ModelPart right = BoatModel.paddle(-9, Mth.PI);
        left.y = right.y = -4;
        left.setInitialPose(left.storePose());
        right.setInitialPose(right.storePose());
        parts.put("left_paddle", left);
        parts.put("right_paddle", right);
        return parts;
    }

    @Override
    public void setupAnim(Boat entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        BoatModel.animatePaddle(entity, 0, leftPaddle, limbSwing);
        BoatModel.animatePaddle(entity, 1, rightPaddle, limbSwing);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        for (ModelPart p : parts) p.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
