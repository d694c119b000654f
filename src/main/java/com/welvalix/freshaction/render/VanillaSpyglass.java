/*
 * Places a held item's baked model on the animated geometry by matching two tube shapes, one found
 * in a bone's quads and one in the item's quads. modelTube scans the entity's render passes and
 * caches, per geometry, the bone with the most quads together with its tube. render then reads the
 * item's vertex positions, finds its tube and builds one matrix that maps the item's tube onto the
 * bone's. The tube finder measures the bounding box, takes the longest side as the axis and
 * compares the widths of the two halves to tell the ends apart.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.data.GeometryDef;
import com.welvalix.freshaction.runtime.EntityState;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Draws a held item's baked model onto a tube-shaped bone of the animated geometry:
 * the longest axis of the bone's quads and of the item model's quads are detected,
 * and the item model is rotated, scaled and centered so its tube lines up with the
 * bone's tube, with the wider ends matched.
 */
public final class VanillaSpyglass {
    private VanillaSpyglass() {}

    /** A detected tube: center, longest axis, length along it, and which end is wider
     *  (1 when the upper half is at least as wide, else -1). */
    private record Tube(float cx, float cy, float cz, int axis, float length, int wide) {}

    // per geometry: {best bone index, detected tube or null}; weak keys so dropped geometry is not pinned
    private static final java.util.Map<GeometryDef, Object[]> MODEL_TUBE =
        new java.util.WeakHashMap<>();

