/*
 * Boots the host once per class on a pack written into a temp directory. The pack supplies entity,
 * geometry and render-controller data, and a config disables the sheep. The session is then driven
 * with text commands such as add, item, render, tick and set, and the render reports are parsed.
 * Counts come from stripping the bounds off each line; geometry comes from the min and max corners
 * of a chosen render-type line. The session is static and shared, so each test uses its own entity
 * names, and every test that turns a setting off restores it in a finally block.
 */
package com.welvalix.freshaction.render;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubhost.boot.Main;
import stubhost.boot.Session;

/** J6, J7, J8 through the stand-in host with the mixins applied, on a test pack's data. */
class AnimatedRenderTest {
    @TempDir static Path game;
    @TempDir static Path pack;
    /**
     * Assigned once in boot and used by every test.
     */
    static Session s;

    @BeforeAll
    static void boot() throws Exception {
        // The pig has a scale of 2, a second overlay controller and a glass material. The goat
        // gets death_pivot. The skeleton's texture name contains a space, and the player's
        // pre_animation script counts frames in v.frames.
        write("entities.json", """
                {"minecraft:pig": {"geometry": {"default": "geometry.t"}, "textures": {"overlay": "pack:overlay"},
                  "materials": {"default": {"chain": ["entity"]}, "glass": {"chain": ["entity_alphablend"]}},
                  "render_controllers": ["controller.render.t", "controller.render.overlay"], "scripts": {"scale": 2}},
                 "minecraft:sheep": {"geometry": {"default": "geometry.t"}, "render_controllers": ["controller.render.t"]},
                 "minecraft:wolf": {"geometry": {"default": "geometry.t"}, "render_controllers": ["controller.render.t"]},
                 "minecraft:goat": {"geometry": {"default": "geometry.t"}, "render_controllers": ["controller.render.t"],
                  "death_pivot": true},
                 "minecraft:skeleton": {"geometry": {"default": "geometry.t"}, "textures": {"default": "pack:bad name"},
                  "render_controllers": ["controller.render.t"]},
                 "minecraft:player": {"geometry": {"default": "geometry.p"}, "render_controllers": ["controller.render.p"],
                  "scripts": {"pre_animation": "v.frames = v.frames + 1;"}}}""");
        // Each "BONE name n" placeholder expands into a bone holding one cube of size n; the regex
        // takes a single digit.
        write("geometry.json", """
                {"geometry": {"geometry.t": {"bones": [BONE body 8, BONE glass 4, BONE rightarm 2]},
                 "geometry.p": {"bones": [{"name": "body", "pivot": [4, 4, 4], "rotation": [90, 0, 0], "cubes": [{"size": [8, 8, 8]}]},
                  BONE two 8, BONE paper 8]}}}"""
                .replaceAll("BONE (\\w+) (\\d)", "{\"name\": \"$1\", \"cubes\": [{\"size\": [$2, $2, $2]}]}"));
        // The overlay controller hides every bone but glass. The player's "two" bone shows only
        // when v.frames is exactly 2, and "paper" only while it is drawn as a paperdoll.
        write("render_controllers.json", """
                {"render_controllers": {"controller.render.t": {"geometry": "geometry.default", "textures": ["texture.default"],
                  "materials": [{"*": "material.default"}, {"glass": "material.glass"}]},
                 "controller.render.overlay": {"geometry": "geometry.default", "textures": ["texture.overlay"],
                  "part_visibility": [{"*": 0}, {"glass": 1}]},
                 "controller.render.p": {"geometry": "geometry.default", "textures": ["texture.default"],
                  "part_visibility": [{"two": "v.frames == 2"}, {"paper": "v.is_paperdoll"}]}}}""");
        PoseHost.write(game.resolve("config/freshaction.json"), "{\"config_version\": 16, \"disabled_entities\": [\"minecraft:sheep\"]}");
        // The session reads the config from the game directory and the data from the one pack; the
        // third argument is empty.
        s = Main.boot(game, List.of(pack), Set.of());
    }

    static void write(String file, String json) throws Exception {
        PoseHost.write(pack.resolve("assets/freshaction/anim/" + file), json);
    }

