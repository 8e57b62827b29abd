// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer (not served by any registry): only the members the mod calls.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Matrix4f;

public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);

    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    VertexConsumer m_7421_(float u, float v);

    VertexConsumer m_7122_(int u, int v);

    VertexConsumer m_7120_(int u, int v);

    VertexConsumer m_5601_(float x, float y, float z);

    void m_5752_();

    void m_142461_(int red, int green, int blue, int alpha);

    void m_141991_();

    default void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha,
            float u, float v, int packedOverlay, int packedLight, float normalX, float normalY,
            float normalZ) {
        m_5483_(x, y, z);
        m_6122_((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
        m_7421_(u, v);
        // The high half keeps its sign here, while Minecraft's overlayCoords and uv2 mask it to 16
        // bits, so negative packed values split differently.
        m_7122_(packedOverlay & 0xffff, packedOverlay >> 16);
        m_7120_(packedLight & 0xffff, packedLight >> 16);
        m_5601_(normalX, normalY, normalZ);
        m_5752_();
    }

    // vertex(matrix, x, y, z): the point transformed by the matrix
    default VertexConsumer m_85982_(Matrix4f matrix, float x, float y, float z) {
        float[] p = matrix.transform(x, y, z);
        return m_5483_(p[0], p[1], p[2]);
    }
}
