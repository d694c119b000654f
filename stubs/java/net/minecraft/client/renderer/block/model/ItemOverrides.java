// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.block.model.ItemOverrides (only what the mod and the stand-in host use).
package net.minecraft.client.renderer.block.model;

import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** A model's "overrides": the last entry whose predicates all hold picks the model. */
public class ItemOverrides {
    public static final ItemOverrides EMPTY = new ItemOverrides(List.of());
    private final List<Override> overrides;

    /** One override: each property must read at least its value. */
    public record Override(Map<ResourceLocation, Float> predicates, BakedModel model) {}

    public ItemOverrides(List<Override> overrides) {
        this.overrides = overrides;
    }

    public BakedModel resolve(BakedModel model, ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        for (int i = overrides.size() - 1; i >= 0; i--) {
            Override o = overrides.get(i);
            boolean all = true;
            for (Map.Entry<ResourceLocation, Float> p : o.predicates().entrySet()) {
                ClampedItemPropertyFunction f = ItemProperties.getProperty(stack, p.getKey());
                float value = f == null ? Float.NEGATIVE_INFINITY : f.call(stack, level, entity, seed);
                if (value < p.getValue()) {
                    all = false;
                    break;
                }
            }
            if (all) return o.model();
        }
        return model;
    }
}
