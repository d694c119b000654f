package com.welvalix.freshaction.data;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/** Baking Bedrock geometry: flipped y, box and per-face UVs, inflate, mirror, cube rotation, bone links. */
class GeometryDefTest {
    private static GeometryDef parse(String json) {
        return GeometryDef.parse("g", JsonParser.parseString(json).getAsJsonObject());
    }

    /** Vertex v of quad q: x, y, z, u, v. */
    private static float[] vertex(GeometryDef.Bone b, int q, int v) {
        float[] r = new float[5];
        System.arraycopy(b.quads, q * GeometryDef.QUAD + v * 5, r, 0, 5);
        return r;
    }

    private static float[] normal(GeometryDef.Bone b, int q) {
        return new float[]{b.quads[q * 23 + 20], b.quads[q * 23 + 21], b.quads[q * 23 + 22]};
    }

    @Test
    void boxUvCubesBakeSixFlippedFacesWithInflateAndMirror() {
        GeometryDef g = parse("{\"description\": {\"texture_width\": 64, \"texture_height\": 32}, \"bones\": ["
                + "{\"name\": \"box\", \"pivot\": [1, 4, 2], \"cubes\": [{\"origin\": [0, 0, 0], \"size\": [4, 6, 2]}]},"
                + "{\"name\": \"m\", \"mirror\": true, \"inflate\": 0.5, \"cubes\": [{\"origin\": [0, 0, 0], \"size\": [4, 6, 2]}]},"
                + "{\"name\": \"n\", \"mirror\": true, \"cubes\": [{\"origin\": [0, 0, 0], \"size\": [4, 6, 2], \"mirror\": false, \"inflate\": 1}]}]}");
        GeometryDef.Bone box = g.bones[0];
        assertArrayEquals(new float[]{1, 20, 2}, new float[]{box.px, box.py, box.pz});
        assertEquals(6 * GeometryDef.QUAD, box.quads.length);
        // The north face: x 4..0 at y 18 (24 - 6), u from 2 + 4, v from 2, over 64 x 32.
        assertArrayEquals(new float[]{4, 18, 0, 6 / 64f, 2 / 32f}, vertex(box, 3, 0), 1e-6f);
        assertArrayEquals(new float[]{0, 0, -1}, normal(box, 3));
        // The bone's mirror swaps the x ends and reverses the vertices; its inflate grows every side.
        assertArrayEquals(new float[]{-0.5f, 17.5f, -0.5f}, java.util.Arrays.copyOf(vertex(g.bones[1], 0, 0), 3), 1e-6f);
        assertEquals(1, normal(g.bones[1], 2)[0]);
        // A cube's own mirror and inflate win over the bone's.
        assertArrayEquals(new float[]{5, 17, 3}, java.util.Arrays.copyOf(vertex(g.bones[2], 0, 0), 3), 1e-6f);
    }

    @Test
    void perFaceUvsRotateAndCubeRotationTurnsPositionsAndNormals() {
        GeometryDef.Bone b = parse("{\"bones\": [{\"name\": \"f\", \"cubes\": [{\"origin\": [0, 0, 0], \"size\": [8, 8, 8],"
                + " \"rotation\": [0, 90, 0], \"pivot\": [0, 0, 0], \"uv\": {"
                + " \"north\": {\"uv\": [16, 0], \"uv_size\": [8, 8], \"uv_rotation\": 90}, \"bogus\": {\"uv\": [0, 0]}}}]}]}").bones[0];
        assertEquals(GeometryDef.QUAD, b.quads.length, "unknown faces are skipped");
        // (8, 16, 0) turned 90 degrees about y around (0, 24, 0); UVs shifted a quarter turn (64 wide by default).
        assertArrayEquals(new float[]{0, 16, -8, 16 / 64f, 0}, vertex(b, 0, 0), 1e-5f);
        assertArrayEquals(new float[]{-1, 0, 0}, normal(b, 0), 1e-6f);
    }

    @Test
    void bonesLinkToParentsByLowerCaseNameInAnyOrder() {
        GeometryDef g = parse("{\"bones\": [{\"name\": \"Early\", \"parent\": \"Child\"}, {\"name\": \"Root\"},"
                + " {\"name\": \"Child\", \"parent\": \"ROOT\"}, {\"name\": \"Orphan\", \"parent\": \"nobody\"},"
                + " {\"name\": \"Self\", \"parent\": \"self\"}, {\"name\": \"root\"}]}");
        assertArrayEquals(new int[]{1, 3, 4, 5}, g.roots);
        assertArrayEquals(new int[]{2}, g.bones[1].children);
        assertArrayEquals(new int[]{0}, g.bones[2].children);
        assertEquals(2, g.bones[0].parent);
        assertEquals(1, g.index.get("root"), "a repeated name keeps its first bone");
        assertEquals(0, g.index.get("early"));
    }
}
