/*
 * Turns a bone hierarchy and a per-name pose into one matrix per bone, then draws an entity's
 * render passes batched by material. For each pass, render builds matrices with boneMatrices and
 * works out the pass colour and light. For every material in enum order it then opens a buffer
 * through renderType and lets drawKind push each matching bone's quads through emit. Bone matrices
 * stay in model pixels; the 1/16 block scale is only in the base matrix multiplied in at draw
 * time. renderStatic reuses the same path with an empty pose.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.data.GeometryDef;
import com.welvalix.freshaction.data.MaterialKind;
import com.welvalix.freshaction.runtime.BonePose;
import com.welvalix.freshaction.runtime.EntityState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws a {@link GeometryDef} with per-bone matrices: each bone is rotated and scaled about its pivot,
 * pose deltas and runtime visibility are applied, and every bone is drawn with its own matrix.
 */
public final class AnimModelRenderer {
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private AnimModelRenderer() {
    }

    /**
     * Compute absolute bone matrices (model pixels). {@code out[i]} maps a point in bone i's bind space
     * to animated model space.
     */
    public static Matrix4f[] boneMatrices(GeometryDef g, Map<String, BonePose> pose) {
        return boneMatrices(g, pose, null, null);
    }

    /**
     * As {@link #boneMatrices(GeometryDef, Map)}, but with optional bind targets: when
     * {@code bindTargets} is non-null and a bone has a non-null target, {@code binder} is asked for a
     * matrix, and if it returns one, that bone's subtree is computed from it instead of its parent's
     * chain. Pass null for {@code bindTargets} for the plain case.
     */
    public static Matrix4f[] boneMatrices(GeometryDef g, Map<String, BonePose> pose,
            String[] bindTargets, Binder binder) {
        // Filled by a depth-first walk from each root. A parent's slot is written before its
        // children are visited, so each child starts from its parent's final matrix.
        Matrix4f[] out = new Matrix4f[g.bones.length];
        Matrix4f identity = new Matrix4f();
        for (int r : g.roots) {
            rec(g, pose, r, identity, out, 0, bindTargets, binder);
        }
        // Bones no root reaches, and subtrees cut off by the depth guard, get identity so every
        // slot can be indexed without null checks.
        for (int i = 0; i < out.length; i++) {
            if (out[i] == null) out[i] = new Matrix4f();
        }
        return out;
    }

    /** A callback resolving a bind target name for a bone to the matrix its subtree starts from, or
     *  null to keep the parent's. */
    public interface Binder {
        Matrix4f bind(String target, GeometryDef.Bone bone);
    }

    private static void rec(GeometryDef g, Map<String, BonePose> pose, int i, Matrix4f parent,
            Matrix4f[] out, int depth, String[] bindTargets, Binder binder) {
        // A set slot means the bone was already placed via another path, so a bone listed under
        // two parents keeps the first result. Below depth 64 the subtree is dropped and later
        // filled with identity.
        if (depth > 64 || out[i] != null) return; // guard cycles and re-entry
        GeometryDef.Bone b = g.bones[i];
        if (bindTargets != null && binder != null && bindTargets[i] != null) {
            Matrix4f bound = binder.bind(bindTargets[i], b);
            // A null from the binder keeps the parent chain. Either way, children inherit whatever
            // this bone's m becomes.
            if (bound != null) parent = bound; // a bind target replaces this bone's parent
        }
        // A bone with no pose entry keeps its rest rotation, zero offset and unit scale.
        BonePose p = pose.get(b.name);

        Matrix4f m = new Matrix4f(parent);
        float tx = 0, ty = 0, tz = 0, sx = 1, sy = 1, sz = 1; // pose translation & per-axis scale
        float rx = b.rx, ry = b.ry, rz = b.rz;
        if (p != null) {
            // Pose rotation adds to the bone's rest rotation; the pose position has Y inverted.
            rx += (float) p.rx;
            ry += (float) p.ry;
            rz += (float) p.rz;
            tx = (float) p.px;
            ty = (float) -p.py;
            tz = (float) p.pz;
            sx = (float) p.sx;
            sy = (float) p.sy;
            sz = (float) p.sz;
            // Rotation relative to the entity: keep only where the parent moved the pivot, drop the
            // parent's rotation.
            if (p.rotationRelativeToEntity) {
                Vector3f w = parent.transformPosition(b.px, b.py, b.pz, new Vector3f());
                // The world pivot minus the rest pivot is how far the parent chain moved the
                // pivot, and m becomes just that translation. Example: the parent maps pivot
                // (0,24,0) to (2,24,0), so m is a pure shift by (2,0,0) with no parent rotation.
                m.identity().translate(w.x - b.px, w.y - b.py, w.z - b.pz);
            }
        }
        // Translate by the pose offset, then rotate and scale about the bone pivot.
        m.translate(tx, ty, tz).translate(b.px, b.py, b.pz);
        if (rx != 0 || ry != 0 || rz != 0) {
            // Angles are degrees converted to radians. rotateZYX puts Z outermost, so points are
            // turned about X first, then Y, then Z. Zero rotation and unit scale skip this matrix
            // work.
            m.rotateZYX(rz * DEG_TO_RAD, ry * DEG_TO_RAD, rx * DEG_TO_RAD);
        }
        if (sx != 1 || sy != 1 || sz != 1) {
            m.scale(sx, sy, sz);
        }
        // Undoes the pivot shift so rotation and scale act about the pivot; the pivot point itself
        // moves only by the pose offset.
        m.translate(-b.px, -b.py, -b.pz);

        out[i] = m;
        for (int c : b.children) {
            rec(g, pose, c, m, out, depth + 1, bindTargets, binder);
        }
    }

