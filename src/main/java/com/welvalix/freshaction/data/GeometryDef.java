/*
 * Decodes one Bedrock geometry JSON object into a flat array of bones holding baked quads. parse
 * reads each bone's pivot, rotation and binding, bakes its cubes through bakeCube and quad, then
 * links parents by lower-cased name into child and root index lists. Y values are flipped as 24
 * minus the Bedrock value, so a pivot y of 4 becomes 20. Cubes use either per-face UVs or the box
 * UV layout, and any cube rotation is applied to the quad positions and normals at bake time, so a
 * bone only carries its own pivot and rotation.
 */
package com.welvalix.freshaction.data;

import com.welvalix.freshaction.molang.Expr;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/** Bedrock geometry decoded into per-bone vanilla baked quads. */
public final class GeometryDef {
    /** Per quad: 4 vertices × {x,y,z,u,v} = 20 + normal xyz = 23 floats. */
    public static final int QUAD = 23;

    /**
     * parent is an index into bones, or -1 for a root; children lists indices in ascending order.
     */
    public static final class Bone {
        public String name; public int parent = -1; public int[] children = new int[0];
        public float px, py, pz;     // pivot, vanilla space
        public float rx, ry, rz;     // rotation, degrees
        /**
         * QUAD floats per quad: vertex i starts at i*5 with x, y, z and texture-normalized u, v,
         * and floats 20 to 22 hold the normal.
         */
        public float[] quads = new float[0];
        public Expr binding;         // optional binding expression
    }

    public final String id;
    public final float texW, texH;
    public final Bone[] bones;
    public final int[] roots;
    public final Map<String, Integer> index = new HashMap<>();

    private GeometryDef(String id, float texW, float texH, Bone[] bones, int[] roots) {
        this.id = id; this.texW = texW; this.texH = texH; this.bones = bones; this.roots = roots;
        // putIfAbsent makes a duplicated bone name resolve to its first bone, matching the lookup
        // parse uses for parents.
        for (int i = 0; i < bones.length; i++) index.putIfAbsent(bones[i].name, i);
    }

