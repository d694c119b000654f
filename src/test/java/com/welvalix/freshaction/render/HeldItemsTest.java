package com.welvalix.freshaction.render;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LanternBlock;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** J9 and J10 through the stand-in host with the mixins applied: "me" and "p2", animated players. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class HeldItemsTest {
    static final String ITEMS = "atlas/blocks.png", SPYGLASS = "anim/spyglass.png", ATTACHABLE = """
            {"identifier": "ID", "items": {"ID": 1}, "geometry": {"default": "geometry.spyglass"},
             "textures": {"default": "pack:spyglass"}, "render_controllers": ["controller.render.default"]}""";
    @TempDir static Path game, pack;
    static PoseHost host;
    static Function<String, String> probe;

    @BeforeAll
    static void boot() throws Exception {
        PoseHost.write(game.resolve("config/freshaction.json"), "{\"config_version\": 16, \"items_on_arm\": [\"minecraft:stick\"]}");
        write("minecraft/models/item/trident.json",
                "{\"overrides\": [{\"predicate\": {\"minecraft:throwing\": 1}, \"model\": \"minecraft:item/trident_throwing\"}]}");
        attachables("minecraft:spyglass", "minecraft:bone");
        // The player's right item bone turned away from its arm.
        write("freshaction/anim/animations.json", "{\"animations\": {\"animation.player.idle\": {\"loop\": true,"
                + " \"bones\": {\"rightitem\": {\"rotation\": [-40, 0, 0]}}}}}");
        host = new PoseHost(game, List.of(pack));
        probe = host.inHost(Probe.class);
        probe.apply("register");
        host.run("add minecraft:player p2");
    }

    static void write(String file, String text) throws Exception {
        PoseHost.write(pack.resolve("assets/" + file), text);
    }

    static void attachables(String... items) throws Exception {
        write("freshaction/anim/attachables.json", "[" + String.join(",", Arrays.stream(items).map(i -> ATTACHABLE.replace("ID", i)).toList()) + "]");
    }

    static double distance(double[] a, double[] b) {
        return Math.sqrt(Math.pow(a[0] - b[0], 2) + Math.pow(a[1] - b[1], 2) + Math.pow(a[2] - b[2], 2));
    }

    @Test
    void j09HeldItems() {
        // Items on the (turned) item bone: a sword always, a stick listed in items_on_arm only with held_items_on_item_bone.
        host.run("item me mainhand minecraft:iron_sword");
        double[] bone = host.centre("me", ITEMS);
        host.run("item me mainhand minecraft:stick");
        assertTrue(distance(bone, host.centre("me", ITEMS)) > 0.1);
        host.run("set held_items_on_item_bone true");
        assertArrayEquals(bone, host.centre("me", ITEMS), 1e-3);
        host.run("set held_items_on_item_bone false");
        // An item drawn as a 3D attachable is hidden from the vanilla draw.
        host.run("item me mainhand minecraft:bone");
        String drawn = host.run("render me");
        assertTrue(drawn.contains(SPYGLASS + "]: animated 48") && !drawn.contains("item minecraft:bone"), drawn);
        // A held lantern: its 3D model swung by the pendulum, which moves while its holder rises and "p2" stands.
        host.run("tick 1"); // a pendulum made at an entity's tick 0 first steps at its tick 2
        host.run("item me mainhand minecraft:lantern");
        host.run("item p2 mainhand minecraft:lantern");
        assertTrue(host.run("render me").contains("item minecraft:lantern model freshaction:item/lantern_3d THIRD_PERSON_RIGHT_HAND"));
        double[] swung = host.centre("me", ITEMS);
        assertArrayEquals(host.centre("p2", ITEMS), swung, 1e-4);
        host.run("move me 0 0.9 0");
        for (int t = 0; t < 2; t++) {
            host.run("tick 1");
            double[] now = host.centre("me", ITEMS);
            assertTrue(distance(now, host.centre("p2", ITEMS)) > 0.005 && distance(now, swung) > 0.005, "tick " + t);
            swung = now;
        }
        host.run("move me 0 0 0");
        // A modded lantern is drawn as its block.
        host.run("item p2 mainhand fa_test:glow_lantern");
        drawn = host.run("render p2");
        assertTrue(drawn.contains(" block 24") && !drawn.contains("item fa_test:glow_lantern"), drawn);
        // A trident in use is drawn from a copy (so not as thrown, as on a vanilla model); the use item stays the held stack.
        host.run("add minecraft:zombie z");
        for (String e : new String[]{"p2", "z"}) {
            host.run("item " + e + " mainhand minecraft:trident");
            host.run("use " + e);
        }
        assertTrue(host.run("render p2").contains("item minecraft:trident model minecraft:item/trident THIRD_PERSON"));
        assertTrue(host.run("render z").contains("item minecraft:trident model minecraft:item/trident_throwing THIRD_PERSON"));
        assertEquals("true", probe.apply("same use item"));
        // A spear is drawn once, from the hand bone instead of the vanilla hand.
        host.run("item me mainhand fa_test:iron_spear");
        double[] grip = host.centre("me", ITEMS);
        assertTrue(host.run("draw me").contains(ITEMS + "]: 24 at"));
        host.run("set spear_grip false");
        assertTrue(distance(grip, host.centre("me", ITEMS)) > 0.05);
        host.run("set spear_grip true");
    }

    @Test
    void j10Spyglass() throws Exception {
        host.run("item me mainhand minecraft:spyglass");
        // First person while held: the attachable's geometry, or with spyglass_3d_first_person off the item.
        host.run("person first");
        String hand = host.run("hand");
        assertTrue(hand.contains(SPYGLASS + "]: animated 48") && !hand.contains("item minecraft:spyglass"), hand);
        host.run("set spyglass_3d_first_person false");
        assertTrue(host.run("hand").contains("item minecraft:spyglass model minecraft:item/spyglass FIRST_PERSON_RIGHT_HAND"));
        host.run("set spyglass_3d_first_person true");
        // While scoping nothing is drawn in first person.
        host.run("use me 3");
        assertEquals("hand: no model", host.run("hand"));
        host.run("person third");
        // Third person: the item is fitted onto the attachable's tube, centred 1 px from the tube's vertex centre.
        assertTrue(host.run("render me").contains("item minecraft:spyglass model minecraft:item/spyglass NONE"));
        double[] item = host.centre("me", ITEMS);
        host.run("set spyglass_3d_third_person true");
        assertFalse(host.run("render me").contains("item minecraft:spyglass"));
        assertEquals(1 / 16.0, distance(item, host.centre("me", SPYGLASS)), 0.006);
        host.run("set spyglass_3d_third_person false");
        // The shipped attachable leaves the spyglass in use: in hand for spyglass_to_eye_ticks (10), then vanilla's at the eye.
        java.nio.file.Files.delete(pack.resolve("assets/freshaction/anim/attachables.json"));
        host.run("reload");
        host.run("tick 6");
        assertTrue(host.run("render me").contains("item minecraft:spyglass model minecraft:item/spyglass THIRD_PERSON_RIGHT_HAND"));
        host.run("tick 1");
        assertTrue(host.run("render me").contains("item minecraft:spyglass model minecraft:item/spyglass HEAD"));
    }

    /** Runs in the host's class loader: registers what mods would, and reads the use item. */
    public static final class Probe implements Function<String, String> {
        @Override
        public String apply(String what) {
            if (what.equals("same use item")) {
                var p2 = Minecraft.getInstance().level.getEntitiesOfClass(net.minecraft.world.entity.player.Player.class,
                        new net.minecraft.world.phys.AABB(-1, -1, 2, 1, 3, 4)).get(0);
                return String.valueOf(p2.isUsingItem() && p2.getUseItem() == p2.getMainHandItem());
            }
            // A modded lantern and a modded spear.
            Block lantern = Registry.register(BuiltInRegistries.BLOCK, "fa_test:glow_lantern", new LanternBlock(Block.Properties.of()));
            Registry.register(BuiltInRegistries.ITEM, "fa_test:glow_lantern", new BlockItem(lantern, new Item.Properties()));
            Registry.register(BuiltInRegistries.ITEM, "fa_test:iron_spear", new Item(new Item.Properties()));
            return "registered";
        }
    }
}
