// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.hoglin.Hoglin (only what the mod and the stand-in host use).
package net.minecraft.world.entity.monster.hoglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Hoglin extends Mob {
    public Hoglin(EntityType<? extends Hoglin> type, Level level) {
        super(type, level);
    }

    public boolean isConverting() { return false; }
}
