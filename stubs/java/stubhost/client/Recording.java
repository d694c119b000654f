// Stand-in for Minecraft's batched buffer source: records, per render type, how many vertices each kind of draw sent.
package stubhost.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Vertices are told apart by who sent them: "animated" (the mod's own geometry), "vanilla" (model parts),
 * "item" (item models) and "block" (block models). The stand-ins' item and block notes are kept as well.
 */
final class Recording extends MultiBufferSource.BufferSource {
    private static final StackWalker WALKER = StackWalker.getInstance();
    private final Map<RenderType, Map<String, Integer>> counts = new LinkedHashMap<>();

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        VertexConsumer recorded = super.getBuffer(renderType);
        Map<String, Integer> count = counts.computeIfAbsent(renderType, t -> new TreeMap<>());
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                count.merge(source(), 1, Integer::sum);
                recorded.addVertex(x, y, z);
                return this;
            }

            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                recorded.setColor(red, green, blue, alpha);
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                recorded.setUv(u, v);
                return this;
            }

            @Override
            public VertexConsumer setUv1(int u, int v) {
                recorded.setUv1(u, v);
                return this;
            }

            @Override
            public VertexConsumer setUv2(int u, int v) {
                recorded.setUv2(u, v);
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                recorded.setNormal(x, y, z);
                return this;
            }
        };
    }

    /** The kind of draw that called addVertex, read from the first callers outside this recording. */
    private static String source() {
        return WALKER.walk(frames -> {
            Iterator<String> callers = frames.map(StackWalker.StackFrame::getClassName)
                    .filter(c -> !c.startsWith("stubhost.client.Recording") && !c.equals(VertexConsumer.class.getName()))
                    .iterator();
            String caller = callers.next();
            if (caller.startsWith("com.welvalix.")) return "animated";
            if (caller.startsWith("net.minecraft.client.model.")) {
                return callers.next().endsWith("BlockRenderDispatcher") ? "block" : "vanilla";
            }
            return caller.endsWith(".ItemRenderer") ? "item" : caller.substring(caller.lastIndexOf('.') + 1);
        });
    }

    /** What was drawn since the last report, under {@code head}; then forgets it. */
    String report(String head) {
        boolean animated = counts.values().stream().anyMatch(c -> c.containsKey("animated"));
        boolean vanilla = counts.values().stream().anyMatch(c -> c.containsKey("vanilla"));
        StringBuilder out = new StringBuilder(head).append(": ")
                .append(animated ? "animated geometry" : vanilla ? "vanilla model" : "no model");
        counts.forEach((type, count) -> {
            if (count.isEmpty()) return;
            out.append("\n  ").append(type).append(':');
            count.forEach((kind, n) -> out.append(' ').append(kind).append(' ').append(n));
            out.append(" bounds").append(bounds(buffers().get(type).positions));
        });
        for (String note : notes()) out.append("\n  ").append(note);
        clear();
        return out.toString();
    }

    /** Smallest and largest x, y, z of the recorded vertices, so a pose change shows. */
    private static String bounds(java.util.List<float[]> positions) {
        float[] lo = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}, hi = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (float[] p : positions)
            for (int i = 0; i < 3; i++) { lo[i] = Math.min(lo[i], p[i]); hi[i] = Math.max(hi[i], p[i]); }
        return String.format(java.util.Locale.ROOT, " (%.2f %.2f %.2f)..(%.2f %.2f %.2f)", lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]);
    }

    @Override
    public void clear() {
        super.clear();
        counts.clear();
    }
}
