package com.welvalix.freshaction.render;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J12, J13 with no optional mod started: their commands are absent and the animated player's render is unchanged. */
class NoModPosesTest {
    @TempDir Path game;

    @Test
    void withoutTheModsTheRenderIsUnchanged() throws Exception {
        PoseHost host = new PoseHost(game, List.of());
        host.run("add minecraft:horse h");
        host.run("ride me h");
        host.run("item me mainhand minecraft:iron_sword");
        String before = host.run("draw me") + host.run("bones me head body rightarm leftarm rightleg leftleg");
        for (String c : new String[]{"emote me rightArm=-90,0,0", "camera me main", "playeranim me rightArm=-90,0,0",
                "smoothmount me 1", "glider me on", "horsingaround me seat 0 0.5 0", "copper me mace attack",
                "vertige me 0.5", "swordblocking me on", "emf me rightArm=-90,0,0", "touch me foot 0.4",
                "partanim me rightArm=-90,0,0,1"}) {
            assertTrue(host.run(c).startsWith("unknown command"), c);
        }
        host.frames("me", 3);
        assertEquals(before, host.run("draw me") + host.run("bones me head body rightarm leftarm rightleg leftleg"));
    }
}
