// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Squid (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Squid extends Mob {
    public float xBodyRot;
    public float xBodyRotO;

    public Squid(EntityType<? extends Squid> type, Level level) {
        super(type, level);
    }
}
