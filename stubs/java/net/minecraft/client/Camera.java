// Stand-in for Minecraft 1.21.1's net.minecraft.client.Camera (only what the mod and the stand-in host use).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;

    /** Places the camera; the host calls this where vanilla's setup follows the viewed entity. */
    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getPosition() {
        return position;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }
}
