// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.sniffer.Sniffer (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal.sniffer;

import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Sniffer extends Mob {
    public final AnimationState sniffingAnimationState = new AnimationState();
    public final AnimationState diggingAnimationState = new AnimationState();

    public Sniffer(EntityType<? extends Sniffer> type, Level level) {
        super(type, level);
    }
}
