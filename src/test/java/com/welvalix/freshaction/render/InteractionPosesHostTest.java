package com.welvalix.freshaction.render;

import static com.welvalix.freshaction.render.PoseHost.near;
import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J12: interaction poses over the model animation API, and part overrides, with their stand-ins loaded. */
class InteractionPosesHostTest {
    @TempDir static Path game, pack;
    static PoseHost host;

    @BeforeAll
    static void boot() throws Exception {
        // the mod's geometry with the right item bone turned, so an item on it is drawn elsewhere than on the arm
        try (InputStream in = InteractionPosesHostTest.class.getResourceAsStream("/assets/freshaction/anim/geometry.json")) {
            PoseHost.write(pack.resolve("assets/freshaction/anim/geometry.json"), new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(
                    "\"pivot\": [-6, 15, 1]", "\"pivot\": [-6, 15, 1], \"rotation\": [-90, 0, 0]"));
        }
        host = new PoseHost(game, List.of(pack), "traben", "strm", "io.github.partanim");
        // EMF moves parts after setupAnim: generic detection would take them whatever their weights
        host.run("set auto_mod_poses false");
    }

    /** A new player whose EMF animation gives the parts these rotations; its own right arm. */
    static double[] player(String name, String emf) throws Exception {
        host.run("add minecraft:player " + name);
        host.frames(name, 1);
        double[] own = host.bone(name, "rightarm");
        host.run("emf " + name + " " + emf);
        return own;
    }

    @Test
    void lookAtTurnsTheHead() throws Exception {
        player("l", "head=0,60,0");
        host.run("touch l look 1 0");
        host.frames("l", 2);
        near(new double[]{0, 60, 0}, host.bone("l", "head"), 0.1);
    }

    @Test
    void interactionWeightMovesTheArm() throws Exception {
        player("a", "rightArm=-90,0,0");
        host.run("touch a slot right Grab 0.5");
        host.frames("a", 2);
        assertEquals(-45, host.bone("a", "rightarm")[0], 0.5);
    }

    @Test
    void skippedOwnerIsIgnored() throws Exception {
        double[] own = player("s", "rightArm=-90,0,0");
        host.run("touch s slot right Fishing 1");
        host.frames("s", 2);
        near(own, host.bone("s", "rightarm"), 0.1);
    }

    @Test
    void preFrameStripsTheFootLoweringFromTheAnimatedPlayer() throws Exception {
        host.run("add minecraft:player f");
        host.run("add minecraft:zombie z");
        double[] player = host.centre("f", "steve"), zombie = host.centre("z", "zombie");
        host.run("touch f foot 0.4");
        host.run("touch z foot 0.4");
        zombie[1] -= 0.4;
        near(zombie, host.centre("z", "zombie"), 0.002);
        // not settled yet: no share of the lowering is kept
        near(player, host.centre("f", "steve"), 0.002);
    }

    @Test
    void aSleeperLiesAlongTheBedAsTheVanillaModelAndIsMarkedAroundTheModelShiftOnly() {
        host.run("add minecraft:player b");
        host.run("move b 0 0 0.1");   // the body turns south
        host.run("tick 1");
        host.run("move b 0 0 0");
        host.run("sleep b north");
        double[] vanilla;
        host.run("set enabled false");
        try {
            vanilla = AnimatedRenderTest.bounds(host.run("render b"), "entity_cutout_no_cull");
        } finally {
            host.run("set enabled true");
        }
        // not settled: the lowering the interaction poses take back lies along the bed
        host.run("touch b foot 0.4");
        double[] animated = AnimatedRenderTest.bounds(host.run("render b"), "entity_cutout_no_cull");
        near(vanilla, animated, 0.1);
    }

    @Test
    void partOverrideIsCopiedByItsWeight() throws Exception {
        host.run("add minecraft:player o");
        host.frames("o", 1);
        double own = host.bone("o", "rightarm")[0];
        host.run("partanim o rightArm=-60,0,0,0.5");
        host.frames("o", 1);
        assertEquals(own + (-60 - own) * 0.5, host.bone("o", "rightarm")[0], 0.1);
    }

    @Test
    void heldItemTheAttachableSystemOwnsIsLeftOffTheItemBone() throws Exception {
        host.run("add minecraft:player t");
        host.run("item t mainhand minecraft:iron_sword");
        double[] onBone = host.centre("t", "atlas");
        host.run("partanim t attach minecraft:iron_sword");
        assertNotEquals(onBone[1], host.centre("t", "atlas")[1], 0.05);
    }
}