    /** Map a material to a RenderType, or null to hide. */
    static RenderType renderType(MaterialKind k, ResourceLocation tex, boolean forceTranslucent, LivingEntity en, float pt) {
        if (k == MaterialKind.HIDDEN) return null;
        // A translucent pass with a cutout/masked part must not draw opaque over a see-through body,
        // so force translucency.
        if (forceTranslucent && (k == MaterialKind.CUTOUT || k.usesMask())) {
            return RenderType.entityTranslucent(tex);
        }
        return switch (k) {
            case CUTOUT, CHANGE_COLOR, EMISSIVE -> RenderType.entityCutoutNoCull(tex);
            case TRANSLUCENT -> RenderType.entityTranslucent(tex);
            case EMISSIVE_TRANSLUCENT -> RenderType.entityTranslucentEmissive(tex);
            case GLINT -> RenderType.entityGlint();
            case ENERGY_SWIRL -> {
                // The swirl offset grows with entity age and wraps every 100 ticks. Example:
                // tickCount 150 and pt 0.5 give t 1.505 and offset 0.505.
                float t = (en.tickCount + pt) * 0.01f;
                yield RenderType.energySwirl(tex, t % 1.0f, t % 1.0f);
            }
            // OPAQUE is not caught by the check above, so the forced case turns it translucent
            // here.
            case OPAQUE -> forceTranslucent ? RenderType.entityTranslucent(tex) : RenderType.entitySolid(tex);
            // HIDDEN has already returned above; this arm only keeps the switch expression
            // exhaustive.
            case HIDDEN -> null;
        };
    }

    /** Draw only the bones whose material is {@code kind}. */
    private static void drawKind(VertexConsumer vc, GeometryDef g, Matrix4f[] mats,
            EntityState.RenderPass pass, MaterialKind kind, Matrix4f base, Matrix3f nBase,
            int color, int overlay, int light) {
        // Bones are visited last to first, the reverse of the order render scans when checking for
        // matches.
        for (int i = g.bones.length - 1; i >= 0; i--) {
            if (!pass.boneVisible[i] || pass.boneMaterial[i] != kind) continue;
            float[] q = g.bones[i].quads;
            if (q.length == 0) continue;
            // The bone matrix is applied first, then the pass base with its 1/16 scale. The normal
            // matrix combines the base normal with the bone matrix's 3x3 part, and emit
            // renormalises the result.
            Matrix4f full = new Matrix4f(base).mul(mats[i]);
            Matrix3f nm = new Matrix3f(nBase).mul(new Matrix3f(mats[i]));
            emit(vc, q, full, nm, color, overlay, light, pass, pass.boneUvAnim != null && pass.boneUvAnim[i]);
        }
    }

