// Stand-in for the optional Emotes mod's mixin giving model parts an extra matrix (getExtra).
package io.github.emotes.mixin;

import io.github.emotes.api.ExtraHolder;
import io.github.emotes.api.Mat4;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(ModelPart.class)
public abstract class ModelPartMixin implements ExtraHolder {
    private Mat4 emotes$extra;

    public Mat4 getExtra() {
        return emotes$extra;
    }

    @Override
    public void emotes$setExtra(Mat4 extra) {
        emotes$extra = extra;
    }
}
