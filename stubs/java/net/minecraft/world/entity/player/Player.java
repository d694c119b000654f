// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Player (only what the mod and the stand-in host use).
package net.minecraft.world.entity.player;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Set<PlayerModelPart> shownParts = EnumSet.allOf(PlayerModelPart.class);
    public FishingHook fishing;

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    /**
     * This stub always returns the right arm, while Minecraft reads the player's chosen main hand
     * from synced data.
     */
    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public boolean isModelPartShown(PlayerModelPart part) {
        return shownParts.contains(part);
    }

    public void setModelPartShown(PlayerModelPart part, boolean shown) {
        if (shown) shownParts.add(part);
        else shownParts.remove(part);
    }
}
