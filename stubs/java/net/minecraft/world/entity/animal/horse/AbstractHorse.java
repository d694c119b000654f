// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.horse.AbstractHorse (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Mob {
    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public boolean isTamed() { return false; }
    public boolean isEating() { return false; }
    public float getStandAnim(float partialTick) { return 0.0F; }
}
