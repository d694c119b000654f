// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.npc.AbstractVillager (only what the mod and the stand-in host use).
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends Mob {
    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    public int getUnhappyCounter() { return 0; }
}
