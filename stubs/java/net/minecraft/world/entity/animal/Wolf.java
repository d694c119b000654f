// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Wolf (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal implements NeutralMob {
    private int remainingPersistentAngerTime;
    private Holder<WolfVariant> variant;
    private DyeColor collarColor = DyeColor.RED;
    private boolean interested;
    private boolean wet;
    private float tailAngle = (float) (Math.PI / 5);

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    @Override
    public int getRemainingPersistentAngerTime() { return remainingPersistentAngerTime; }
    @Override
    public void setRemainingPersistentAngerTime(int remainingPersistentAngerTime) { this.remainingPersistentAngerTime = remainingPersistentAngerTime; }
    public Holder<WolfVariant> getVariant() { return variant; }
    public void setVariant(Holder<WolfVariant> variant) { this.variant = variant; }
    public DyeColor getCollarColor() { return collarColor; }
    public void setCollarColor(DyeColor collarColor) { this.collarColor = collarColor; }
    public boolean isInterested() { return interested; }
    public void setIsInterested(boolean interested) { this.interested = interested; }
    public boolean isWet() { return wet; }
    public void setWet(boolean wet) { this.wet = wet; }
    /** In radians. */
    public float getTailAngle() { return tailAngle; }
    public void setTailAngle(float tailAngle) { this.tailAngle = tailAngle; }
}
