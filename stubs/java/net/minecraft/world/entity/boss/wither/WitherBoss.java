// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.boss.wither.WitherBoss (only what the mod and the stand-in host use).
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class WitherBoss extends Mob {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    public int getInvulnerableTicks() { return 0; }
    /** At half health or below. */
    public boolean isPowered() { return getHealth() <= getMaxHealth() / 2.0F; }
}
