/*
 * Copies the animation's per-bone matrices onto the ModelParts of a vanilla entity model, so that
 * vanilla layers drawn from those parts move with the animation. links decides which part follows
 * which bone: the pairing is fixed for humanoid models and found by reflection on field names for
 * hierarchical ones. apply then poses each linked part whose bone the geometry has.
 * swapArmsToItems and restoreArms are a pair that temporarily drive the humanoid arms from the
 * item bones, keeping the previous arm state in one static array between the two calls.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.data.GeometryDef;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Poses a vanilla model's ModelParts from the animated bone matrices, so that
 * layers which render the vanilla parts directly follow the animation. Each linked
 * part gets its bone's matrix, expressed as position and euler angles relative to
 * the part's own initial pose.
 */
public final class VanillaPartBridge {
    private VanillaPartBridge() {}

    /** A vanilla model part and the name of the geometry bone it follows. */
    public record Link(net.minecraft.client.model.geom.ModelPart part, String bone) {}

    /**
     * Per-class cache of the reflected ModelPart fields, so each model class's hierarchy is walked
     * only once.
     */
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    /**
     * Builds a fresh list on every call; a model that is neither humanoid nor hierarchical gets an
     * empty list, so apply poses nothing for it.
     */
    public static List<Link> links(EntityModel<?> model) {
        List<Link> out = new ArrayList<>();
        if (model instanceof HumanoidModel<?> h) {
            out.add(new Link(h.head, "head"));
            out.add(new Link(h.hat, "head")); // hat follows head
            out.add(new Link(h.body, "body"));
            out.add(new Link(h.rightArm, "rightarm"));
            out.add(new Link(h.leftArm, "leftarm"));
            out.add(new Link(h.rightLeg, "rightleg"));
            out.add(new Link(h.leftLeg, "leftleg"));
            return out;
        }
        if (model instanceof net.minecraft.client.model.HierarchicalModel<?> hm) {
            net.minecraft.client.model.geom.ModelPart root = hm.root();
            for (Field f : fields(model.getClass())) {
                // A field that fails to read or cast is skipped by the empty catch, so one bad
                // field does not stop the scan.
                try {
                    net.minecraft.client.model.geom.ModelPart p =
                        (net.minecraft.client.model.geom.ModelPart) f.get(model);
                    if (p == null || p == root) continue;
                    // only link direct children of root whose snake_case name matches the field
                    String snake = f.getName().replaceAll("([a-z])([A-Z])", "$1_$2")
                        .toLowerCase(java.util.Locale.ROOT);
                    // The identity test means a field that points at a nested part, not a direct
                    // child of root, is never linked.
                    if (root.hasChild(snake) && root.getChild(snake) == p)
                        out.add(new Link(p, f.getName().toLowerCase(
                            java.util.Locale.ROOT))); // bone name = lowercased field name
                } catch (Throwable ignored) {}
            }
        }
        return out;
    }

    private static List<Field> fields(Class<?> c) {
        return FIELDS.computeIfAbsent(c, k -> {
            List<Field> list = new ArrayList<>();
            // Walks from the model class up to, but not including, Object, so parts declared in
            // superclasses are found too.
            for (Class<?> x = k; x != null && x != Object.class; x = x.getSuperclass())
                for (Field f : x.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                    // Only fields typed exactly ModelPart qualify; arrays, lists and subtypes are
                    // not picked up.
                    if (f.getType() != net.minecraft.client.model.geom.ModelPart.class) continue;
                    // Fields that refuse setAccessible are left out here rather than failing later
                    // in links.
                    try { f.setAccessible(true); list.add(f); } catch (Throwable ignored) {}
                }
            return list;
        });
    }

    /** Pose every linked vanilla part whose bone exists in the geometry. */
    public static void apply(EntityModel<?> model, GeometryDef geo, Matrix4f[] mats) {
        // Precondition: mats is indexed like geo.bones, so every index stored in geo.index must be
        // in range.
        if (geo == null || mats == null) return;
        for (Link l : links(model)) {
            Integer idx = geo.index.get(l.bone());
            if (idx == null) continue; // bone not in this geometry
            pose(l.part(), mats[idx]);
        }
    }

