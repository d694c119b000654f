// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.model.SimpleBakedModel (only what the mod and the stand-in host use).
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** A model named by its id; its quads are unculled (listed under a null direction). */
public class SimpleBakedModel implements BakedModel {
    private final String name;
    private final List<BakedQuad> quads;
    private final boolean usesBlockLight;
    private final boolean customRenderer;
    private final ItemOverrides overrides;

    public SimpleBakedModel(String name, List<BakedQuad> quads, boolean usesBlockLight, boolean customRenderer,
                            ItemOverrides overrides) {
        this.name = name;
        this.quads = quads;
        this.usesBlockLight = usesBlockLight;
        this.customRenderer = customRenderer;
        this.overrides = overrides;
    }

    /** The six faces of a box given in pixels (0 to 16 spans the block). */
    public static List<BakedQuad> box(float[] from, float[] to) {
        List<BakedQuad> out = new ArrayList<>();
        float[][] c = {{from[0] / 16, to[0] / 16}, {from[1] / 16, to[1] / 16}, {from[2] / 16, to[2] / 16}};
        int[][] corners = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        int[] axes = {1, 1, 2, 2, 0, 0}; // DOWN, UP, NORTH, SOUTH, WEST, EAST
        for (Direction d : Direction.values()) {
            int axis = axes[d.ordinal()];
            int side = d.ordinal() % 2; // UP, SOUTH and EAST face the positive side
            int[] v = new int[32];
            for (int k = 0; k < 4; k++) {
                int[] i = new int[3];
                i[axis] = side;
                i[(axis + 1) % 3] = corners[k][0];
                i[(axis + 2) % 3] = corners[k][1];
                for (int a = 0; a < 3; a++) v[k * 8 + a] = Float.floatToRawIntBits(c[a][i[a]]);
                v[k * 8 + 3] = -1;
            }
            out.add(new BakedQuad(v));
        }
        return out;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction direction, RandomSource random) {
        return direction == null ? quads : List.of();
    }

    @Override
    public boolean usesBlockLight() {
        return usesBlockLight;
    }

    @Override
    public boolean isCustomRenderer() {
        return customRenderer;
    }

    @Override
    public ItemOverrides getOverrides() {
        return overrides;
    }

    @Override
    public String toString() {
        return name;
    }
}
