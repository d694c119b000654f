// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Pig (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Saddleable;
import net.minecraft.world.level.Level;

public class Pig extends Mob implements Saddleable {
    private boolean saddled;

    public Pig(EntityType<? extends Pig> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isSaddled() { return saddled; }
    public void setSaddled(boolean saddled) { this.saddled = saddled; }
}
