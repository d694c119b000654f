// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Mob (only what the mod and the stand-in host use).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean aggressive;
    private boolean leftHanded;
    private Entity leashHolder;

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

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean isAggressive() {
        return aggressive;
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public boolean isLeashed() {
        return leashHolder != null;
    }

    public void setLeashedTo(Entity holder) {
        leashHolder = holder;
    }
}
