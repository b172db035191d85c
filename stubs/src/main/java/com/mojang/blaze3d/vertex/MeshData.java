// Stand-in for Mojang's MeshData: only the members this mod calls; holds a built batch and, once drawn, the shader and texture it was drawn with.
package com.mojang.blaze3d.vertex;

import java.util.List;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class MeshData {
    public final VertexFormat.Mode mode;
    public final VertexFormat format;
    public final List<float[]> vertices;
    public ShaderInstance shader;
    public ResourceLocation texture;
    MeshData(VertexFormat.Mode mode, VertexFormat format, List<float[]> vertices) { this.mode = mode; this.format = format; this.vertices = vertices; }
}