    /** The render report's line for one entity of a whole-level render. */
    static String line(String all, String name) {
        // Throws when no line starts with that name followed by a space.
        return all.lines().filter(l -> l.startsWith(name + " ")).findFirst().orElseThrow();
    }

    /** The report without the vertex bounds. */
    static String counts(String report) {
        // The dot does not match line breaks, so bounds are stripped line by line.
        return report.replaceAll(" bounds .*", "");
    }

    /** The lowest then highest x, y, z of the vertices of the first render type line starting with type. */
    static double[] bounds(String report, String type) {
        // Reduces the line to the text between "bounds (" and the final ")" and turns ")..(" into
        // a space, so six numbers remain: min x, y, z, then max x, y, z.
        return Arrays.stream(report.lines().filter(l -> l.trim().startsWith(type)).findFirst().orElseThrow()
                .replaceAll(".*bounds \\(|\\)$", "").replace(")..(", " ").split(" ")).mapToDouble(Double::parseDouble).toArray();
    }

    @Test
    void j6DataDrawsItsPassesInsteadOfTheVanillaBodyAndFallsBackOtherwise() {
        s.run("add minecraft:pig p6");
        s.run("item p6 mainhand minecraft:stick");
        String drawn = s.run("render p6");
        // The glass bone draws translucent with 24 vertices; body and right arm share the solid
        // batch with 48. The overlay pass draws only glass, and the held item follows from the
        // vanilla item path.
        assertEquals("""
                p6 minecraft:pig: animated geometry
                  entity_translucent[minecraft:textures/entity/pig.png]: animated 24
                  entity_solid[minecraft:textures/entity/pig.png]: animated 48
                  entity_cutout_no_cull[freshaction:textures/anim/overlay.png]: animated 24
                  entity_cutout[minecraft:textures/atlas/blocks.png]: item 24
                  item minecraft:stick model minecraft:item/stick THIRD_PERSON_RIGHT_HAND""", counts(drawn));
        // The data's scale 2 on 8 pixels; the player's without the renderer's own 0.9375, and upside down for Dinnerbone.
        double[] pig = bounds(drawn, "entity_solid"), me = bounds(s.run("render me"), "entity_cutout_no_cull");
        // The pig's 8-pixel body at scale 2 spans 8 * 2 / 16 = 1 block in x, and the player's
        // 8-pixel body spans 0.5.
        assertArrayEquals(new double[]{0, 1, 0, 0.5}, new double[]{pig[0], pig[3], me[0], me[3]}, 0.01);
        s.run("add minecraft:player Dinnerbone");
        // Only the lowest y is compared: the upside-down player's sits 1.4 blocks above the
        // upright player's.
        assertEquals(me[1] + 1.4, bounds(s.run("render Dinnerbone"), "entity_cutout_no_cull")[1], 0.01);
        // Disabled, without data, and failing at run time (a texture no location can hold): vanilla.
        for (String type : new String[]{"sheep", "zombie", "skeleton"}) {
            s.run("add minecraft:" + type + " " + type);
            // Each fallback shows the vanilla model line with 168 vertices.
            assertEquals(type + " minecraft:" + type + ": vanilla model\n  entity_cutout_no_cull[minecraft:textures/entity/" + type
                    + ".png]: vanilla 168", counts(s.run("render " + type)));
        }
    }

    @Test
    void j6VanillaLayersAreHiddenUnlessKeptAndTheElytraFollowsTheBodyBone() {
        s.run("add minecraft:pig saddled");
        s.run("saddle saddled");
        s.run("add minecraft:player winged");
        s.run("item winged chest minecraft:elytra");
        String pig = s.run("render saddled"), wings = s.run("render winged"), vanillaPig, vanillaWings;
        s.run("set enabled false");
        // The finally block re-enables rendering even if a render throws, since later tests share
        // the session.
        try {
            vanillaPig = s.run("render saddled");
            vanillaWings = s.run("render winged");
        } finally {
            s.run("set enabled true");
        }
        assertFalse(pig.contains("pig_saddle"), pig);
        assertTrue(vanillaPig.contains("entity_cutout_no_cull[minecraft:textures/entity/pig/pig_saddle.png]: vanilla"), vanillaPig);
        // The pack turns the body bone 90 degrees about x: the 20-pixel wings lie flat, 2 pixels high.
        String elytra = "entity_cutout_no_cull[minecraft:textures/entity/elytra.png]";
        double[] b = bounds(wings, elytra), v = bounds(vanillaWings, elytra);
        // Index 4 minus index 1 is the y extent: 2 / 16 = 0.125 blocks.
        assertEquals(0.125, b[4] - b[1], 0.01, wings);
        // The vanilla wings' 20 pixels, 1.25 blocks, are scaled by the renderer's 0.9375.
        assertEquals(1.25 * 0.9375, v[4] - v[1], 0.01, vanillaWings);
    }

