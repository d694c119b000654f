// Stand-in for the optional Vertige mod's dev.dryaides.vertige.client.Vertige (only what FreshAction reflects on).
package dev.dryaides.vertige.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import dev.dryaides.vertige.core.VertigeCore;

import net.minecraft.client.player.AbstractClientPlayer;

public final class Vertige {
    private Vertige() {
    }

    /** Tips the leaning player forward about its feet, up to 20 degrees. */
    public static void tip(AbstractClientPlayer player, PoseStack stack, float ageInTicks, float bodyYaw, float partialTick) {
        float lean = VertigeCore.crowd().of(player, partialTick);
        stack.mulPose(Axis.XP.rotationDegrees(lean * 20F));
    }
}
