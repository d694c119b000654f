// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Cat (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

public class Cat extends TamableAnimal {
    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    public Holder<CatVariant> getVariant() { return null; }
    public DyeColor getCollarColor() { return DyeColor.RED; }
    public boolean isLying() { return false; }
    public float getLieDownAmount(float partialTick) { return 0.0F; }
}
