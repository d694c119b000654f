// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Wolf (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal implements NeutralMob {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    @Override
    public int getRemainingPersistentAngerTime() { return 0; }
    /**
     * This stub's getVariant always returns null, while Minecraft's Wolf returns its variant
     * holder from synced data.
     */
    public Holder<WolfVariant> getVariant() { return null; }
    public DyeColor getCollarColor() { return DyeColor.RED; }
    public boolean isInterested() { return false; }
    public boolean isWet() { return false; }
    /** In radians. */
    public float getTailAngle() { return (float) (Math.PI / 5); }
}
