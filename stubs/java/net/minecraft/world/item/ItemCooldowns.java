// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ItemCooldowns (only what the mod and the stand-in host use).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.Mth;

/** Per-item cooldowns counted in this tracker's own ticks. */
public class ItemCooldowns {
    private final Map<Item, ItemCooldowns.CooldownInstance> cooldowns = new HashMap<>();
    private int tickCount;

    /** The share of the cooldown still to run, 1 at its start down to 0 at its end. */
    public float getCooldownPercent(Item item, float partialTick) {
        CooldownInstance c = cooldowns.get(item);
        if (c == null) return 0.0F;
        float total = c.endTime - c.startTime;
        float left = c.endTime - (tickCount + partialTick);
        return Mth.clamp(left / total, 0.0F, 1.0F);
    }

    private static class CooldownInstance {
        int startTime;
        int endTime;
    }
}
