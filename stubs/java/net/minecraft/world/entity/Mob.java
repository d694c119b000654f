// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Mob (only what the mod and the stand-in host use).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private boolean leftHanded;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    public HumanoidArm getMainArm() {
        return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    public void setLeftHanded(boolean leftHanded) {
        this.leftHanded = leftHanded;
    }

    /**
     * Always null here, unlike Minecraft's current attack target.
     */
    public LivingEntity getTarget() {
        return null;
    }

    public boolean isAggressive() {
        return false;
    }

    public boolean isLeashed() {
        return false;
    }
}
