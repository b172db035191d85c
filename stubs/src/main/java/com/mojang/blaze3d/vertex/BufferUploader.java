// Stand-in for Mojang's BufferUploader: only the members this mod calls; every drawn batch is kept with the shader state it was drawn in.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayList;
import java.util.List;

public class BufferUploader {
    public static final List<MeshData> DRAWN = new ArrayList<>();
    public static void drawWithShader(MeshData mesh) {
        mesh.shader = RenderSystem.shader;
        mesh.texture = RenderSystem.textures[0];
        DRAWN.add(mesh);
    }
}
