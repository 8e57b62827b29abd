// Stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat (not served by any registry): only the members the mod calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    // POSITION_COLOR
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
}
