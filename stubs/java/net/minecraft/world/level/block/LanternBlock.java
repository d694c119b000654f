// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.LanternBlock (only what the mod and the stand-in host use).
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LanternBlock extends Block {
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");

    public LanternBlock(Properties properties) {
        super(properties);
        registerDefaultState(new BlockState(this, Map.of(HANGING, false)));
    }
}
