// Stand-in for the optional Player Animator mod's dev.kosmx.playerAnim.core.util.Vec3f (only what FreshAction reflects on).
package dev.kosmx.playerAnim.core.util;

public class Vec3f {
    private final float x, y, z;

    public Vec3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }

    public Float getZ() {
        return z;
    }
}
