// Stand-in for Mojang's DefaultVertexFormat: only the members this mod calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color"), POSITION_TEX_COLOR = new VertexFormat("position_tex_color"),
            NEW_ENTITY = new VertexFormat("new_entity");
}
