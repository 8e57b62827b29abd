// Stand-in for net.minecraft.client.renderer.texture.AbstractTexture (not served by any registry): filter flags only.
package net.minecraft.client.renderer.texture;

public class AbstractTexture {
    private boolean blur;
    private boolean mipmap;

    // setFilter
    public void m_117960_(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }
}
