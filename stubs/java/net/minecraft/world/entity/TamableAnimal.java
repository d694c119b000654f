// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.TamableAnimal (only what the mod and the stand-in host use).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Mob {
    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return false;
    }

    public boolean isInSittingPose() {
        return false;
    }
}
