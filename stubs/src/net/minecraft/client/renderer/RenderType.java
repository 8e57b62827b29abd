// Stand-in for net.minecraft.client.renderer.RenderType (not served by any registry): named render types, draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> BY_NAME = new ConcurrentHashMap<>();

    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    /**
     * This stub drops the crumbling and upload-sorting flags and the setup and clear actions,
     * unlike Minecraft, which keeps them and runs those actions when the type is drawn.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    static RenderType named(String name) {
        return BY_NAME.computeIfAbsent(name, n -> new RenderType(n, DefaultVertexFormat.f_85815_,
                VertexFormat.Mode.QUADS, 256, false, false, () -> { }, () -> { }));
    }

    // create
    protected static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode,
            int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // The composite state is ignored, so the returned type carries none of its shards.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> { }, () -> { });
    }

    // entityTranslucentCull(texture)
    public static RenderType m_110470_(ResourceLocation texture) {
        return named("entity_translucent_cull:" + texture);
    }

    public static class CompositeState {
        private final List<RenderStateShard> states;
        private final boolean outline;

        CompositeState(List<RenderStateShard> states, boolean outline) {
            this.states = List.copyOf(states);
            this.outline = outline;
        }

        // builder
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        /**
         * Each setter appends to one list, so setting the same kind twice keeps both, unlike
         * Minecraft's builder, which holds one slot per kind and replaces it.
         */
        public static class CompositeStateBuilder {
            private final List<RenderStateShard> states = new ArrayList<>();

            // setShaderState
            public CompositeStateBuilder m_173292_(RenderStateShard shader) {
                states.add(shader);
                return this;
            }

            // setTransparencyState
            public CompositeStateBuilder m_110685_(RenderStateShard transparency) {
                states.add(transparency);
                return this;
            }

            // setCullState
            public CompositeStateBuilder m_110661_(RenderStateShard cull) {
                states.add(cull);
                return this;
            }

            // setDepthTestState
            public CompositeStateBuilder m_110663_(RenderStateShard depthTest) {
                states.add(depthTest);
                return this;
            }

            // setWriteMaskState
            public CompositeStateBuilder m_110687_(RenderStateShard writeMask) {
                states.add(writeMask);
                return this;
            }

            // setLayeringState
            public CompositeStateBuilder m_110669_(RenderStateShard layering) {
                states.add(layering);
                return this;
            }

            // createCompositeState(outline)
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(states, outline);
            }
        }
    }
}
