// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Shulker (only what the mod and the stand-in host use).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

public class Shulker extends Mob {
    private DyeColor color;

    public Shulker(EntityType<? extends Shulker> type, Level level) {
        super(type, level);
    }

    /** Null when undyed. */
    public DyeColor getColor() { return color; }
    public void setColor(DyeColor color) { this.color = color; }
}
