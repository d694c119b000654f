// Stand-in for the optional Emotes mod's mixin posing the humanoid model from the emote the player plays.
package io.github.emotes.mixin;

import io.github.emotes.api.EmotePlayer;
import io.github.emotes.api.ExtraHolder;
import io.github.emotes.api.Mat4;

import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, priority = 1100)
public abstract class HumanoidModelMixin {
    private static final String[] NAMES = {"body", "head", "rightArm", "leftArm", "rightLeg", "leftLeg"};

    @Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
    private void emotes$pose(LivingEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                             float netHeadYaw, float headPitch, CallbackInfo ci) {
        HumanoidModel<?> m = (HumanoidModel<?>) (Object) this;
        Map<String, float[]> emote = entity instanceof EmotePlayer p ? p.emotes$parts() : null;
        ModelPart[] parts = {m.body, m.head, m.rightArm, m.leftArm, m.rightLeg, m.leftLeg};
        for (int i = 0; i < parts.length; i++) {
            // the model is shared: a part the emote does not bend has no extra matrix
            float[] d = emote == null ? null : emote.get(NAMES[i]);
            ((ExtraHolder) (Object) parts[i]).emotes$setExtra(d == null || d[3] == 0 ? null
                    : new Mat4(new Matrix4f().rotateX((float) Math.toRadians(d[3]))));
            if (d == null) continue;
            parts[i].xRot = (float) Math.toRadians(d[0]);
            parts[i].yRot = (float) Math.toRadians(d[1]);
            parts[i].zRot = (float) Math.toRadians(d[2]);
        }
    }
}
