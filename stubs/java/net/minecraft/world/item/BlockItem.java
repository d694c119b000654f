// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.BlockItem (only what the mod and the stand-in host use).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
