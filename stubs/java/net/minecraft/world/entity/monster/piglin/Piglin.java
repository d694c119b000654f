// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.piglin.Piglin (only what the mod and the stand-in host use).
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Piglin extends AbstractPiglin {
    public Piglin(EntityType<? extends Piglin> type, Level level) {
        super(type, level);
    }

    public PiglinArmPose getArmPose() { return PiglinArmPose.DEFAULT; }
    public boolean isDancing() { return false; }
}