    /** Modulate an ARGB colour by a packed RGB, keeping the alpha. */
    private static int tint(int color, int rgb) {
        // Each channel is multiplied, then divided by 255. Example: 0xFF808080 tinted by 0xFF0000
        // gives red 128, green 0 and blue 0, so 0xFF800000.
        int r = (color >> 16 & 0xff) * (rgb >> 16 & 0xff) / 255;
        int gg = (color >> 8 & 0xff) * (rgb >> 8 & 0xff) / 255;
        int b = (color & 0xff) * (rgb & 0xff) / 255;
        return (color & 0xff000000) | r << 16 | gg << 8 | b;
    }

    /**
     * Draw the entity's animated model. {@code vanillaColor} is an ARGB colour that scales every pass;
     * an alpha below 255 makes the whole model draw translucent. Bones are batched by material in
     * {@link MaterialKind} order.
     */
    public static void render(EntityState st, LivingEntity en, float pt, PoseStack poseStack,
                              MultiBufferSource buffer, int light, int overlay, int vanillaColor) {
        render(st, en, pt, poseStack, buffer, light, overlay, vanillaColor, null);
    }

    public static void render(EntityState st, LivingEntity en, float pt, PoseStack poseStack,
            MultiBufferSource buffer, int light, int overlay, int vanillaColor, Binder binder) {
        // The unsigned shift reads the top byte as alpha in 0..255.
        int va = (vanillaColor >>> 24) & 0xff;
        float vr = ((vanillaColor >> 16) & 0xff) / 255.0f;
        float vg = ((vanillaColor >> 8) & 0xff) / 255.0f;
        float vb = (vanillaColor & 0xff) / 255.0f;
        // A see-through entity needs its cutout parts drawn translucent, or they paint an opaque
        // shell over the see-through body.
        boolean forceTranslucent = va < 255;
        // Fold the pixel-to-block scale 1/16 into the base matrix.
        PoseStack.Pose last = poseStack.last();
        Matrix4f base = new Matrix4f(last.pose()).scale(0.0625f);
        Matrix3f nBase = new Matrix3f(last.normal());

        for (EntityState.RenderPass pass : st.passes) {
            GeometryDef g = pass.geometry;
            // Matrices are rebuilt per pass because each pass can have its own geometry and bind
            // targets; all passes share st.pose.
            Matrix4f[] mats = boneMatrices(g, st.pose, pass.bindTargets, binder);
            // Net colour = the pass's RGBA scaled by the vanilla colour.
            int alpha = Math.round(Math.max(0, Math.min(1, pass.a)) * va);
            int r = Math.round(Math.max(0, Math.min(1, pass.r * vr)) * 255);
            int gg = Math.round(Math.max(0, Math.min(1, pass.g * vg)) * 255);
            int bb = Math.round(Math.max(0, Math.min(1, pass.b * vb)) * 255);
            if (alpha <= 0) continue;   // fully invisible
            int color = (alpha << 24) | (r << 16) | (gg << 8) | bb;
            // 0xF000F0 packs maximum block and sky light.
            int lt = pass.fullbright ? 0xF000F0 : light;
            // A pass with reduced alpha blends regardless of material.
            boolean translucentPass = forceTranslucent || alpha < 255;
            // The declaration order of MaterialKind decides the order in which material buffers
            // are requested.
            for (MaterialKind kind : MaterialKind.values()) {
                if (kind == MaterialKind.HIDDEN) continue;
                boolean any = false;
                // A pre-scan so no buffer is opened for a material that has nothing to draw.
                for (int i = 0; i < g.bones.length; i++) {
                    if (pass.boneVisible[i] && pass.boneMaterial[i] == kind && g.bones[i].quads.length > 0) {
                        any = true;
                        break;
                    }
                }
                if (!any) continue;
                // Masked materials draw the base, then a second texture variant over it.
                ResourceLocation[] variants = kind.usesMask() ? TextureResolver.maskVariants(pass.texture) : null;
                // For masked materials variants[0] is the base layer; other materials use the pass
                // texture directly.
                ResourceLocation tex = (variants != null) ? variants[0] : pass.texture;
                VertexConsumer vc = buffer.getBuffer(renderType(kind, tex, translucentPass, en, pt));
                drawKind(vc, g, mats, pass, kind, base, nBase, color, overlay, lt);
                if (variants != null) {
                    if (kind == MaterialKind.EMISSIVE) {
                        // Emissive: the second variant is drawn fullbright over the base.
                        VertexConsumer emissive = buffer.getBuffer(renderType(kind, variants[1], translucentPass, en, pt));
                        drawKind(emissive, g, mats, pass, kind, base, nBase, color, overlay, 0xF000F0);
                    } else if (pass.changeColor != -1) {
                        VertexConsumer tinted = buffer.getBuffer(renderType(kind, variants[1], translucentPass, en, pt));
                        drawKind(tinted, g, mats, pass, kind, base, nBase,
                                tint(color, pass.changeColor), overlay, lt);
                    }
                }
            }
        }
    }

