// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.block.BlockRenderDispatcher (only what the mod and the stand-in host use).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;

/** Draws every block as a full cube and adds a note "block <state>" to a recording buffer source. */
public class BlockRenderDispatcher {
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                  int packedOverlay) {
        if (buffer instanceof MultiBufferSource.BufferSource recording) recording.note("block " + state);
        new ModelPart.Cube(0, 0, 0, 16, 16, 16)
                .compile(poseStack.last(), buffer.getBuffer(RenderType.cutout()), packedLight, packedOverlay, -1);
    }
}
