// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Equipable (only what the mod and the stand-in host use).
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();
}
