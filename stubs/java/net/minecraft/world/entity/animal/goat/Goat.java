// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.goat.Goat (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal.goat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Goat extends Mob {
    public Goat(EntityType<? extends Goat> type, Level level) {
        super(type, level);
    }

    public boolean hasLeftHorn() { return true; }
    public boolean hasRightHorn() { return true; }
}
