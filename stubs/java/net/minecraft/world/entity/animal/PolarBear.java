// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.PolarBear (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class PolarBear extends Mob implements NeutralMob {
    private int remainingPersistentAngerTime;
    private float standScale;
    private float standScaleO;

    public PolarBear(EntityType<? extends PolarBear> type, Level level) {
        super(type, level);
    }

    @Override
    public int getRemainingPersistentAngerTime() { return remainingPersistentAngerTime; }
    @Override
    public void setRemainingPersistentAngerTime(int remainingPersistentAngerTime) { this.remainingPersistentAngerTime = remainingPersistentAngerTime; }
    public float getStandingAnimationScale(float partialTick) { return Mth.lerp(partialTick, standScaleO, standScale); }
    public void setStandingAnimationScale(float value) { standScaleO = standScale; standScale = value; }
}
