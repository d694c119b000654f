// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.PolarBear (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class PolarBear extends Mob implements NeutralMob {
    public PolarBear(EntityType<? extends PolarBear> type, Level level) {
        super(type, level);
    }

    @Override
    public int getRemainingPersistentAngerTime() { return 0; }
    public float getStandingAnimationScale(float partialTick) { return 0.0F; }
}
