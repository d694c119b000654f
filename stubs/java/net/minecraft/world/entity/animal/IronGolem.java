// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.IronGolem (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class IronGolem extends Mob implements NeutralMob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    @Override
    public int getRemainingPersistentAngerTime() { return 0; }
    public int getOfferFlowerTick() { return 0; }
    public int getAttackAnimationTick() { return 0; }
}
