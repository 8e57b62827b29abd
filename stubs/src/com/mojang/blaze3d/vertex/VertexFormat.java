// Stand-in for com.mojang.blaze3d.vertex.VertexFormat (not served by any registry): only the members the mod calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static enum Mode { LINES, TRIANGLES, QUADS }
}
