// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.FenceGateBlock (only what the mod and the stand-in host use).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Shaped as a closed gate facing north or south. */
public class FenceGateBlock extends Block {
    private static final VoxelShape SHAPE = Block.box(0, 0, 6, 16, 16, 10);

    public FenceGateBlock(Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape getShape(BlockState state) {
        return SHAPE;
    }
}
