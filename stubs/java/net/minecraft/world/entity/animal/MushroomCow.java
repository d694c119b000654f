// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.MushroomCow (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class MushroomCow extends Mob {
    public MushroomCow(EntityType<? extends MushroomCow> type, Level level) {
        super(type, level);
    }

    public MushroomType getVariant() { return MushroomType.RED; }

    public enum MushroomType {
        RED, BROWN
    }
}
