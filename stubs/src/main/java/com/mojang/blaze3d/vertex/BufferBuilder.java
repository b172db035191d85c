// Stand-in for Mojang's BufferBuilder: only the members this mod calls; it keeps every vertex given (x y z, r g b a, u v, overlay, light, normal) while building.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    public final List<float[]> vertices = new ArrayList<>();
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    public boolean building = true;
    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) { this.mode = mode; this.format = format; }
    private VertexConsumer set(int at, float... values) {
        if (vertices.isEmpty()) throw new IllegalStateException("Not building a vertex");
        System.arraycopy(values, 0, vertices.get(vertices.size() - 1), at, values.length);
        return this;
    }
    @Override public VertexConsumer addVertex(float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        vertices.add(new float[]{x, y, z, 1, 1, 1, 1, 0, 0, 0, 0, 0, 1, 0});
        return this;
    }
    @Override public VertexConsumer setColor(int r, int g, int b, int a) { return set(3, r / 255F, g / 255F, b / 255F, a / 255F); }
    @Override public VertexConsumer setUv(float u, float v) { return set(7, u, v); }
    @Override public VertexConsumer setUv1(int u, int v) { return set(9, u | v << 16); }
    @Override public VertexConsumer setUv2(int u, int v) { return set(10, u | v << 16); }
    @Override public VertexConsumer setNormal(float x, float y, float z) { return set(11, x, y, z); }
    /**
     * In Mojang's BufferBuilder, building ends when the mesh is built, but here building stays
     * true and the builder still accepts new vertices.
     */
    public MeshData buildOrThrow() {
        if (vertices.isEmpty()) throw new IllegalStateException("BufferBuilder was empty");
        return new MeshData(mode, format, List.copyOf(vertices));
    }
}
