// Stand-in for the optional part-animation mod's mixin giving model parts their animation (getVirtualPartAnimation).
package io.github.partanim.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import io.github.partanim.client.PartAnimated;
import io.github.partanim.client.VirtualPartAnimation;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModelPart.class)
public abstract class ModelPartMixin implements PartAnimated {
    private VirtualPartAnimation partanim$animation;

    public VirtualPartAnimation getVirtualPartAnimation() {
        return partanim$animation;
    }

    @Override
    public void partanim$set(VirtualPartAnimation animation) {
        partanim$animation = animation;
    }

    /** On top of the part's own transform: the animation's offset and rotation, by their weights. */
    @Inject(method = "translateAndRotate", at = @At("TAIL"))
    private void partanim$animate(PoseStack poseStack, CallbackInfo ci) {
        VirtualPartAnimation a = partanim$animation;
        if (a == null) return;
        poseStack.translate(a.x * a.posWeight / 16.0F, a.y * a.posWeight / 16.0F, a.z * a.posWeight / 16.0F);
        poseStack.mulPose(new Quaternionf().rotationZYX(a.zRot * a.weight, a.yRot * a.weight, a.xRot * a.weight));
    }
}