    /**
     * Falls back to def when the array is null, too short or the element is not a primitive, so a
     * missing pivot or size reads as zeros.
     */
    static float numAt(JsonArray a, int i, float def) {
        return a != null && a.size() > i && a.get(i).isJsonPrimitive() ? a.get(i).getAsFloat() : def;
    }
    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k); return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    public static GeometryDef parse(String id, JsonObject g) {
        JsonObject desc = g.has("description") ? g.getAsJsonObject("description") : new JsonObject();
        // Texture size defaults to 64 by 64 when the description omits it; UVs are divided by
        // these values in quad.
        float tw = desc.has("texture_width") ? desc.get("texture_width").getAsFloat() : 64;
        float th = desc.has("texture_height") ? desc.get("texture_height").getAsFloat() : 64;
        JsonArray jb = arr(g, "bones");
        List<Bone> bones = new ArrayList<>();
        List<String> parents = new ArrayList<>();
        if (jb != null) for (JsonElement el : jb) {
            // Every bone entry must be an object with a name, or these calls throw.
            JsonObject b = el.getAsJsonObject();
            Bone bone = new Bone();
            bone.name = b.get("name").getAsString().toLowerCase(Locale.ROOT);
            JsonArray piv = arr(b, "pivot");
            bone.px = numAt(piv, 0, 0); bone.py = 24 - numAt(piv, 1, 0); bone.pz = numAt(piv, 2, 0);
            JsonArray rot = arr(b, "rotation");
            bone.rx = numAt(rot, 0, 0); bone.ry = numAt(rot, 1, 0); bone.rz = numAt(rot, 2, 0);
            if (b.has("binding")) bone.binding = LazyExpr.of(b.get("binding"));
            // The bone's mirror and inflate are defaults that a cube's own mirror or inflate
            // overrides in bakeCube.
            boolean mirror = b.has("mirror") && b.get("mirror").getAsBoolean();
            float inflate = b.has("inflate") ? b.get("inflate").getAsFloat() : 0f;
            List<float[]> quads = new ArrayList<>();
            JsonArray cubes = arr(b, "cubes");
            if (cubes != null) for (JsonElement c : cubes)
                bakeCube(c.getAsJsonObject(), mirror, inflate, tw, th, quads);
            float[] flat = new float[quads.size() * QUAD];
            for (int i = 0; i < quads.size(); i++) System.arraycopy(quads.get(i), 0, flat, i * QUAD, QUAD);
            bone.quads = flat;
            bones.add(bone);
            // parents stays index-aligned with bones so the link pass below can resolve names
            // after every bone is known.
            parents.add(b.has("parent") ? b.get("parent").getAsString().toLowerCase(Locale.ROOT) : null);
        }
        Map<String, Integer> idx = new HashMap<>();
        for (int i = 0; i < bones.size(); i++) idx.putIfAbsent(bones.get(i).name, i);
        List<Integer> roots = new ArrayList<>();
        List<List<Integer>> children = new ArrayList<>();
        for (int i = 0; i < bones.size(); i++) children.add(new ArrayList<>());
        for (int i = 0; i < bones.size(); i++) {
            // A missing parent name, an unknown one or a bone naming itself leaves the bone as a
            // root.
            Integer p = parents.get(i) == null ? null : idx.get(parents.get(i));
            if (p != null && p != i) { bones.get(i).parent = p; children.get(p).add(i); }
            else roots.add(i);
        }
        for (int i = 0; i < bones.size(); i++)
            bones.get(i).children = children.get(i).stream().mapToInt(Integer::intValue).toArray();
        return new GeometryDef(id, tw, th, bones.toArray(new Bone[0]),
                roots.stream().mapToInt(Integer::intValue).toArray());
    }

    /** Vanilla baked cube with the geometry-local cube rotation applied per quad. */
    private static void bakeCube(JsonObject c, boolean boneMirror, float boneInflate,
                                 float tw, float th, List<float[]> out) {
        // The Bedrock origin is the cube's minimum corner; y0 = 24 - (oy + sy) is the flipped top,
        // so origin y 0 with size y 8 gives y0 = 16 and y1 = 24.
        JsonArray o = arr(c, "origin"), s = arr(c, "size");
        float sx = numAt(s, 0, 0), sy = numAt(s, 1, 0), sz = numAt(s, 2, 0);
        float x0 = numAt(o, 0, 0), y0 = 24 - (numAt(o, 1, 0) + sy), z0 = numAt(o, 2, 0);
        float x1 = x0 + sx, y1 = y0 + sy, z1 = z0 + sz;
        // Inflate grows every side, so inflate 0.5 on a size of 8 spans 9 units.
        float inf = c.has("inflate") ? c.get("inflate").getAsFloat() : boneInflate;
        x0 -= inf; y0 -= inf; z0 -= inf; x1 += inf; y1 += inf; z1 += inf;
        boolean mirror = c.has("mirror") ? c.get("mirror").getAsBoolean() : boneMirror;

        List<float[]> quads = new ArrayList<>();
        JsonElement uvEl = c.get("uv");
        // Per-face UV form: each key names one face with its own uv and uv_size, unknown face keys
        // are skipped, and mirroring is not applied here.
        if (uvEl != null && uvEl.isJsonObject()) {
            JsonObject faces = uvEl.getAsJsonObject();
            for (Map.Entry<String, JsonElement> fe : faces.entrySet()) {
                JsonObject fd = fe.getValue().getAsJsonObject();
                JsonArray uv = arr(fd, "uv"), us = arr(fd, "uv_size");
                // u2 and v2 are the far corner, e.g. uv [16,0] with uv_size [8,8] gives u 16 to
                // 24; a uv_rotation of 270 rounds to 3 quarter turns and -90 becomes 3 through the
                // mask.
                float u1 = numAt(uv, 0, 0), v1 = numAt(uv, 1, 0);
                float u2 = u1 + numAt(us, 0, 0), v2 = v1 + numAt(us, 1, 0);
                // uv_rotation in degrees, reduced to quarter turns
                int rot = fd.has("uv_rotation")
                        ? Math.round(fd.get("uv_rotation").getAsFloat() / 90f) & 3 : 0;
                float[][] faceVerts;
                float[] faceNormal;
                switch (fe.getKey()) {
                    // Each face lists its corners in the order matched by quad's UV corners
                    // (u2,v1), (u1,v1), (u1,v2), (u2,v2).
                    case "north" -> { faceVerts = new float[][]{{x1,y0,z0},{x0,y0,z0},{x0,y1,z0},{x1,y1,z0}}; faceNormal = new float[]{0,0,-1}; }
                    case "south" -> { faceVerts = new float[][]{{x0,y0,z1},{x1,y0,z1},{x1,y1,z1},{x0,y1,z1}}; faceNormal = new float[]{0,0,1}; }
                    case "east" -> { faceVerts = new float[][]{{x0,y0,z0},{x0,y0,z1},{x0,y1,z1},{x0,y1,z0}}; faceNormal = new float[]{-1,0,0}; }
                    case "west" -> { faceVerts = new float[][]{{x1,y0,z1},{x1,y0,z0},{x1,y1,z0},{x1,y1,z1}}; faceNormal = new float[]{1,0,0}; }
                    case "up" -> { faceVerts = new float[][]{{x1,y0,z1},{x0,y0,z1},{x0,y0,z0},{x1,y0,z0}}; faceNormal = new float[]{0,-1,0}; }
                    case "down" -> { faceVerts = new float[][]{{x1,y1,z0},{x0,y1,z0},{x0,y1,z1},{x1,y1,z1}}; faceNormal = new float[]{0,1,0}; }
                    default -> { faceVerts = null; faceNormal = null; }
                }
                if (faceVerts == null) continue;
                quads.add(quad(faceVerts, u1, v1, u2, v2, tw, th, false, faceNormal, rot));
            }
        } else {
            // Box UV form: uv is the layout's top-left origin, defaulting to 0,0.
            JsonArray uv = uvEl != null && uvEl.isJsonArray() ? uvEl.getAsJsonArray() : null;
            float uOrigin = numAt(uv, 0, 0), vOrigin = numAt(uv, 1, 0);
            float lx = x0, rx = x1;
            // Swapping the x ends mirrors the box, which quad also reflects by reversing vertices
            // and UVs.
            if (mirror) { float t = lx; lx = rx; rx = t; }
            float[] a = {lx, y0, z0}, b = {rx, y0, z0}, cc = {rx, y1, z0}, d = {lx, y1, z0};
            float[] ee = {lx, y0, z1}, f = {rx, y0, z1}, g = {rx, y1, z1}, h = {lx, y1, z1};
            // Worked layout for size 4 x 6 x 2 at origin 0,0: uA 2, uB 6, uC 10, uD 8, uE 12, vA
            // 2, vB 8; the top strip v 0 to 2 holds the two horizontal faces and the strip v 2 to
            // 8 holds the four sides.
            float u0 = uOrigin, uA = uOrigin + sz, uB = uOrigin + sz + sx,
                  uC = uOrigin + sz + sx + sx, uD = uOrigin + sz + sx + sz,
                  uE = uOrigin + sz + sx + sz + sx;
            float v0 = vOrigin, vA = vOrigin + sz, vB = vOrigin + sz + sy;
            quads.add(quad(new float[][]{f, ee, a, b}, uA, v0, uB, vA, tw, th, mirror, new float[]{0, -1, 0}, 0));
            // Passing vA then v0 flips this face's V range relative to the face above it.
            quads.add(quad(new float[][]{cc, d, h, g}, uB, vA, uC, v0, tw, th, mirror, new float[]{0, 1, 0}, 0));
            quads.add(quad(new float[][]{a, ee, h, d}, u0, vA, uA, vB, tw, th, mirror, new float[]{-1, 0, 0}, 0));
            quads.add(quad(new float[][]{b, a, d, cc}, uA, vA, uB, vB, tw, th, mirror, new float[]{0, 0, -1}, 0));
            quads.add(quad(new float[][]{f, b, cc, g}, uB, vA, uD, vB, tw, th, mirror, new float[]{1, 0, 0}, 0));
            quads.add(quad(new float[][]{ee, f, g, h}, uD, vA, uE, vB, tw, th, mirror, new float[]{0, 0, 1}, 0));
        }
        JsonArray rot = arr(c, "rotation");
        // Rotation is applied only when some axis is non-zero, about the cube pivot, whose Y is
        // flipped the same way as positions.
        if (rot != null && (numAt(rot, 0, 0) != 0 || numAt(rot, 1, 0) != 0 || numAt(rot, 2, 0) != 0)) {
            JsonArray piv = arr(c, "pivot");
            float px = numAt(piv, 0, 0), py = 24 - numAt(piv, 1, 0), pz = numAt(piv, 2, 0);
            // JOML's rotationZYX takes Z, Y, X angles and builds Rz·Ry·Rx, so a vector is turned
            // about X first, then Y, then Z.
            Matrix3f m = new Matrix3f().rotationZYX(
                    (float) Math.toRadians(numAt(rot, 2, 0)),
                    (float) Math.toRadians(numAt(rot, 1, 0)),
                    (float) Math.toRadians(numAt(rot, 0, 0)));
            Vector3f tmp = new Vector3f();
            for (float[] q : quads) {
                for (int i = 0; i < 4; i++) {
                    int bb = i * 5;
                    tmp.set(q[bb] - px, q[bb + 1] - py, q[bb + 2] - pz);
                    m.transform(tmp);
                    q[bb] = tmp.x + px; q[bb + 1] = tmp.y + py; q[bb + 2] = tmp.z + pz;
                }
                // The normal is a direction, so it is rotated without the pivot offset.
                tmp.set(q[20], q[21], q[22]);
                m.transform(tmp);
                q[20] = tmp.x; q[21] = tmp.y; q[22] = tmp.z;
            }
        }
        out.addAll(quads);
    }

    /**
     * Builds one QUAD-length array from four positions, a UV rectangle in texels, a normal and a
     * quarter-turn count.
     */
    private static float[] quad(float[][] verts, float u1, float v1, float u2, float v2,
                                float tw, float th, boolean mirror, float[] normal, int uvRot) {
        // Texel UVs become 0 to 1 fractions, e.g. u 16 to 24 on a 64-wide texture gives 0.25 to
        // 0.375.
        float[][] uv = {{u2 / tw, v1 / th}, {u1 / tw, v1 / th}, {u1 / tw, v2 / th}, {u2 / tw, v2 / th}};
        // uv_rotation: the four corner UVs shift by uvRot quarter turns.
        if (uvRot != 0) {
            float[][] r = new float[4][];
            // With uvRot 1, vertex 0 takes corner 1's UV, vertex 1 takes corner 2's, and vertex 3
            // wraps to corner 0's.
            for (int i = 0; i < 4; i++) r[i] = uv[((i + uvRot) & 3)];
            uv = r;
        }
        float[][] pos = verts;
        if (mirror) {
            // Reversing positions and UVs together keeps each vertex with its UV while flipping
            // the winding.
            pos = new float[][]{verts[3], verts[2], verts[1], verts[0]};
            uv = new float[][]{uv[3], uv[2], uv[1], uv[0]};
        }
        float[] q = new float[QUAD];
        for (int i = 0; i < 4; i++) {
            int b = i * 5;
            q[b] = pos[i][0]; q[b + 1] = pos[i][1]; q[b + 2] = pos[i][2];
            q[b + 3] = uv[i][0]; q[b + 4] = uv[i][1];
        }
        // Mirroring negates only the x component of the normal.
        q[20] = mirror ? -normal[0] : normal[0]; q[21] = normal[1]; q[22] = normal[2];
        return q;
    }
}