    @Test
    void j6TheDeathRollTurnsAboutThePivotAndTheSpinAttackIsDropped() {
        s.run("add minecraft:goat goat");
        s.run("add minecraft:wolf wolf");
        s.run("die goat 20");
        s.run("die wolf 20");
        // Fully rolled: about half a block up (goat) instead of about the feet (wolf), which sinks it into the ground.
        double[] p = bounds(s.run("render goat"), "entity_cutout_no_cull"), o = bounds(s.run("render wolf"), "entity_cutout_no_cull");
        // Differences between goat and wolf in min x, min y, max x and max y.
        assertArrayEquals(new double[]{-0.5, 0.5, -0.5, 0.5}, new double[]{p[0] - o[0], p[1] - o[1], p[3] - o[3], p[4] - o[4]}, 0.01);
        s.run("add minecraft:pig spinner");
        String still = s.run("render spinner");
        s.run("spin spinner");
        // The animated render after the spin is identical to the one before it.
        assertEquals(still, s.run("render spinner"));
    }

    @Test
    void j7AnAnimatedEntityIsCulledOnlyWhenItsGrownBoxIsOutOfView() {
        s.run("add minecraft:pig p7");
        // The pig moves 0.5 blocks per tick, so 80 ticks cover 40 blocks.
        s.run("move p7 0.5 0 0");
        int wider = 0, both = 0;
        try {
            for (int i = 0; i < 80 && both == 0; i++) {   // 40 blocks: well inside the distance limit
                s.run("tick 1");
                s.run("set enabled false");
                // The same tick is rendered once with animation off and once with it on, then the
                // rendering is re-enabled.
                boolean vanilla = !line(s.run("render"), "p7").endsWith("culled");
                s.run("set enabled true");
                boolean animated = !line(s.run("render"), "p7").endsWith("culled");
                // The animated box contains vanilla's, so the animated entity may never be culled
                // while vanilla still draws it.
                assertTrue(animated || !vanilla, "culled although vanilla draws it");
                if (animated && !vanilla) wider++;
                // The loop ends on the first tick the animated entity is culled, so both can only
                // be 0 or 1.
                if (!animated) both++;
            }
        } finally {
            s.run("set enabled true");
            // Moving by zero stops the drift, so later tests see the pig standing still.
            s.run("move p7 0 0 0");
        }
        assertTrue(wider > 0, "never drawn beyond vanilla's view");
        assertEquals(1, both, "not culled when its grown box left the view");
    }

    @Test
    void j8TheInventoryPaperdollHasItsOwnAnimationState() {
        s.run("reload");   // fresh states: v.frames counts each state's frames
        String head = "me minecraft:player: animated geometry\n  entity_cutout_no_cull[minecraft:textures/entity/player/wide/steve.png]: animated ";
        String doll = "inventory me: animated geometry\n  entity_cutout_no_cull[minecraft:textures/entity/player/wide/steve.png]: animated ";
        // The world's first frame: v.frames is 1, so only the body's 24 vertices draw.
        assertEquals(head + 24, counts(s.run("render me")));
        // The paperdoll's own state is also on frame 1, and the paper bone adds 24 to make 48.
        assertEquals(doll + 48, counts(s.run("inventory")), "its first frame, as a paperdoll");
        assertEquals(head + 48, counts(s.run("render me")), "the world's second frame");
        // The paperdoll's second frame shows body, two and paper: 72.
        assertEquals(doll + 72, counts(s.run("inventory")));
    }
}