    /**
     * Finds the bounding box, takes its longest side as the axis (ties keep the lower axis index)
     * and splits the points at that axis's midpoint. For a box from (0,0,0) to (2,10,3), the axis
     * is y, the length 10 and the split at y = 5.
     */
    private static Tube tube(List<float[]> pts) {
        // fewer than two quads' worth of points is not a tube
        if (pts.size() < 8) return null;
        float[] mn = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] mx = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (float[] p : pts) for (int i = 0; i < 3; i++) {
            mn[i] = Math.min(mn[i], p[i]); mx[i] = Math.max(mx[i], p[i]);
        }
        int ax = 0;
        for (int i = 1; i < 3; i++) if (mx[i] - mn[i] > mx[ax] - mn[ax]) ax = i;
        float len = mx[ax] - mn[ax];
        // render divides by this length, so degenerate point sets give no tube.
        if (len < 1e-4f) return null;
        float mid = (mx[ax] + mn[ax]) / 2f;
        int a1 = (ax + 1) % 3, a2 = (ax + 2) % 3;
        // hi is a separate copy of the empty bounds, so the two halves accumulate independently.
        float[] lo = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE}, hi = lo.clone(); // a1min,a1max,a2min,a2max
        for (float[] p : pts) {
            // Points exactly on the midpoint count toward the upper half.
            float[] h = p[ax] < mid ? lo : hi;
            h[0] = Math.min(h[0], p[a1]); h[1] = Math.max(h[1], p[a1]);
            h[2] = Math.min(h[2], p[a2]); h[3] = Math.max(h[3], p[a2]);
        }
        // Each half's width is its larger cross-section extent; a cone narrow at y = 0 and wide at
        // y = 10 gets wide = 1.
        float wl = Math.max(lo[1] - lo[0], lo[3] - lo[2]);
        float wh = Math.max(hi[1] - hi[0], hi[3] - hi[2]);
        int wide = wh >= wl ? 1 : -1;
        // The center is that of the whole bounding box, not of either half.
        return new Tube((mx[0]+mn[0])/2f, (mx[1]+mn[1])/2f, (mx[2]+mn[2])/2f,
            ax, len, wide);
    }

    /** The first render pass whose geometry has a tube: {bone index, tube, pass}, or null. */
    private static Object[] modelTube(EntityState as) {
        for (EntityState.RenderPass pass : as.passes) {
            GeometryDef g = pass.geometry;
            Object[] c = MODEL_TUBE.get(g);
            if (c == null) {
                // pick the bone with the most quads
                int best = -1;
                // Ties keep the earlier bone; bones without quads are never picked, and best stays
                // -1 when no bone has any.
                for (int i = 0; i < g.bones.length; i++)
                    if (g.bones[i].quads.length > 0
                        && (best < 0 || g.bones[i].quads.length > g.bones[best].quads.length)) best = i;
                Tube t = null;
                if (best >= 0) {
                    float[] q = g.bones[best].quads;
                    List<float[]> pts = new ArrayList<>();
                    // Each quad takes 23 floats; the loop reads x, y, z at the start of each of
                    // the four 5-float vertex groups and ignores a trailing partial record.
                    for (int o = 0; o + GeometryDef.QUAD <= q.length; o += GeometryDef.QUAD)
                        for (int v = 0; v < 4; v++)
                            pts.add(new float[]{q[o + v*5], q[o + v*5 + 1], q[o + v*5 + 2]});
                    t = tube(pts);
                }
                // The result is cached even when no tube was found, so a geometry without one is
                // not scanned again.
                c = new Object[]{best, t};
                MODEL_TUBE.put(g, new Object[]{best, t});
            }
            // Passes are tried in order and the first with a tube wins; the pass is returned with
            // it so that render uses that pass's geometry and bindings.
            if (c[1] != null) return new Object[]{c[0], c[1], pass};
        }
        return null;
    }

    /**
     * Draw the stack's baked model aligned to the geometry's tube bone. Returns false
     * when no tube is found on either side, or the model is missing or uses a custom
     * renderer; true when drawn.
     */
    public static boolean render(EntityState as, LivingEntity en, ItemStack stack, PoseStack ps,
            MultiBufferSource buffer, int light, AnimModelRenderer.Binder binder) {
        Object[] ad = modelTube(as);
        if (ad == null) return false;
        Tube at = (Tube)ad[1];
        EntityState.RenderPass pass = (EntityState.RenderPass)ad[2];
        ItemRenderer ir = Minecraft.getInstance().getItemRenderer();
        BakedModel model = ir.getModel(stack, en.level(), en, en.getId());
        if (model == null || model.isCustomRenderer()) return false;
        // collect the item model's vertex positions from all quads
        List<float[]> pts = new ArrayList<>();
        // A fixed seed makes the model return the same quads every frame.
        net.minecraft.util.RandomSource rnd = net.minecraft.util.RandomSource.create(42);
        net.minecraft.core.Direction[] dirs = net.minecraft.core.Direction.values();
        // d = -1 asks for the quads with no face direction before those of the six faces.
        for (int d = -1; d < dirs.length; d++) {
            for (net.minecraft.client.renderer.block.model.BakedQuad bq :
                model.getQuads(null, d < 0 ? null : dirs[d], rnd)) {
                int[] v = bq.getVertices();
                // Each vertex takes length/4 ints, and the first three are read as float bits for
                // x, y, z; quads too short to hold a position are skipped.
                int stride = v.length / 4;
                if (stride < 3) continue;
                for (int i = 0; i < 4; i++) pts.add(new float[]{
                    Float.intBitsToFloat(v[i * stride]),
                    Float.intBitsToFloat(v[i * stride + 1]),
                    Float.intBitsToFloat(v[i * stride + 2])});
            }
        }
        Tube jt = tube(pts);
        if (jt == null) return false;
        int jl = jt.axis(), j1 = (jl+1)%3, j2 = (jl+2)%3, al = at.axis();
        int a1 = (al+1)%3, a2 = (al+2)%3;
        // Negating two axes rather than one keeps the map a rotation; a single flip would mirror
        // the item.
        float sg = jt.wide() * at.wide(); // flip when the wider ends disagree
        // map the item's tube axes onto the bone's tube axes
        float[][] r = new float[3][3];
        // Example: with the item along y (jl = 1) and the bone along z (al = 2), item y goes to
        // bone z times sg, item z to bone x, and item x to bone y times sg.
        r[al][jl] = sg; r[a1][j1] = 1f; r[a2][j2] = sg; // r[dst][src]
        // JOML fills this constructor column by column, so column src holds r[.][src] and sends
        // source axis src to its destination axis.
        Matrix4f rot = new Matrix4f(r[0][0],r[1][0],r[2][0],0, r[0][1],r[1][1],r[2][1],0,
            r[0][2],r[1][2],r[2][2],0, 0,0,0,1);
        // scale the item's tube length to the bone's
        float s = at.length() / jt.length();
        GeometryDef g = pass.geometry;
        // Bone matrices are recomputed for the current pose on every call, though only the chosen
        // bone's matrix is used.
        Matrix4f[] mats = AnimModelRenderer.boneMatrices(g, as.pose, pass.bindTargets, binder);
        int bone = (Integer) ad[0];
        // Read right to left on an item vertex: the item's tube center moves to the origin (the
        // 0.5 terms balance the half-block shift done inside the item renderer), is scaled and
        // rotated onto the bone's axes, moved to the bone tube center, placed by the bone matrix,
        // and converted from pixels to blocks.
        Matrix4f m = new Matrix4f().scale(0.0625F) // geometry pixels to blocks
            .mul(mats[bone])
            .translate(at.cx(), at.cy(), at.cz()) // bone tube center
            .mul(rot).scale(s)
            .translate(.5f - jt.cx(), .5f - jt.cy(), .5f - jt.cz());
        ps.pushPose();
        try {
            // apply to both the pose and the normal matrix
            PoseStack.Pose last = ps.last();
            last.pose().mul(m);
            // The normal matrix gets only the normalized 3x3 part, so the scaling does not stretch
            // normals.
            last.normal().mul(new Matrix4f(m).normalize3x3(new org.joml.Matrix3f()));
            ir.render(stack, ItemDisplayContext.NONE, false, ps, buffer, light,
                net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY, model);
        } finally {
            // popPose in finally keeps the caller's pose stack balanced even if item rendering
            // throws.
            ps.popPose();
        }
        return true;
    }
}
