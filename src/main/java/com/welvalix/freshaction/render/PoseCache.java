/*
 * Stores, per render state, the geometry and a copy of its bone matrices so later render steps can
 * read a pose computed earlier. Keys are held weakly, so an entry disappears once its render state
 * is otherwise unreachable, even without remove.
 */
package com.welvalix.freshaction.render;

import com.welvalix.freshaction.data.GeometryDef;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

import org.joml.Matrix4f;

public final class PoseCache {
    private PoseCache() {}

    public record Snapshot(GeometryDef geometry, Matrix4f[] matrices) {}

    private static final Map<EntityRenderState, Snapshot> CACHE =
            Collections.synchronizedMap(new WeakHashMap<>());

    public static void put(EntityRenderState state, GeometryDef geometry, Matrix4f[] matrices) {
        Matrix4f[] copy = new Matrix4f[matrices.length];
        for (int i = 0; i < matrices.length; i++) {
            // Each matrix is copied and null slots become identity, so later edits to the caller's
            // matrices never change the snapshot.
            copy[i] = matrices[i] == null ? new Matrix4f() : new Matrix4f(matrices[i]);
        }
        CACHE.put(state, new Snapshot(geometry, copy));
    }

    public static Snapshot get(EntityRenderState state) {
        return CACHE.get(state);
    }

    public static void remove(EntityRenderState state) {
        CACHE.remove(state);
    }
}
