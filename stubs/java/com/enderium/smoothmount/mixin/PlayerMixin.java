// Stand-in for the optional smooth-mount mod's mixin keeping the riding sequence of a client player.
package com.enderium.smoothmount.mixin;

import com.enderium.smoothmount.client.model.animation.entity.PlayerAnimationState;
import com.enderium.smoothmount.state.MountYawHolder;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(AbstractClientPlayer.class)
public abstract class PlayerMixin implements PlayerAnimationState, MountYawHolder {
    private int smoothMount$index = -1;

    @Override
    public Boolean smoothMount$IsStopped() {
        return smoothMount$index == -1;
    }

    @Override
    public Integer getIndex() {
        return smoothMount$index;
    }

    @Override
    public void smoothMount$play(int index) {
        smoothMount$index = index;
    }

    @Override
    public Float smoothMount$mountYaw() {
        Entity mount = ((AbstractClientPlayer) (Object) this).getVehicle();
        return mount == null ? 0F : mount.getYRot();
    }
}