    /** Set the part's position and rotation from one bone matrix, composed with the
     *  part's initial pose. */
    static void pose(net.minecraft.client.model.geom.ModelPart part, Matrix4f m) {
        net.minecraft.client.model.geom.PartPose init = part.getInitialPose();
        // Carries the part's initial pivot through the bone matrix, giving its animated position.
        Vector3f o = m.transformPosition(init.x, init.y, init.z, new Vector3f());
        // normalize3x3 strips the scale from the bone's basis, so that only the rotation is turned
        // into angles.
        Matrix3f r = m.normalize3x3(new Matrix3f());
        // fold the part's initial rotation in before extracting the euler angles
        if (init.xRot != 0f || init.yRot != 0f || init.zRot != 0f)
            r.mul(new Matrix3f().rotationZYX(init.zRot, init.yRot, init.xRot));
        // Angles are read back in the same ZYX order, so an identity bone matrix yields the
        // initial position and an equivalent initial rotation.
        Vector3f eul = r.getEulerAnglesZYX(new Vector3f());
        part.x = o.x; part.y = o.y; part.z = o.z;
        part.xRot = eul.x; part.yRot = eul.y; part.zRot = eul.z;
    }

    /** Pose the humanoid arms from the "rightitem"/"leftitem" bones instead of the arm
     *  bones, after saving their current state. Returns false when nothing was posed;
     *  otherwise restoreArms undoes it. */
    public static boolean swapArmsToItems(EntityModel<?> model, GeometryDef geo, Matrix4f[] mats,
            boolean right, boolean left) {
        if (!(model instanceof HumanoidModel<?> h) || geo == null || mats == null) return false;
        Integer ri = right ? geo.index.get("rightitem") : null;
        Integer li = left ? geo.index.get("leftitem") : null;
        if (ri == null && li == null) return false;
        // Both arms are saved even when only one item bone is posed, so restoreArms can always
        // write both back; the right arm uses slots 0 to 5, the left 6 to 11.
        save(h.rightArm, 0);
        save(h.leftArm, 6);
        if (ri != null) poseFromItem(h.rightArm, mats[ri], geo, "rightarm", ri);
        if (li != null) poseFromItem(h.leftArm, mats[li], geo, "leftarm", li);
        return true;
    }

    private static void poseFromItem(net.minecraft.client.model.geom.ModelPart arm, Matrix4f itemM,
            GeometryDef geo, String armBone, int itemIdx) {
        // The arm takes the item bone's matrix in place of its own arm bone's, composed with the
        // arm's initial pose as in pose.
        pose(arm, itemM);
    }

    /**
     * Shared by every model: a second swapArmsToItems before restoreArms overwrites the first
     * saved state, and restoreArms after a false return writes back whatever was saved last.
     */
    private static final float[] SAVED = new float[12];

    public static void restoreArms(EntityModel<?> model) {
        if (model instanceof HumanoidModel<?> h) {
            restore(h.rightArm, 0);
            restore(h.leftArm, 6);
        }
    }

    /**
     * Each slot block holds x, y, z, then xRot, yRot, zRot, in the order restore reads them back.
     */
    private static void save(net.minecraft.client.model.geom.ModelPart p, int o) {
        SAVED[o] = p.x; SAVED[o + 1] = p.y; SAVED[o + 2] = p.z;
        SAVED[o + 3] = p.xRot; SAVED[o + 4] = p.yRot; SAVED[o + 5] = p.zRot;
    }

    private static void restore(net.minecraft.client.model.geom.ModelPart p, int o) {
        p.x = SAVED[o]; p.y = SAVED[o + 1]; p.z = SAVED[o + 2];
        p.xRot = SAVED[o + 3]; p.yRot = SAVED[o + 4]; p.zRot = SAVED[o + 5];
    }
}
