// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.horse.AbstractHorse (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal.horse;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Mob {
    private boolean tamed;
    private boolean eating;
    private float standAnim;
    private float standAnimO;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public boolean isTamed() { return tamed; }
    public void setTamed(boolean tamed) { this.tamed = tamed; }
    public boolean isEating() { return eating; }
    public void setEating(boolean eating) { this.eating = eating; }
    public float getStandAnim(float partialTick) { return Mth.lerp(partialTick, standAnimO, standAnim); }
    public void setStandAnim(float value) { standAnimO = standAnim; standAnim = value; }
}
