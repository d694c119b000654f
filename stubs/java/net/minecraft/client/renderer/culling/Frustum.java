// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.culling.Frustum (only what the mod and the stand-in host use).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

/** The view volume of a camera: boxes are tested in camera-relative world coordinates. */
public class Frustum {
    private final FrustumIntersection intersection;
    private double camX;
    private double camY;
    private double camZ;

    public Frustum(Matrix4f modelView, Matrix4f projection) {
        this.intersection = new FrustumIntersection(new Matrix4f(projection).mul(modelView));
    }

    public void prepare(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    public boolean isVisible(AABB aabb) {
        return intersection.testAab((float) (aabb.minX - camX), (float) (aabb.minY - camY), (float) (aabb.minZ - camZ),
                (float) (aabb.maxX - camX), (float) (aabb.maxY - camY), (float) (aabb.maxZ - camZ));
    }
}
