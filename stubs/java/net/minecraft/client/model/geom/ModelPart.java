// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.geom.ModelPart (only what the mod and the stand-in host use).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public PartPose storePose() {
        return PartPose.offsetAndRotation(x, y, z, xRot, yRot, zRot);
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
    }

    public void resetPose() {
        loadPose(initialPose);
    }

    public void loadPose(PartPose pose) {
        x = pose.x;
        y = pose.y;
        z = pose.z;
        xRot = pose.xRot;
        yRot = pose.yRot;
        zRot = pose.zRot;
        xScale = yScale = zScale = 1.0F;
    }

    public void copyFrom(ModelPart other) {
        xScale = other.xScale;
        yScale = other.yScale;
        zScale = other.zScale;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
        x = other.x;
        y = other.y;
        z = other.z;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay) {
        render(poseStack, buffer, light, overlay, -1);
    }

    public void render(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, int color) {
        if (!visible || (cubes.isEmpty() && children.isEmpty())) return;
        poseStack.pushPose();
        translateAndRotate(poseStack);
        if (!skipDraw) {
            for (Cube cube : cubes) cube.compile(poseStack.last(), buffer, light, overlay, color);
        }
        for (ModelPart child : children.values()) child.render(poseStack, buffer, light, overlay, color);
        poseStack.popPose();
    }

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }

    /** A box in pixels; drawn as six faces of four vertices. */
    public static final class Cube {
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        /**
         * Takes only a corner and a size, whereas vanilla's cube also takes texture offsets, a
         * grow amount, a mirror flag and a texture size.
         */
        public Cube(float minX, float minY, float minZ, float width, float height, float depth) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = minX + width;
            this.maxY = minY + height;
            this.maxZ = minZ + depth;
        }

        /**
         * Each vertex's u and v are just the corner's 0 or 1, so no skin region is mapped, and all
         * six faces are always emitted, whereas vanilla uses per-face texture coordinates and can
         * leave hidden faces out.
         */
        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, int color) {
            float[] xs = {minX / 16.0F, maxX / 16.0F};
            float[] ys = {minY / 16.0F, maxY / 16.0F};
            float[] zs = {minZ / 16.0F, maxZ / 16.0F};
            // faces: axis, side; corners walk the other two axes
            Matrix4f m = pose.pose();
            Matrix3f nm = pose.normal();
            Vector3f p = new Vector3f();
            Vector3f n = new Vector3f();
            for (int axis = 0; axis < 3; axis++) {
                for (int side = 0; side < 2; side++) {
                    n.set(axis == 0 ? side * 2 - 1 : 0, axis == 1 ? side * 2 - 1 : 0, axis == 2 ? side * 2 - 1 : 0);
                    nm.transform(n);
                    int[][] corners = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
                    for (int[] c : corners) {
                        int[] i = new int[3];
                        i[axis] = side;
                        i[(axis + 1) % 3] = c[0];
                        i[(axis + 2) % 3] = c[1];
                        m.transformPosition(xs[i[0]], ys[i[1]], zs[i[2]], p);
                        buffer.addVertex(p.x, p.y, p.z, color, c[0], c[1], overlay, light, n.x, n.y, n.z);
                    }
                }
            }
        }
    }
}
