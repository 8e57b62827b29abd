// Stand-in for net.minecraft.client.renderer.MultiBufferSource (not served by any registry): buffers that draw nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    // getBuffer
    VertexConsumer m_6299_(RenderType type);

    public static class BufferSource implements MultiBufferSource {
        private final VertexConsumer sink = new Sink();
        private int vertices;
        private long flushed;

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return sink;
        }

        // endBatch
        public void m_109911_() {
            flushed += vertices;
            vertices = 0;
        }

        // endBatch(type)
        public void m_109912_(RenderType type) {
            flushed += vertices;
            vertices = 0;
        }

        /** Host: vertices ended and flushed by batch ends so far (nothing is drawn). */
        public long flushedVertices() {
            return flushed;
        }

        /** Vertices ended since the last batch end (nothing is drawn). */
        public int pendingVertices() {
            return vertices;
        }

        private final class Sink implements VertexConsumer {
            @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
            @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
            @Override public VertexConsumer m_7421_(float u, float v) { return this; }
            @Override public VertexConsumer m_7122_(int u, int v) { return this; }
            @Override public VertexConsumer m_7120_(int u, int v) { return this; }
            @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
            @Override public void m_5752_() { vertices++; }
            @Override public void m_142461_(int r, int g, int b, int a) { }
            @Override public void m_141991_() { }
        }
    }
}
