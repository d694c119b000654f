// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.frog.Frog (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal.frog;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.FrogVariant;
import net.minecraft.world.level.Level;

public class Frog extends Mob {
    public Frog(EntityType<? extends Frog> type, Level level) {
        super(type, level);
    }

    public Holder<FrogVariant> getVariant() { return null; }
}