    /**
     * Render a geometry rigidly in its rest pose, white and fully opaque.
     */
    public static void renderStatic(GeometryDef g, PoseStack poseStack, VertexConsumer vc, int light, int overlay) {
        PoseStack.Pose last = poseStack.last();
        Matrix4f base = new Matrix4f(last.pose()).scale(0.0625f);
        Matrix3f nBase = new Matrix3f(last.normal());
        // An empty pose leaves every bone at its rest rotation with no offset or scale.
        Matrix4f[] mats = boneMatrices(g, Map.of());
        EntityState.RenderPass pass = new EntityState.RenderPass(); // neutral pass
        for (int i = g.bones.length - 1; i >= 0; i--) {
            float[] q = g.bones[i].quads;
            if (q.length == 0) continue;
            Matrix4f full = new Matrix4f(base).mul(mats[i]);
            Matrix3f nm = new Matrix3f(nBase).mul(new Matrix3f(mats[i]));
            // Opaque white is used, and boneUv false means the pass's UV fields are never read.
            emit(vc, q, full, nm, 0xFFFFFFFF, overlay, light, pass, false);
        }
    }

    /**
     * Emit a bone's baked quads. Each quad is 23 floats: four vertices of x, y, z, u, v, then the
     * normal. Positions and normals are transformed by the bone matrix.
     */
    private static void emit(VertexConsumer vc, float[] q, Matrix4f m, Matrix3f nm, int color, int overlay, int light,
                             EntityState.RenderPass pass, boolean boneUv) {
        Vector3f p = new Vector3f();
        Vector3f n = new Vector3f();
        // Per-bone UV animation: scale and offset the UVs when the bone is flagged and the pass has a
        // non-identity UV transform.
        boolean uvAnim = boneUv
                && (pass.uOff != 0 || pass.vOff != 0 || pass.uScale != 1 || pass.vScale != 1);
        // Integer division ignores any trailing floats that don't make a whole 23-float quad.
        int nq = q.length / GeometryDef.QUAD;
        // Quads are emitted last to first.
        for (int qi = nq - 1; qi >= 0; qi--) {
            int o = qi * GeometryDef.QUAD;
            nm.transform(q[o + 20], q[o + 21], q[o + 22], n);
            float nl = n.length();
            // The bone matrix may scale, so the normal is renormalised. A near-zero normal becomes
            // straight up instead of being divided by almost nothing.
            if (nl > 1.0e-6f) n.div(nl); else n.set(0, 1, 0);
            for (int v = 0; v < 4; v++) {
                // Each vertex takes 5 floats after the quad start. Example: quad 2, vertex 3 gives
                // o 46 and b 61.
                int b = o + v * 5;
                m.transformPosition(q[b], q[b + 1], q[b + 2], p);
                float u = q[b + 3], vv = q[b + 4];
                if (uvAnim) {
                    // Example: uScale 0.5 and uOff 0.25 map u 0.5 to 0.5 and u 1.0 to 0.75.
                    u = u * pass.uScale + pass.uOff;
                    vv = vv * pass.vScale + pass.vOff;
                }
                vc.addVertex(p.x, p.y, p.z, color, u, vv, overlay, light, n.x, n.y, n.z);
            }
        }
    }
}
