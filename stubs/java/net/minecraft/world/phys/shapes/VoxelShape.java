// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.shapes.VoxelShape (only what the mod and the stand-in host use).
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

/** A block's shape as a list of boxes in block-local coordinates (0..1). */
public final class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }
}
