/*
 * Exercises AnimModelRenderer at three levels. First, bone matrices built from a geometry's rest
 * pivots and rotations combined with per-bone BonePose offsets, scale and rotation, plus optional
 * external bindings. Second, the mapping from each MaterialKind to a vanilla render type, with and
 * without forced translucency. Third, a full render of a pig planned through RenderPlannerTest
 * helpers into a BufferSource, where the batches drawn are compared by render type, texture and
 * vertex count.
 */
package com.welvalix.freshaction.render;

import static org.junit.jupiter.api.Assertions.*;

import com.welvalix.freshaction.data.AnimData;
import com.welvalix.freshaction.data.GeometryDef;
import com.welvalix.freshaction.data.MaterialKind;
import com.welvalix.freshaction.runtime.BonePose;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Bone matrices from geometry and pose, the material to render-type table, and the batched draw. */
class AnimModelRendererTest {
    /**
     * One entity shared by the render-type and render tests.
     */
    final Pig pig = EntityType.PIG.create(new Level(true));

    private static void near(float x, float y, float z, Vector3f v) {
        // Tolerance of 1e-4 in block or pixel units; the failure message prints the actual vector.
        assertTrue(v.distance(x, y, z) < 1e-4, v.toString());
    }

    @Test
    void boneMatricesChainParentsAboutPivotsWithPoseOffsetsScaleRelativeRotationAndBindings() {
        GeometryDef g = GeometryDef.parse("g", RenderPlannerTest.json("""
                {"bones": [{"name": "a", "pivot": [0, 24, 0], "rotation": [0, 0, 45]}, {"name": "b", "parent": "a", "pivot": [0, 16, 0]},
                 {"name": "c", "parent": "a", "pivot": [0, 20, 0]}, {"name": "d", "parent": "a", "pivot": [0, 20, 0]}]}"""));
        Map<String, BonePose> pose = new HashMap<>();
        BonePose a = new BonePose(), b = new BonePose(), c = new BonePose();
        // The pig's bones are in the order a, b, c, d, and boneMatrices returns one matrix per
        // bone in that order.
        a.rz = 45;                          // adds to the rest rotation: 90 degrees about z
        b.px = 2; b.py = 3; b.sx = 2;       // pose y points up, vanilla y down
        c.rotationRelativeToEntity = true;
        pose.put("a", a); pose.put("b", b); pose.put("c", c);
        Matrix4f[] m = AnimModelRenderer.boneMatrices(g, pose);
        // With the pose's 45 added to the rest rotation, a turns 90 degrees about z around its
        // pivot, taking (0, 8, 0) to (-8, 0, 0).
        near(-8, 0, 0, m[0].transformPosition(0, 8, 0, new Vector3f()));
        // b's pivot (0,8) with x 1 scaled to 2, shifted by (2,-3), then turned by a.
        near(-5, 4, 0, m[1].transformPosition(1, 8, 0, new Vector3f()));
        // c keeps only where a moved its pivot (0,4) -> (-4,0), not a's rotation.
        near(-3, 0, 0, m[2].transformPosition(1, 4, 0, new Vector3f()));
        // d has no pose entry, so it simply follows a's turn: (1, 4, 0) goes to (-4, 1, 0).
        near(-4, 1, 0, m[3].transformPosition(1, 4, 0, new Vector3f()));
        // The binding array gives each bone an optional target. The resolver returns a matrix for
        // a target, or null to leave the bone on its parent chain.
        Matrix4f[] bound = AnimModelRenderer.boneMatrices(g, pose, new String[]{null, null, null, "hand"},
                (target, bone) -> target.equals("hand") ? new Matrix4f().translation(100, 0, 0) : null);
        // d's point is placed only by the binding's translation of 100, with none of a's turn: (1,
        // 4, 0) goes to (101, 4, 0).
        near(101, 4, 0, bound[3].transformPosition(1, 4, 0, new Vector3f()));
        // An unbound bone gets the same matrix as without bindings.
        near(-5, 4, 0, bound[1].transformPosition(1, 8, 0, new Vector3f()));
    }

