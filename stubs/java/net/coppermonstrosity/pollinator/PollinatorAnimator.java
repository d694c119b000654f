// Stand-in for the optional Copper Monstrosity mod's net.coppermonstrosity.pollinator.PollinatorAnimator (only what FreshAction reflects on).
package net.coppermonstrosity.pollinator;

import net.coppermonstrosity.client.mace.MaceAnimator;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/** Animates a player holding the pollinator out in the left hand. */
public final class PollinatorAnimator {
    public static final Item POLLINATOR = Registry.register(BuiltInRegistries.ITEM, "coppermonstrosity:pollinator",
            new Item(new Item.Properties()));
    private static final Set<LivingEntity> HOLDING = Collections.newSetFromMap(new WeakHashMap<>());

    private PollinatorAnimator() {
    }

    public static Boolean animates(Player player) {
        return HOLDING.contains(player);
    }

    public static void hold(LivingEntity entity, boolean on) {
        if (on) HOLDING.add(entity);
        else HOLDING.remove(entity);
    }

    public static class Layer<T extends LivingEntity, M extends EntityModel<T> & ArmedModel> extends MaceAnimator.Layer<T, M> {
        public Layer(RenderLayerParent<T, M> parent) {
            super(parent, HumanoidArm.LEFT, POLLINATOR);
        }

        @Override
        protected boolean animates(Player player) {
            return PollinatorAnimator.animates(player);
        }
    }
}
