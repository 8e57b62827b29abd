// Stand-in for net.minecraft.client.renderer.RenderStateShard (not served by any registry): named render states only.
package net.minecraft.client.renderer;

public class RenderStateShard {
    // POSITION_COLOR_SHADER
    public static final RenderStateShard f_173104_ = new RenderStateShard("position_color_shader");
    // TRANSLUCENT_TRANSPARENCY
    public static final RenderStateShard f_110139_ = new RenderStateShard("translucent_transparency");
    // NO_CULL
    public static final RenderStateShard f_110110_ = new RenderStateShard("no_cull");
    // NO_DEPTH_TEST
    public static final RenderStateShard f_110111_ = new RenderStateShard("no_depth_test");
    // LEQUAL_DEPTH_TEST
    public static final RenderStateShard f_110113_ = new RenderStateShard("lequal_depth_test");
    // COLOR_WRITE
    public static final RenderStateShard f_110115_ = new RenderStateShard("color_write");
    // VIEW_OFFSET_Z_LAYERING
    public static final RenderStateShard f_110119_ = new RenderStateShard("view_offset_z_layering");

    protected final String name;

    /**
     * Keeps only a name, unlike Minecraft's shards, which also take setup and clear actions that
     * change render state.
     */
    public RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
