/*
 * Replaces the first-person spyglass item with the spyglass attachable's model when the config
 * allows. render checks context and config, takes the first attachable for the spyglass with its
 * default geometry and texture, and caches the rest-pose bounds centre per geometry. It then
 * offsets, tilts, mirrors and scales the model on the pose stack and draws it rigidly through
 * AnimModelRenderer.renderStatic. Each skip reason is logged once, and a thrown error pauses the
 * hook for five seconds. True tells the caller the item was already drawn.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.AnimConfig;
import com.welvalix.freshaction.FreshAction;
import com.welvalix.freshaction.data.AnimData;
import com.welvalix.freshaction.data.AttachableDef;
import com.welvalix.freshaction.data.GeometryDef;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the spyglass attachable's geometry as a 3D model in first person, in its rest pose, centred
 * on its bounds. Returns false whenever the Java item should be drawn instead.
 */
public final class FirstPersonSpyglass {
    private FirstPersonSpyglass() {
    }

    public static boolean render(LivingEntity entity, ItemStack stack, ItemDisplayContext ctx, boolean left,
                                 PoseStack ps, MultiBufferSource buffer, int light) {
        // Logged once, to show the hook is reached.
        if (LOGGED.add("hook")) {
            FreshAction.LOGGER.info("First person item hook active");
        }
        // Non-first-person contexts and other items return false at once without logging.
        if (ctx == null || !ctx.firstPerson() || !stack.is(Items.SPYGLASS)) {
            return false;
        }
        AnimConfig cfg = AnimConfig.get();
        if (!cfg.enabled) {
            return skip("mod disabled in the config");
        }
        if (!cfg.spyglass_3d_first_person) {
            return skip("spyglass_3d_first_person is false");
        }
        // After a failure, do nothing for five seconds, then try again.
        if (System.currentTimeMillis() < retryAt) {
            return false;
        }
        try {
            List<AttachableDef> list = AnimData.get().attachables.get("minecraft:spyglass");
            if (list == null || list.isEmpty()) {
                return skip("no spyglass attachable loaded");
            }
            // Only the first attachable registered for the spyglass is used.
            AttachableDef a = list.get(0);
            String gid = a.def.geometry.get("default");
            GeometryDef g = gid == null ? null : AnimData.get().geometry.get(gid);
            if (g == null) {
                return skip("geometry " + gid + " missing");
            }
            ResourceLocation tex = TextureResolver.resolve(a.def.textures.get("default"), "default", entity, null, false);
            if (tex == null) {
                return skip("texture " + a.def.textures.get("default") + " missing");
            }

            // Centre of the rest-pose bounds, computed once per geometry.
            if (g != cachedGeo) {
                Matrix4f[] mats = AnimModelRenderer.boneMatrices(g, Map.of());
                float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
                // Starting at the float extremes lets the first vertex set both min and max.
                float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
                Vector3f v = new Vector3f();
                for (int i = 0; i < g.bones.length; i++) {
                    float[] q = g.bones[i].quads;
                    // Only whole 23-float quads are read, and only the first three floats of each
                    // 5-float vertex, the position.
                    for (int o = 0; o + GeometryDef.QUAD <= q.length; o += GeometryDef.QUAD) {
                        for (int k = 0; k < 4; k++) {
                            mats[i].transformPosition(q[o + 5 * k], q[o + 5 * k + 1], q[o + 5 * k + 2], v);
                            min[0] = Math.min(min[0], v.x);
                            min[1] = Math.min(min[1], v.y);
                            min[2] = Math.min(min[2], v.z);
                            max[0] = Math.max(max[0], v.x);
                            max[1] = Math.max(max[1], v.y);
                            max[2] = Math.max(max[2], v.z);
                        }
                    }
                }
                // With no vertices, min stays above max. The cache is not set in that case, so the
                // scan repeats on the next call.
                if (min[0] > max[0]) {
                    return skip("model has no faces");
                }
                cachedCentre = new float[]{(min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (min[2] + max[2]) / 2};
                cachedGeo = g;
            }
            float[] c = cachedCentre;

            float side = left ? -1.0f : 1.0f;
            // A zero or negative configured scale falls back to 0.9.
            float s = cfg.spyglass_fp_scale <= 0 ? 0.9f : cfg.spyglass_fp_scale;
            ps.pushPose();
            try {
                // Place by the configured offset, mirrored for the left hand, tilt slightly, then
                // scale and move the model's centre to the origin.
                ps.translate(-side * cfg.spyglass_fp_x, cfg.spyglass_fp_y, -cfg.spyglass_fp_z);
                ps.mulPose(Axis.YP.rotationDegrees(side * 8.0f));
                ps.mulPose(Axis.XP.rotationDegrees(5.0f));
                // Right hand scales by (-s, -s, s) and left by (s, -s, s): both flip y, and only
                // the right hand flips x.
                ps.scale(left ? s : -s, -s, s);
                // The centre is in model pixels. Dividing by 16 matches the 1/16 scale
                // renderStatic applies, so the bounds centre lands on the origin the tilts turn
                // about.
                ps.translate(-c[0] / 16, -c[1] / 16, -c[2] / 16);
                VertexConsumer vc = buffer.getBuffer(RenderType.entityCutoutNoCull(tex));
                AnimModelRenderer.renderStatic(g, ps, vc, light, OverlayTexture.NO_OVERLAY);
            } finally {
                // Popping in finally keeps the pose stack balanced even when drawing throws.
                ps.popPose();
            }
            if (LOGGED.add("ok")) {
                FreshAction.LOGGER.info("First person 3D spyglass drawn ({} with {})", gid, tex);
            }
            return true;
        } catch (Throwable t) {
            retryAt = System.currentTimeMillis() + 5000;
            // Only the first five failures are logged, but every failure still starts the 5 s
            // pause.
            if (failures++ < 5) {
                FreshAction.LOGGER.error("First person 3D spyglass failed, Java item shown for 5 s", t);
            }
            return false;
        }
    }

    // Logs each reason once and falls back to the Java item.
    private static boolean skip(String why) {
        if (LOGGED.add(why)) {
            FreshAction.LOGGER.info("First person 3D spyglass not drawn: {}", why);
        }
        return false;
    }

    private static final Set<String> LOGGED = new HashSet<>();
    private static long retryAt;
    private static int failures;
    private static GeometryDef cachedGeo;
    private static float[] cachedCentre;
}
