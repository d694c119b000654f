// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.MultiBufferSource (only what the mod and the stand-in host use).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /**
     * Instead of drawing, keeps one {@link Recorded} buffer per render type (in first-use order) and
     * the notes that item and block draws add ({@link #note}).
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Recorded> buffers = new LinkedHashMap<>();
        private final List<String> notes = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return buffers.computeIfAbsent(renderType, Recorded::new);
        }

        /** Vanilla draws the batched buffers here; the recording keeps them until {@link #clear}. */
        public void endBatch() {
        }

        public void note(String line) {
            notes.add(line);
        }

        public List<String> notes() {
            return notes;
        }

        public Map<RenderType, Recorded> buffers() {
            return buffers;
        }

        public void clear() {
            buffers.clear();
            notes.clear();
        }
    }

    /** The vertices sent for one render type: their positions, in order. */
    final class Recorded implements VertexConsumer {
        public final RenderType renderType;
        public final List<float[]> positions = new ArrayList<>();

        Recorded(RenderType renderType) {
            this.renderType = renderType;
        }

        public int vertexCount() {
            return positions.size();
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            positions.add(new float[]{x, y, z});
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
