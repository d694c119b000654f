// Stand-in for the optional Exposure camera mod's mixin keeping the camera a client player has raised.
package io.github.exposure.mixin;

import io.github.exposure.camera.ActiveCamera;
import io.github.exposure.camera.CameraHolder;
import io.github.exposure.item.CameraItem;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(AbstractClientPlayer.class)
public abstract class PlayerMixin implements CameraHolder {
    private InteractionHand exposure$hand;

    @Override
    public ActiveCamera getActiveExposureCamera() {
        if (exposure$hand == null) return null;
        // lowered as soon as the camera leaves the hand
        ItemStack stack = ((AbstractClientPlayer) (Object) this).getItemInHand(exposure$hand);
        return stack.is(CameraItem.CAMERA) ? new ActiveCamera(stack, exposure$hand) : null;
    }

    @Override
    public void exposure$raise(InteractionHand hand) {
        exposure$hand = hand;
    }
}