    @Test
    void renderTypeTable() {
        ResourceLocation t = RenderPlannerTest.OWN;
        String[] plain = new String[MaterialKind.values().length], forced = new String[plain.length];
        for (MaterialKind k : MaterialKind.values()) {
            // The boolean forces translucency; the entity and the trailing 0 are passed the same
            // way in both calls.
            RenderType p = AnimModelRenderer.renderType(k, t, false, pig, 0), f = AnimModelRenderer.renderType(k, t, true, pig, 0);
            // A null render type means the kind draws nothing.
            plain[k.ordinal()] = p == null ? null : p.name();
            forced[k.ordinal()] = f == null ? null : f.name();
        }
        // CUTOUT, TRANSLUCENT, EMISSIVE_TRANSLUCENT, ENERGY_SWIRL, EMISSIVE, CHANGE_COLOR, GLINT, OPAQUE, HIDDEN
        assertArrayEquals(new String[]{"entity_cutout_no_cull", "entity_translucent", "entity_translucent_emissive",
                "energy_swirl", "entity_cutout_no_cull", "entity_cutout_no_cull", "entity_glint", "entity_solid", null}, plain);
        // Forcing turns every cutout and solid kind into entity_translucent. It leaves the
        // emissive translucent, swirl and glint kinds unchanged, and HIDDEN stays null.
        assertArrayEquals(new String[]{"entity_translucent", "entity_translucent", "entity_translucent_emissive",
                "energy_swirl", "entity_translucent", "entity_translucent", "entity_glint", "entity_translucent", null}, forced);
    }

    @Test
    void passesDrawVisibleBonesBatchedByMaterialWithMaskedEmissiveTwice() {
        RenderPlannerTest.geometry("geo.r", "body", "arm", "eye", "hat");
        // Marking the texture as masked makes the emissive eye draw from both the __opaque and the
        // __mask variants.
        AnimData.get().maskedTextures.add("textures/anim/fur.png");
        RenderPlannerTest t = new RenderPlannerTest();
        t.plan(pig, """
                {"controller.render.r": {"geometry": "geometry.default", "textures": ["texture.default"],
                  "materials": [{"*": "material.default"}, {"arm": "material.alpha"}, {"eye": "material.eye"}],
                  "part_visibility": [{"hat": 0}]}}""", """
                {"geometry": {"default": "geo.r"}, "textures": {"default": "pack:fur"},
                 "materials": {"default": {"chain": ["entity"]}, "alpha": {"chain": ["entity_alphablend"]},
                  "eye": {"chain": ["entity_emissive"]}}, "render_controllers": ["controller.render.r"]}""");
        MultiBufferSource.BufferSource out = new MultiBufferSource.BufferSource();
        AnimModelRenderer.render(t.st, pig, 0, new PoseStack(), out, 0, 0, 0xFFFFFFFF);
        // The hat is hidden by part_visibility, the arm goes translucent, the eye is drawn twice
        // and the body is solid, giving four batches of 24 vertices each.
        assertEquals(List.of("entity_translucent[freshaction:textures/anim/fur.png] 24",
                "entity_cutout_no_cull[freshaction:textures/anim/fur__opaque.png] 24",
                "entity_cutout_no_cull[freshaction:textures/anim/fur__mask.png] 24",
                "entity_solid[freshaction:textures/anim/fur.png] 24"), drawn(out));
        float top = 0;
        for (float[] p : out.buffers().values().iterator().next().positions) top = Math.max(top, p[1]);
        // The tallest vertex sits at 24 model pixels, which is 24 / 16 = 1.5 blocks.
        assertEquals(24 / 16f, top, 1e-6, "model pixels are scaled to blocks");

        out.clear();   // a see-through entity draws everything translucent
        AnimModelRenderer.render(t.st, pig, 0, new PoseStack(), out, 0, 0, 0x80FFFFFF);
        // With half alpha, body and arm merge into one translucent batch of 48, and the eye's two
        // passes also go translucent.
        assertEquals(List.of("entity_translucent[freshaction:textures/anim/fur.png] 48",
                "entity_translucent[freshaction:textures/anim/fur__opaque.png] 24",
                "entity_translucent[freshaction:textures/anim/fur__mask.png] 24"), drawn(out));
        out.clear();
        AnimModelRenderer.render(t.st, pig, 0, new PoseStack(), out, 0, 0, 0x00FFFFFF);
        assertTrue(out.buffers().isEmpty(), "a fully transparent pass draws nothing");
    }

    private static List<String> drawn(MultiBufferSource.BufferSource out) {
        List<String> r = new ArrayList<>();
        // Each entry reads as the render type's text, then its vertex count, in the order the
        // buffer source yields them.
        out.buffers().forEach((type, rec) -> r.add(type + " " + rec.vertexCount()));
        return r;
    }
}
