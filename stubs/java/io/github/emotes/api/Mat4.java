// Stand-in for the optional Emotes mod's 4x4 matrix that it keeps on model parts (only what FreshAction reflects on).
package io.github.emotes.api;

import org.joml.Matrix4f;

/** getM<row><column>. */
public class Mat4 {
    private final Matrix4f m;

    public Mat4(Matrix4f m) {
        this.m = m;
    }

    public Float getM00() { return m.m00(); }
    public Float getM01() { return m.m10(); }
    public Float getM02() { return m.m20(); }
    public Float getM03() { return m.m30(); }
    public Float getM10() { return m.m01(); }
    public Float getM11() { return m.m11(); }
    public Float getM12() { return m.m21(); }
    public Float getM13() { return m.m31(); }
    public Float getM20() { return m.m02(); }
    public Float getM21() { return m.m12(); }
    public Float getM22() { return m.m22(); }
    public Float getM23() { return m.m32(); }
    public Float getM30() { return m.m03(); }
    public Float getM31() { return m.m13(); }
    public Float getM32() { return m.m23(); }
    public Float getM33() { return m.m33(); }
}
