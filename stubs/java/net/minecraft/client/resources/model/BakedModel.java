// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.model.BakedModel (only what the mod and the stand-in host use).
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface BakedModel {
    List<BakedQuad> getQuads(BlockState state, Direction direction, RandomSource random);

    boolean usesBlockLight();

    boolean isCustomRenderer();

    ItemOverrides getOverrides();
}
