// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.Cat (only what the mod and the stand-in host use).
package net.minecraft.world.entity.animal;

import net.minecraft.core.Holder;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

public class Cat extends TamableAnimal {
    private Holder<CatVariant> variant;
    private DyeColor collarColor = DyeColor.RED;
    private boolean lying;
    private float lieDownAmount;
    private float lieDownAmountO;

    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    public Holder<CatVariant> getVariant() { return variant; }
    public void setVariant(Holder<CatVariant> variant) { this.variant = variant; }
    public DyeColor getCollarColor() { return collarColor; }
    public void setCollarColor(DyeColor collarColor) { this.collarColor = collarColor; }
    public boolean isLying() { return lying; }
    public void setLying(boolean lying) { this.lying = lying; }
    public float getLieDownAmount(float partialTick) { return Mth.lerp(partialTick, lieDownAmountO, lieDownAmount); }
    public void setLieDownAmount(float value) { lieDownAmountO = lieDownAmount; lieDownAmount = value; }
}
