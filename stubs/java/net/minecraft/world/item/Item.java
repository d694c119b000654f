// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Item (only what the mod and the stand-in host use).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;

/** An item kind: its default components, its tags and how it is used. */
public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    /** The components every new stack of this item starts with. */
    public Map<DataComponentType<?>, Object> components() {
        return properties.components;
    }

    public boolean is(TagKey<Item> tag) {
        return properties.tags.contains(tag);
    }

    /** Food is eaten; otherwise the animation the properties give. */
    public UseAnim getUseAnimation(ItemStack stack) {
        return stack.has(DataComponents.FOOD) && properties.useAnim == UseAnim.NONE ? UseAnim.EAT : properties.useAnim;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return stack.has(DataComponents.FOOD) && properties.useDuration == 0 ? 32 : properties.useDuration;
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();
        private final Set<TagKey<Item>> tags = new HashSet<>();
        private UseAnim useAnim = UseAnim.NONE;
        private int useDuration;

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties food(FoodProperties food) {
            return component(DataComponents.FOOD, food);
        }

        /** How the item is used and for how many ticks at most (the item classes of vanilla decide this). */
        public Properties use(UseAnim anim, int duration) {
            useAnim = anim;
            useDuration = duration;
            return this;
        }

        @SafeVarargs
        public final Properties tags(TagKey<Item>... tags) {
            this.tags.addAll(List.of(tags));
            return this;
        }
    }
}
