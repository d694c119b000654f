// Stand-in for the optional Exposure camera mod's active camera of a player (only what FreshAction reflects on).
package io.github.exposure.camera;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class ActiveCamera {
    private final ItemStack stack;
    private final InteractionHand hand;

    public ActiveCamera(ItemStack stack, InteractionHand hand) {
        this.stack = stack;
        this.hand = hand;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public InteractionHand getHand() {
        return hand;
    }
}
