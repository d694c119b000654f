package com.welvalix.freshaction.render;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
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
    static Session s;

    @BeforeAll
    static void boot() throws Exception {
        write("entities.json", "{\"minecraft:pig\": {\"geometry\": {\"default\": \"geometry.t\"}, \"textures\": {\"overlay\": \"pack:overlay\"},"
                + " \"materials\": {\"default\": {\"chain\": [\"entity\"]}, \"glass\": {\"chain\": [\"entity_alphablend\"]}},"
                + " \"render_controllers\": [\"controller.render.t\", \"controller.render.overlay\"]},"
                + " \"minecraft:sheep\": {\"geometry\": {\"default\": \"geometry.t\"}, \"render_controllers\": [\"controller.render.t\"]},"
                + " \"minecraft:skeleton\": {\"geometry\": {\"default\": \"geometry.t\"}, \"textures\": {\"default\": \"pack:bad name\"},"
                + "  \"render_controllers\": [\"controller.render.t\"]},"
                + " \"minecraft:player\": {\"geometry\": {\"default\": \"geometry.p\"}, \"render_controllers\": [\"controller.render.p\"],"
                + "  \"scripts\": {\"pre_animation\": \"v.frames = v.frames + 1;\"}}}");
        write("geometry.json", "{\"geometry\": {\"geometry.t\": {\"bones\": [" + bone("body", 8) + ", " + bone("glass", 4) + ", "
                + bone("rightarm", 2) + "]}, \"geometry.p\": {\"bones\": [" + bone("body", 8) + ", " + bone("two", 8) + ", "
                + bone("paper", 8) + "]}}}");
        write("render_controllers.json", "{\"render_controllers\": {\"controller.render.t\": {\"geometry\": \"geometry.default\","
                + " \"textures\": [\"texture.default\"], \"materials\": [{\"*\": \"material.default\"}, {\"glass\": \"material.glass\"}]},"
                + " \"controller.render.overlay\": {\"geometry\": \"geometry.default\", \"textures\": [\"texture.overlay\"],"
                + "  \"part_visibility\": [{\"*\": 0}, {\"glass\": 1}]},"
                + " \"controller.render.p\": {\"geometry\": \"geometry.default\", \"textures\": [\"texture.default\"],"
                + "  \"part_visibility\": [{\"two\": \"v.frames == 2\"}, {\"paper\": \"v.is_paperdoll\"}]}}}");
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/freshaction.json"), "{\"config_version\": 16, \"disabled_entities\": [\"minecraft:sheep\"]}");
        s = Main.boot(game, List.of(pack), Set.of());
    }

    static String bone(String name, int size) {
        return "{\"name\": \"" + name + "\", \"cubes\": [{\"origin\": [0, 0, 0], \"size\": [" + size + ", " + size + ", " + size + "]}]}";
    }

    static void write(String file, String json) throws Exception {
        Path f = pack.resolve("assets/freshaction/anim/" + file);
        Files.createDirectories(f.getParent());
        Files.writeString(f, json);
    }

    /** The render report's line for one entity of a whole-level render. */
    static String line(String all, String name) {
        return all.lines().filter(l -> l.startsWith(name + " ")).findFirst().orElseThrow();
    }

    @Test
    void j6DataDrawsItsPassesInsteadOfTheVanillaBodyAndFallsBackOtherwise() {
        s.run("add minecraft:pig p6");
        s.run("item p6 mainhand minecraft:stick");
        assertEquals("""
                p6 minecraft:pig: animated geometry
                  entity_translucent[minecraft:textures/entity/pig.png]: animated 24
                  entity_solid[minecraft:textures/entity/pig.png]: animated 48
                  entity_cutout_no_cull[freshaction:textures/anim/overlay.png]: animated 24
                  entity_cutout[minecraft:textures/atlas/blocks.png]: item 24
                  item minecraft:stick model minecraft:item/stick THIRD_PERSON_RIGHT_HAND""", s.run("render p6"));
        // Disabled, without data, and failing at run time (a texture no location can hold): vanilla.
        for (String type : new String[]{"sheep", "zombie", "skeleton"}) {
            s.run("add minecraft:" + type + " " + type);
            assertEquals(type + " minecraft:" + type + ": vanilla model\n  entity_cutout_no_cull[minecraft:textures/entity/" + type
                    + ".png]: vanilla 168", s.run("render " + type));
        }
    }

    @Test
    void j7AnAnimatedEntityIsCulledOnlyWhenItsGrownBoxIsOutOfView() {
        s.run("add minecraft:pig p7");
        s.run("move p7 0.5 0 0");
        int wider = 0, both = 0;
        try {
            for (int i = 0; i < 120 && both == 0; i++) {
                s.run("tick 1");
                s.run("set enabled false");
                boolean vanilla = !line(s.run("render"), "p7").endsWith("culled");
                s.run("set enabled true");
                boolean animated = !line(s.run("render"), "p7").endsWith("culled");
                assertTrue(animated || !vanilla, "culled although vanilla draws it");
                if (animated && !vanilla) wider++;
                if (!animated) both++;
            }
        } finally {
            s.run("set enabled true");
            s.run("move p7 0 0 0");
        }
        assertTrue(wider > 0, "never drawn beyond vanilla's view");
        assertEquals(1, both, "never culled");
    }

    @Test
    void j8TheInventoryPaperdollHasItsOwnAnimationState() {
        s.run("reload");   // fresh states: v.frames counts each state's frames
        String head = "me minecraft:player: animated geometry\n  entity_cutout_no_cull[minecraft:textures/entity/player/wide/steve.png]: animated ";
        String doll = "inventory me: animated geometry\n  entity_cutout_no_cull[minecraft:textures/entity/player/wide/steve.png]: animated ";
        assertEquals(head + 24, s.run("render me"));
        assertEquals(doll + 48, s.run("inventory"), "its first frame, as a paperdoll");
        assertEquals(head + 48, s.run("render me"), "the world's second frame");
        assertEquals(doll + 72, s.run("inventory"));
    }
}
