// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.EnderMan (only what the mod and the stand-in host use).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class EnderMan extends Mob implements NeutralMob {
    public EnderMan(EntityType<? extends EnderMan> type, Level level) {
        super(type, level);
    }

    @Override
    public int getRemainingPersistentAngerTime() { return 0; }
    public BlockState getCarriedBlock() { return null; }
}
