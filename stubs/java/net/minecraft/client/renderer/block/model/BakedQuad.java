// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.block.model.BakedQuad (only what the mod and the stand-in host use).
package net.minecraft.client.renderer.block.model;

/** Four vertices of 8 ints each: x, y, z as float bits, colour, u, v, light, normal. */
public class BakedQuad {
    protected final int[] vertices;

    public BakedQuad(int[] vertices) {
        this.vertices = vertices;
    }

    public int[] getVertices() {
        return vertices;
    }
}
