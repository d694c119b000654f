// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.component.ChargedProjectiles (only what the mod and the stand-in host use).
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The projectiles loaded in a crossbow. */
public final class ChargedProjectiles {
    public static final ChargedProjectiles EMPTY = new ChargedProjectiles(List.of());

    private final List<ItemStack> items;

    private ChargedProjectiles(List<ItemStack> items) {
        this.items = items;
    }

    public static ChargedProjectiles of(ItemStack projectile) {
        return new ChargedProjectiles(List.of(projectile.copy()));
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
