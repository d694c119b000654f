// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.warden.Warden (only what the mod and the stand-in host use).
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Warden extends Mob {
    public final AnimationState sonicBoomAnimationState = new AnimationState();

    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }
}
